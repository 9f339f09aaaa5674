/*
 * Drives the Dashboard ranking screen and the BuscaUsuarios search against the server ServerTest
 * starts, signed in as carlos before every test. openDashboard builds the screen and blocks in
 * loaded until the page is drawn, and press clicks a button and then runs rowsKept on the list.
 * row renders a row through the adapter so it can be compared as text. The tests check paging, the
 * contest spinner, a failed load, a tapped row opening ShowTeam, and the search list growing and
 * emptying.
 */
package com.dravetor.fantasyfutbol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RankingTest extends ServerTest {
    Dashboard dash;
    ListView list;

    @Before
    public void carlos() throws Exception {
        signIn("carlos", "gol123");
    }

    /** "pos user pts" of the i-th row as the list draws it. */
    static String row(ListView l, int i) {
        // A null convertView makes the adapter build a fresh row, so the text comes from the
        // adapter's data rather than from whatever the ListView drew last.
        View v = l.getAdapter().getView(i, null, l);
        return text(v, R.id.tv_pos) + " " + text(v, R.id.tv_user) + " " + text(v, R.id.tv_pts);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void openDashboard() throws Exception {
        dash = Robolectric.buildActivity(Dashboard.class).setup().get();
        list = (ListView) dash.findViewById(R.id.lv_ranking);
        // Row 1 is the page's first ranked entry; on this page row i holds position 50 + i, so row
        // 38 is position 88.
        loaded("51 jugador084 188 puntos");
    }

    /** Waits for the page whose first row is given, with no load pending. */
    void loaded(final String first) throws Exception {
        // The count > 1 guard keeps row(list, 1) from indexing past a page that is not filled yet,
        // and the dialog check waits out the load that is still pending.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getAdapter().getCount() > 1
                && row(list, 1).equals(first));
    }

    void press(int id) throws Exception {
        dash.findViewById(id).performClick();
        // Waits for the loader threads and fails if the adapter's rows changed without the
        // ListView being told.
        rowsKept(list);
    }

    @Test
    public void opensAtMyPageWithMyRowTinted() throws Exception {
        openDashboard();
        // Rows 1..50 hold positions 51..100, as the next two asserts show.
        assertEquals(51, list.getAdapter().getCount());
        assertEquals("100 jugador111 130 puntos", row(list, 50));
        assertEquals("88 carlos 142 puntos", row(list, 38));
        View me = list.getAdapter().getView(38, null, list);
        // The signed-in user's row gets a ColorDrawable of alpha 90, pure green.
        assertEquals(Color.argb(90, 0, 255, 0), ((ColorDrawable) me.getBackground()).getColor());
        // Passing the tinted view as convertView for another user's row checks that a recycled
        // view loses the tint.
        assertEquals(false, list.getAdapter().getView(37, me, list).getBackground() instanceof ColorDrawable);
        Spinner sp = (Spinner) dash.findViewById(R.id.sp_concursos);
        assertEquals("Torneo General", sp.getSelectedItem());
        // The spinner offers two contests, with the general one selected first.
        assertEquals(2, sp.getCount());
    }

    @Test
    public void buttonsPageThroughTheRanking() throws Exception {
        openDashboard();
        press(R.id.btnFirst);
        loaded("1 jugador102 250 puntos");
        // Prev on the first page stays on the first page.
        press(R.id.btnPrev);
        loaded("1 jugador102 250 puntos");
        press(R.id.btnNext);
        loaded("51 jugador084 188 puntos");
        press(R.id.btnLast);
        // The last page starts at 101, and its row 25 is position 125, the bottom of this ranking.
        loaded("101 jugador062 129 puntos");
        assertEquals("125 ana 0 puntos", row(list, 25));
        press(R.id.btnNext);
        // Next on the last page stays on the last page.
        loaded("101 jugador062 129 puntos");
        press(R.id.btnPrev);
        loaded("51 jugador084 188 puntos");
        press(R.id.btnFirst);
        loaded("1 jugador102 250 puntos");
        // btnMe returns to the page holding carlos at position 88.
        press(R.id.btnMe);
        loaded("51 jugador084 188 puntos");
    }

    @Test
    public void spinnerSwitchesContest() throws Exception {
        openDashboard();
        Spinner sp = (Spinner) dash.findViewById(R.id.sp_concursos);
        // Selecting the second contest reloads from position 1, so here row i is position i.
        sp.setSelection(1);
        loaded("1 jugador032 44 puntos");
        assertEquals("36 carlos 31 puntos", row(list, 36));
        press(R.id.btnLast);
        loaded("101 jugador014 8 puntos");
    }

    @Test
    public void failedLoadKeepsTheRankingAndTheContests() throws Exception {
        openDashboard();
        // unreachable points Utils.BASEURL at port 1 while Next is clicked and restores it once
        // the dialog has closed.
        unreachable(() -> dash.findViewById(R.id.btnNext).performClick(), () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error descargando datos", ShadowToast.getTextOfLatestToast());
        // After the failed load the page already shown is still on screen.
        assertEquals("51 jugador084 188 puntos", row(list, 1));
        ((Spinner) dash.findViewById(R.id.sp_concursos)).setSelection(1);
        // The spinner still switches contests after the failure, so its entries survived the
        // failed load.
        loaded("1 jugador032 44 puntos");
    }

    @Test
    public void rowOpensThatUsersTeam() throws Exception {
        openDashboard();
        // Tapping row 3 must start ShowTeam with that row's RankingItem user in the "teamtoshow"
        // extra.
        shadowOf(list).performItemClick(3);
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(ShowTeam.class.getName(), next.getComponent().getClassName());
        assertEquals(((RankingItem) list.getAdapter().getItem(3)).getUsuario(), next.getStringExtra("teamtoshow"));
    }

    /**
     * Reassigns the field list to the search screen's list, so row(list, ...) in later lines reads
     * search results; count is the exact number of rows to wait for.
     */
    BuscaUsuarios search(BuscaUsuarios b, String who, final int count) throws Exception {
        ((EditText) b.findViewById(R.id.etBuscar)).setText(who);
        b.findViewById(R.id.btnBuscar).performClick();
        list = (ListView) b.findViewById(R.id.list);
        rowsKept(list);
        waitFor(() -> list.getAdapter().getCount() == count);
        return b;
    }

    @Test
    public void searchListsUsersAndARowOpensTheTeam() throws Exception {
        // "jugador01" matches 10 users, and row 5 is jugador010 at position 68.
        BuscaUsuarios b = search(Robolectric.buildActivity(BuscaUsuarios.class).setup().get(), "jugador01", 10);
        assertEquals("68 jugador010 168 puntos", row(list, 5));
        shadowOf(list).performItemClick(5);
        assertEquals("jugador010", shadowOf(b).getNextStartedActivity().getStringExtra("teamtoshow"));
    }

    @Test
    public void searchMatchingNobodyEmptiesTheList() throws Exception {
        // The first search leaves one row for maria, and the second search on the same screen must
        // clear it.
        BuscaUsuarios b = search(Robolectric.buildActivity(BuscaUsuarios.class).setup().get(), "maria", 1);
        search(b, "nadie", 0);
        // the row of maria must go: a tap on a stale row throws in ListView.layoutChildren
        waitFor(() -> list.getChildCount() == 0);
    }
}
