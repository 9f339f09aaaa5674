/*
 * Robolectric tests of the DreamTeam screen against the running test server. Each test signs in,
 * builds the activity and waits for its loading dialog to close before it reads the pitch. pitch()
 * flattens the four position rows into one string, so a whole lineup is checked in a single
 * assertion. The tests cover the tournament eleven, swapping it for a jornada's eleven through the
 * spinner, a tap that opens a player's details, and a failed load followed by a retry.
 */
package com.dravetor.fantasyfutbol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DreamTeamTest extends ServerTest {
    static {
        // Robolectric's spinner otherwise calls the listener at once and again after layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * setup() drives the activity through create, start and resume, but the eleven arrives later
     * from the server, so settle() has to run before any caller reads the pitch.
     */
    private static DreamTeam open() throws Exception {
        DreamTeam dt = Robolectric.buildActivity(DreamTeam.class).setup().get();
        settle();
        return dt;
    }

    /** Lets the screen react, then waits until its loading dialog has closed. */
    private static void settle() throws Exception {
        // Idling the main looper first runs posted work such as the spinner's selection callback,
        // which is what shows the loading dialog. The wait then polls until that dialog is gone,
        // so it relies on the screen having shown one.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The pitch row by row, keeper to forwards: "id:points" per card. */
    private static String pitch(DreamTeam dt) {
        StringBuilder sb = new StringBuilder();
        // Rows are read keeper, defenders, midfielders, forwards, and each row ends with "| ". For
        // example "1:8.0 | 3:13.0 ..." means card id 1 with 8.0 points is the only keeper.
        for (int row : new int[] {R.id.ll_porteros, R.id.ll_defensas, R.id.ll_volantes, R.id.ll_delanteros}) {
            ViewGroup g = (ViewGroup) dt.findViewById(row);
            for (int i = 0; i < g.getChildCount(); i++) {
                // Every child of a row is cast to Jugador, so a row holding any other view would
                // fail here.
                Jugador j = (Jugador) g.getChildAt(i);
                sb.append(j.getIdJugador()).append(':').append(((TextView) j.findViewById(R.id.tv_pts)).getText()).append(' ');
            }
            sb.append("| ");
        }
        return sb.toString();
    }

    @Test
    public void showsTheTournamentElevenThenTheChosenJornadasInItsPlace() throws Exception {
        signIn("carlos", "gol123");
        DreamTeam dt = open();
        Spinner sp = (Spinner) dt.findViewById(R.id.spJornadas);
        // The spinner holds the tournament entry plus two jornadas.
        assertEquals(3, sp.getCount());
        assertEquals("Torneo", sp.getItemAtPosition(0));
        assertEquals("Jornada 2", sp.getItemAtPosition(2));
        // The tournament eleven lines up 1-4-3-3: one keeper, four defenders, three midfielders
        // and three forwards.
        assertEquals("1:8.0 | 3:13.0 33:13.0 2:8.0 15:8.0 | 4:14.0 34:14.0 5:11.0 | 36:26.0 6:12.0 12:12.0 | ", pitch(dt));

        // This picks the second entry. With real spinner selection the listener fires once,
        // through the looper, and settle() lets it run and waits for the reload.
        sp.setSelection(1);
        settle();
        // The rows are rebuilt, not appended to. The count per row becomes 1-4-4-2 and the points
        // are those of the single jornada.
        assertEquals("13:6.0 | 15:6.0 20:6.0 21:6.0 3:5.0 | 40:7.0 46:7.0 4:6.0 34:6.0 | 36:13.0 6:6.0 | ", pitch(dt));
        assertEquals(View.GONE, dt.findViewById(R.id.ll_error).getVisibility());
    }

    @Test
    public void aPlayerOpensHisDetails() throws Exception {
        signIn("carlos", "gol123");
        DreamTeam dt = open();
        View forward = ((ViewGroup) dt.findViewById(R.id.ll_delanteros)).getChildAt(0);
        // A DOWN and an UP at the same point and time make a tap. The coordinate 5,5 lies inside
        // the card.
        long t = SystemClock.uptimeMillis();
        forward.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        forward.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent details = shadowOf(dt).getNextStartedActivity();
        assertEquals(PlayerDetailsDialog.class.getName(), details.getComponent().getClassName());
        // 36 is the first forward of the tournament eleven, the "36:26.0" card asserted in the
        // first test.
        assertEquals(36, details.getIntExtra("idJugador", 0));
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndRetryLoadsAgain() throws Exception {
        signIn("maria", "pase456");
        // The real address is saved and restored in finally, so the retry and later tests reach
        // the server even if open() throws.
        String server = Utils.BASEURL;
        // Port 1 on the loopback address is expected to refuse the connection, so the first load
        // fails.
        Utils.BASEURL = "http://127.0.0.1:1/";
        DreamTeam dt;
        try {
            dt = open();
        } finally {
            Utils.BASEURL = server;
        }
        assertEquals(View.VISIBLE, dt.findViewById(R.id.ll_error).getVisibility());
        assertEquals("Error obteniendo datos", ShadowToast.getTextOfLatestToast());

        // BASEURL has already been restored, so the retry reaches the server. It should clear the
        // error view, draw the same tournament eleven and fill the spinner.
        dt.findViewById(R.id.btnRetry).performClick();
        settle();
        assertEquals(View.GONE, dt.findViewById(R.id.ll_error).getVisibility());
        assertEquals("1:8.0 | 3:13.0 33:13.0 2:8.0 15:8.0 | 4:14.0 34:14.0 5:11.0 | 36:26.0 6:12.0 12:12.0 | ", pitch(dt));
        assertEquals(3, ((Spinner) dt.findViewById(R.id.spJornadas)).getCount());
    }
}
