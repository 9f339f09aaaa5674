/*
 * Checks the Retos screen, whose tabs each host a RetosFragment whose mode equals the tab's index.
 * tab selects a tab, polls frag until that fragment has a view and either rows or its no-data
 * text, then flattens each row into one string with text. tap clicks a row and returns the user
 * put in the "teamtoshow" extra of the ShowTeam intent. The tests cover each tab's list, empty
 * lists, accepting an invitation, tapped rows and recreation of the screen.
 */
package com.dravetor.fantasyfutbol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RetosTest extends ServerTest {

    /**
     * The session is stored before the screen is built, so the screen starts with these
     * credentials.
     */
    static Retos open(String user, String password) throws Exception {
        signIn(user, password);
        return Robolectric.buildActivity(Retos.class).setup().get();
    }

    static RetosFragment frag(Retos a, int mode) {
        for (Fragment x : a.getSupportFragmentManager().getFragments())
            if (x instanceof RetosFragment && ((RetosFragment) x).mode == mode && x.getView() != null) return (RetosFragment) x;
        return null;
    }

    /** Shows the tab and waits for its list: the rows' texts, one string per row. */
    static String tab(Retos a, int mode) throws Exception {
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(mode).select();
        waitFor(() -> frag(a, mode) != null
                && (frag(a, mode).list.getAdapter().getCount() > 0 || frag(a, mode).tvNodata.getVisibility() == View.VISIBLE));
        ListView list = frag(a, mode).list;
        String[] rows = new String[list.getAdapter().getCount()];
        // The trailing space that text appends to each TextView is trimmed off the whole row.
        for (int i = 0; i < rows.length; i++) rows[i] = text(list.getAdapter().getView(i, null, list)).trim();
        // Rows come back as "[a, b]" from Arrays.toString; an empty list yields the no-data text
        // instead.
        return rows.length > 0 ? Arrays.toString(rows) : frag(a, mode).tvNodata.getText().toString();
    }

    static String text(View v) {
        // A row of TextViews "carlos", "31", "vs", "maria", "40" gives "carlos 31 vs maria 40 ",
        // in depth-first child order.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        String s = "";
        // Views that are neither TextView nor ViewGroup, such as images, add nothing.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Taps row pos of the shown tab and returns whose team the screen opens. */
    static String tap(Retos a, int mode, int pos) {
        // The click passes a null view, with pos used as both position and id.
        frag(a, mode).list.performItemClick(null, pos, pos);
        Intent shown = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowTeam.class.getName(), shown.getComponent().getClassName());
        return shown.getStringExtra("teamtoshow");
    }

    @Test
    public void eachTabLoadsItsList() throws Exception {
        Retos a = open("carlos", "gol123");
        // Four tabs, modes 0 to 3.
        assertEquals(4, ((TabLayout) a.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals("[carlos 31 vs maria 40]", tab(a, 0));
        assertEquals("[luis 18 vs carlos 31]", tab(a, 1));
        assertEquals("[carlos 45 vs maria 38, maria 50 vs carlos 50, carlos 30 vs luis 41, jose 33 vs carlos 40]",
                tab(a, 2));
        // Rows in tab 3 carry the G E P PF PC labels followed by their values, so labels appear in
        // every row.
        assertEquals("[maria Las Santanecas G E P PF PC 1 1 0 95 88, luis Cocoteros G E P PF PC 0 0 1 30 41, "
                + "jose Migueleños FC G E P PF PC 1 0 0 40 33]", tab(a, 3));
    }

    @Test
    public void emptyListsSayNoChallenges() throws Exception {
        Retos a = open("ana", "nueva000");
        assertEquals("No hay retos disponibles", tab(a, 0));
        assertEquals("No hay retos disponibles", tab(a, 3));
    }

    @Test
    public void acceptedInvitationMovesToAccepted() throws Exception {
        signIn("jugador001", "clave"); // sends jugador002 a challenge, leaving the seed's users as they were
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("activity", "enviarreto");
        p.put("retado", "jugador002");
        p.put("fantasytoken", AppFantasyFutbol.preferences.getString("fantasyToken", ""));
        // Posts the challenge straight to the API with jugador001's token, bypassing the screens.
        new JSONParser().makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", p);
        // Signing in as jugador002 replaces the stored token, so the screen loads jugador002's
        // invitations.
        Retos a = open("jugador002", "clave");
        assertEquals("[jugador001 7 vs jugador002 14]", tab(a, 1));
        frag(a, 1).list.performItemClick(null, 0, 0);
        // Tapping the invitation opens an AlertDialog titled with the challenger's name.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aceptar reto de jugador001", shadowOf(ask).getTitle());
        // Snapshot of live threads, so the loop below can spot the one started by the click.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Thread accept = null; // the dialog's tasks run one at a time until its click starts the acceptance's thread
        // Runs the main looper task by task until an unseen thread with Java's default "Thread-"
        // name appears, or until there is nothing left to run.
        while (accept == null && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (!running.contains(t) && t.getName().startsWith("Thread-")) accept = t;
        }
        if (accept != null) accept.join(10000); // else it ended before it was seen
        // Checks the list's rows were not changed off the UI thread once the acceptance finished.
        rowsKept(frag(a, 1).list);
        waitFor(() -> "Has aceptado el reto".equals(ShadowToast.getTextOfLatestToast()));
        // The accepted invitation leaves tab 1 empty and, on a freshly built screen, shows up in
        // tab 0.
        assertEquals("No hay retos disponibles", tab(a, 1));
        Retos again = Robolectric.buildActivity(Retos.class).setup().get();
        assertEquals("[jugador001 7 vs jugador002 14]", tab(again, 0));
    }

    @Test
    public void rowsOpenTheRivalsTeam() throws Exception {
        Retos a = open("carlos", "gol123");
        tab(a, 0);
        // A tap opens the other user's team whichever side of "vs" it is on: "maria 50 vs carlos
        // 50" gives maria and "jose 33 vs carlos 40" gives jose.
        assertEquals("maria", tap(a, 0, 0));
        tab(a, 2);
        assertEquals("maria", tap(a, 2, 1));
        assertEquals("jose", tap(a, 2, 3));
        tab(a, 3);
        assertEquals("luis", tap(a, 3, 1));
    }

    @Test
    public void tabsKeepTheirListsWhenRecreated() throws Exception {
        signIn("carlos", "gol123");
        ActivityController<Retos> c = Robolectric.buildActivity(Retos.class).setup();
        tab(c.get(), 1);
        // recreate destroys and rebuilds the activity; tab reaches the new fragment because frag
        // skips viewless ones.
        c.recreate();
        assertEquals("[luis 18 vs carlos 31]", tab(c.get(), 1));
    }
}
