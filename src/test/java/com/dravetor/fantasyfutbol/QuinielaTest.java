/*
 * Tests the prediction screens. Quiniela lists upcoming matches with goal spinners, a joker radio,
 * trend percentages and a sent mark, and sends through its menu. QuinielaPuntos lists played
 * matches with the points earned. Rows are read with getChildAt, so the tall screen qualifier lets
 * every row be laid out. settle() idles before and after waiting for the loading dialog, so both
 * spinner callbacks and post-load updates have run.
 */
package com.dravetor.fantasyfutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * At 1400dp tall every row is laid out, and getChildAt returns only laid-out rows.
 */
@Config(qualifiers = "w400dp-h1400dp")
public class QuinielaTest extends ServerTest {
    static {
        // Robolectric's spinner otherwise calls the listener at once and again after layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }
    /**
     * These are the texts of the two reminder toasts the screen may show after loading.
     */
    static final String NO_JOKER = "No has elegido comodin, elige un partido con el selector de la derecha para obtener dobles puntos";
    static final String NOT_SENT = "No has enviado tus pronósticos, elige marcadores y comodin y haz clic en Enviar";

    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        T a = Robolectric.buildActivity(screen).setup().get();
        settle();
        return a;
    }

    /** Lets the screen react, then waits until its loading dialog has closed. */
    private static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The second idle runs work posted as the loading finished, such as the reminder toasts
        // and marks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(Activity a, int i) {
        return ((ListView) a.findViewById(R.id.list)).getChildAt(i);
    }

    /** The texts of these views of the row, joined by spaces. */
    private static String texts(View row, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(((TextView) row.findViewById(id)).getText()).append(' ');
        return sb.toString().trim();
    }

    private static int icon(View row, int id) {
        // getCreatedFromResId tells which drawable resource an icon was built from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Goals on the row's two spinners, then the joker mark and the sent mark. */
    private static String pick(View row) {
        // The spinners start at 0, so a position equals the goals. For example "3-1 joker sent" is
        // home 3, away 1, with the joker picked and a check mark.
        return ((Spinner) row.findViewById(R.id.spLocal)).getSelectedItemPosition() + "-"
                + ((Spinner) row.findViewById(R.id.spVisitante)).getSelectedItemPosition()
                + (((RadioButton) row.findViewById(R.id.rbJoker)).isChecked() ? " joker" : "")
                + (icon(row, R.id.ivStatus) == R.drawable.ic_check ? " sent" : "");
    }

    @Test
    public void predictionsSentComeBackAsSent() throws Exception {
        signIn("luis", "banda321");
        Quiniela q = open(Quiniela.class);
        assertEquals(4, ((ListView) q.findViewById(R.id.list)).getCount());
        // Three earlier predictions give 67% home and 33% draw.
        assertEquals("16/Mar/2035 03:00 PM Alianza FC CD Águila 67.0% 33.0% 0.0%", texts(row(q, 0), R.id.tvFecha,
                R.id.tvLocal, R.id.tvVisitante, R.id.tvTendenciaLocal, R.id.tvTendenciaEmpate, R.id.tvTendenciaVisitante));
        assertEquals("0-0", pick(row(q, 0)));
        // luis has sent nothing, so both reminders appear.
        assertTrue(ShadowToast.showedToast(NO_JOKER) && ShadowToast.showedToast(NOT_SENT));

        ((Spinner) row(q, 0).findViewById(R.id.spVisitante)).setSelection(2);
        ((Spinner) row(q, 1).findViewById(R.id.spLocal)).setSelection(3);
        ((Spinner) row(q, 1).findViewById(R.id.spVisitante)).setSelection(1);
        // Settling runs the spinners' selection listeners before the joker clicks.
        settle();
        row(q, 1).findViewById(R.id.rbJoker).performClick();
        settle();
        // Only one joker is allowed, so picking row 2 clears it from row 1, which shows "3-1"
        // without the joker.
        row(q, 2).findViewById(R.id.rbJoker).performClick();
        settle();
        assertEquals("3-1", pick(row(q, 1)));
        assertEquals("0-0 joker", pick(row(q, 2)));

        // Toasts are reset so the final check proves no reminder follows a successful send.
        ShadowToast.reset();
        shadowOf(q).clickMenuItem(R.id.action_send);
        settle();
        assertEquals("0-2 sent|3-1 sent|0-0 joker sent|0-0 sent|", pick(row(q, 0)) + "|" + pick(row(q, 1)) + "|"
                + pick(row(q, 2)) + "|" + pick(row(q, 3)) + "|");
        // carlos and maria say home win, jose a draw, luis now an away win
        assertEquals("50.0% 25.0% 25.0%", texts(row(q, 0), R.id.tvTendenciaLocal, R.id.tvTendenciaEmpate, R.id.tvTendenciaVisitante));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void savedPredictionsRemindOnlyWhatIsMissingAndSettingsOpen() throws Exception {
        signIn("carlos", "gol123");
        Quiniela q = open(Quiniela.class);
        // carlos saved two predictions, the second with the joker, so only the not-sent reminder
        // appears.
        assertEquals("2-0 sent|1-1 joker sent|0-0|0-0|", pick(row(q, 0)) + "|" + pick(row(q, 1)) + "|"
                + pick(row(q, 2)) + "|" + pick(row(q, 3)) + "|");
        assertTrue(ShadowToast.showedToast(NOT_SENT));
        assertFalse(ShadowToast.showedToast(NO_JOKER));

        String server = Utils.BASEURL;
        // Sending to port 1 fails. finally restores the address so the settings step and later
        // tests use the server.
        Utils.BASEURL = "http://127.0.0.1:1/";
        try {
            shadowOf(q).clickMenuItem(R.id.action_send);
            settle();
        } finally {
            Utils.BASEURL = server;
        }
        assertEquals("Error enviando pronosticos", ShadowToast.getTextOfLatestToast());

        shadowOf(q).clickMenuItem(R.id.action_settings);
        assertEquals(Configuracion.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointsOfThePlayedMatchesWithTheJokerDoubling() throws Exception {
        signIn("carlos", "gol123");
        QuinielaPuntos qp = open(QuinielaPuntos.class);
        assertEquals(8, ((ListView) qp.findViewById(R.id.list)).getCount());
        int[] ids = {R.id.tvLocal, R.id.tvGolesLocal, R.id.tvGolesVisitante, R.id.tvVisitante,
                R.id.tvPGolesLocal, R.id.tvPGolesVisitante, R.id.tvPuntos};
        // An exact 2-1 with the joker earns 6, twice the 3 that the exact, joker-less 1-1 in row 4
        // earns. A 1-2 guess for an actual 0-2 earns 2, and 1-0 for 0-0 earns 0.
        assertEquals("Alianza FC 2 1 CD FAS 2 1 6", texts(row(qp, 0), ids));
        assertEquals(R.drawable.ic_check, icon(row(qp, 0), R.id.ivJoker));
        assertEquals("CD Águila 0 0 Isidro Metapán 1 0 0", texts(row(qp, 1), ids));
        assertEquals("CD FAS 1 1 CD Águila 1 1 3", texts(row(qp, 4), ids));
        assertEquals(R.drawable.movenada, icon(row(qp, 4), R.id.ivJoker));
        assertEquals("Isidro Metapán 0 2 Alianza FC 1 2 2", texts(row(qp, 5), ids));
    }

    @Test
    public void noPredictedPlayedMatchesSaySo() throws Exception {
        signIn("luis", "banda321");
        QuinielaPuntos qp = open(QuinielaPuntos.class);
        // luis predicted no played match, so the list is empty and a toast says so.
        assertEquals("No hay partidos disputados", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) qp.findViewById(R.id.list)).getCount());
    }
}
