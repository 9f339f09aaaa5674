/*
 * Checks ShowTeam and PlayerDetailsDialog against the server ServerTest starts. open signs in,
 * builds ShowTeam for the team in the "teamtoshow" extra and waits for its dialog to close. line
 * reads the cards of one pitch line as ids with a '*' on the captain, cols joins a row's column
 * texts, and the ImageView overload of loaded reports whether an image has been set as a
 * BitmapDrawable. The tests cover the team on the pitch, a player's details, sending a challenge
 * and reading it back as the challenged user, and the error toast for an unknown team or player.
 */
package com.dravetor.fantasyfutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShowTeamTest extends ServerTest {

    static ShowTeam open(String user, String password, String team) throws Exception {
        signIn(user, password);
        ShowTeam st = Robolectric.buildActivity(ShowTeam.class, new Intent().putExtra("teamtoshow", team)).setup().get();
        // Data is on screen once the latest dialog, the load's, is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return st;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The ids of the cards in a line of the pitch; a '*' marks the captain. */
    static String line(ShowTeam st, int id) {
        ViewGroup row = (ViewGroup) st.findViewById(id);
        String s = "";
        for (int i = 0; i < row.getChildCount(); i++) {
            // Every child of the line is cast to JugadorMyTeam, so any other view there throws
            // ClassCastException.
            JugadorMyTeam j = (JugadorMyTeam) row.getChildAt(i);
            // The captain is the card whose iv_capitan is VISIBLE; "30* 42" means card 30 is
            // captain.
            s += " " + j.getIdJugador() + (j.findViewById(R.id.iv_capitan).getVisibility() == View.VISIBLE ? "*" : "");
        }
        return s.trim();
    }

    /** The texts of a player_activity_item row, column by column. */
    static String cols(View row) {
        ViewGroup g = (ViewGroup) row;
        String s = "";
        // Every column of the row must be a TextView.
        for (int i = 0; i < g.getChildCount(); i++) s += " " + ((TextView) g.getChildAt(i)).getText();
        return s.trim();
    }

    static boolean loaded(ImageView iv) {
        return iv.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void showsTheTeamOnThePitch() throws Exception {
        // maria, signed in, looks at carlos's team.
        final ShowTeam st = open("maria", "pase456", "carlos");
        assertEquals("Los Cuscatlecos", text(st, R.id.tvTeamName));
        assertEquals("carlos", text(st, R.id.tvUsuario));
        assertEquals("31pts", text(st, R.id.tvPuntos));
        // Position 36 with 31 points matches carlos in the second contest in RankingTest.
        assertEquals("Posicion jornada: 36", text(st, R.id.tvRanking));
        assertEquals(View.GONE, st.findViewById(R.id.rlNoData).getVisibility());
        // Cards per line: 1, 4, 4 and 2, with four more in ll_suplentes.
        assertEquals("13", line(st, R.id.ll_porteros));
        assertEquals("2 8 15 26", line(st, R.id.ll_defensas));
        assertEquals("4 11 22 35", line(st, R.id.ll_volantes));
        assertEquals("30* 42", line(st, R.id.ll_delanteros));
        assertEquals("19 39 47 24", line(st, R.id.ll_suplentes));
        assertTrue(st.findViewById(R.id.cancha).getBackground() instanceof CanchaEq);
        // The photo arrives after the data, so it is waited for on its own.
        waitFor(() -> loaded((ImageView) st.findViewById(R.id.ivFoto)));
    }

    @Test
    public void aPlayerOpensItsDetails() throws Exception {
        ShowTeam st = open("maria", "pase456", "carlos");
        View card = ((ViewGroup) st.findViewById(R.id.ll_delanteros)).getChildAt(0);
        // The card reacts to an ACTION_UP touch, not to performClick.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent next = shadowOf(st).getNextStartedActivity();
        // created checks the list's rows between create and start, before the screen comes up.
        final PlayerDetailsDialog d = created(PlayerDetailsDialog.class, next);
        final ListView list = (ListView) d.findViewById(R.id.list);
        // Three rows means the header plus two entries; the logo is waited for too because it
        // loads separately.
        waitFor(() -> list.getAdapter().getCount() == 3 && loaded((ImageView) d.findViewById(R.id.iv_logoequipo)));
        assertEquals("#9-Juan", text(d, android.R.id.title)); // drawn as the window's title
        assertEquals("Juan", text(d, R.id.tv_nombre));
        assertEquals("Delantero", text(d, R.id.tv_posicion));
        assertEquals("Santa Tecla FC", text(d, R.id.tv_equipo));
        // Row 0 is the column header.
        assertEquals("J Rival Min G A TA TR GC PF PA Pts", cols(list.getAdapter().getView(0, null, list)));
        assertEquals("1 FIR 85 1 0 0 0 3 0 0 6.0", cols(list.getAdapter().getView(1, null, list)));
        assertEquals("2 SON 85 1 0 0 0 1 1 0 4.0", cols(list.getAdapter().getView(2, null, list)));
        // The close button finishes the dialog's activity.
        d.findViewById(R.id.ib_close).performClick();
        assertTrue(d.isFinishing());
    }

    @Test
    public void aConfirmedChallengeReachesTheChallenged() throws Exception {
        final ShowTeam st = open("carlos", "gol123", "ana");
        // ana's team has no data, so rlNoData is shown.
        assertEquals(View.VISIBLE, st.findViewById(R.id.rlNoData).getVisibility());
        st.findViewById(R.id.btnRetar).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the challenged user.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("usuario: ana"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Has enviado un reto al usuario".equals(ShadowToast.getTextOfLatestToast()));
        // Switches the session to ana and reads her invitations straight from the API.
        signIn("ana", "nueva000");
        HashMap<String, String> p = new HashMap<>();
        p.put("activity", "invitacionesretos");
        p.put("fantasytoken", AppFantasyFutbol.preferences.getString("fantasyToken", ""));
        JSONObject reto = new JSONParser().makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", p)
                .getJSONArray("retos").getJSONObject(0);
        assertEquals("carlos", reto.getString("retador"));
    }

    @Test
    public void anUnknownTeamOrPlayerShowsAnError() throws Exception {
        ShowTeam st = open("carlos", "gol123", "nadie");
        // An unknown team gives the error toast and leaves the substitute line with no cards.
        assertEquals("Error obteniendo datos", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) st.findViewById(R.id.ll_suplentes)).getChildCount());
        // Clears the toast, so the next wait cannot pass on the message just checked.
        ShadowToast.reset();
        // 999 is an idJugador that produces the same error toast.
        Robolectric.buildActivity(PlayerDetailsDialog.class, new Intent().putExtra("idJugador", 999)).setup();
        waitFor(() -> "Error obteniendo datos".equals(ShadowToast.getTextOfLatestToast()));
    }
}
