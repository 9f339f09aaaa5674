/*
 * Tests the league screens. Ligas lists the user's leagues, DetalleLiga shows a ranking paged in
 * blocks of 50, and GestionLigas creates and joins leagues; error toasts are covered too. Helpers
 * build each activity, then loaded() waits for the latest loading dialog to close. page() clicks a
 * pager button and returns the first row's position, which names the page (1, 51, 101). send()
 * types into a field, clicks a button and waits for the screen's reply message.
 */
package com.dravetor.fantasyfutbol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LigasTest extends ServerTest {

    /** Waits until the screen's latest loading dialog is gone. */
    static void loaded() throws Exception {
        // The dialog shown at call time is captured, so a dialog opened later does not change what
        // is waited on. The screen must already have shown one.
        final Dialog d = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !d.isShowing();
            }
        });
    }

    static Ligas ligas() throws Exception {
        Ligas l = created(Ligas.class, null);
        loaded();
        return l;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static DetalleLiga detalle(int id, String name) throws Exception {
        // The screen reads the league to load and the name to display from these extras.
        Intent in = new Intent().putExtra("leagueid", id).putExtra("leaguename", name);
        DetalleLiga d = Robolectric.buildActivity(DetalleLiga.class, in).setup().get();
        loaded();
        return d;
    }

    static RankingItem row(DetalleLiga d, int i) {
        // Adapter items are RankingItem objects, so positions and user names are read from the
        // data, not from views.
        return (RankingItem) ((ListView) d.findViewById(R.id.list)).getAdapter().getItem(i);
    }

    static int page(DetalleLiga d, int button) throws Exception {
        d.findViewById(button).performClick();
        rowsKept((ListView) d.findViewById(R.id.list));
        loaded();
        // Pages hold 50 rows, so the first position is 1, 51 or 101.
        return row(d, 0).getPosicion();
    }

    @Test
    public void listsMyLeaguesAndOpensOne() throws Exception {
        signIn("carlos", "gol123");
        Ligas l = ligas();
        ListView list = (ListView) l.findViewById(R.id.list);
        // carlos belongs to two leagues.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Liga", text(l, R.id.tvNombre));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("88", ((TextView) first.findViewById(R.id.tvPosicion)).getText().toString());
        assertEquals("Liga FFSV", ((TextView) first.findViewById(R.id.tvNombre)).getText().toString());
        // The row shows carlos's position 88 in Liga FFSV and a movement of -1.
        assertEquals("-1", ((TextView) first.findViewById(R.id.tvMovimiento)).getText().toString());

        // The second league is clicked, and the intent Ligas started is handed straight to
        // DetalleLiga, so its extras drive the title shown.
        shadowOf(list).performItemClick(1);
        Intent in = shadowOf(l).getNextStartedActivity();
        assertEquals(DetalleLiga.class.getName(), in.getComponent().getClassName());
        DetalleLiga d = Robolectric.buildActivity(DetalleLiga.class, in).setup().get();
        loaded();
        assertEquals("Amigos del barrio", text(d, R.id.tvNombreLiga));
        assertEquals("carlos", row(d, 1).getUsuario());

        Toolbar bar = (Toolbar) l.findViewById(R.id.toolbar);
        // performIdentifierAction drives the toolbar menu as a tap on that item would.
        bar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(Configuracion.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        bar.getMenu().performIdentifierAction(R.id.action_manage_leagues, 0);
        assertEquals(GestionLigas.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rankingPagesFromMyPage() throws Exception {
        signIn("carlos", "gol123");
        // The screen opens on carlos's own page: 50 rows starting at position 51. Index 37 holds
        // 51 + 37 = 88, the position Ligas showed.
        DetalleLiga d = detalle(1, "Liga FFSV");
        ListView list = (ListView) d.findViewById(R.id.list);
        assertEquals(50, list.getAdapter().getCount());
        assertEquals(51, row(d, 0).getPosicion());
        assertEquals("carlos", row(d, 37).getUsuario());
        assertEquals(88, row(d, 37).getPosicion());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_header).getVisibility());

        // Next goes to the last page, which starts at 101 and holds 24 rows, so the league has 124
        // members.
        assertEquals(101, page(d, R.id.btnNext));
        assertEquals(24, list.getAdapter().getCount());
        // Next on the last page stays at 101, and Prev on the first page stays at 1.
        assertEquals(101, page(d, R.id.btnNext));
        assertEquals(51, page(d, R.id.btnPrev));
        assertEquals(1, page(d, R.id.btnFirst));
        assertEquals(1, page(d, R.id.btnPrev));
        assertEquals(101, page(d, R.id.btnLast));
        // The btnMe button returns to carlos's page starting at 51.
        assertEquals(51, page(d, R.id.btnMe));
        // This Next click runs inside the base's unreachable() until the dialog closes. The load
        // fails, leaving the error toast and an empty list.
        unreachable(() -> d.findViewById(R.id.btnNext).performClick(), () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error descargando datos", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        rowsKept(list);
        assertEquals(51, page(d, R.id.btnNext)); // an empty page's Next goes back to mine

        // Row 37 is carlos. Clicking it opens ShowTeam with his user name in "teamtoshow".
        shadowOf(list).performItemClick(37);
        Intent in = shadowOf(d).getNextStartedActivity();
        assertEquals(ShowTeam.class.getName(), in.getComponent().getClassName());
        assertEquals("carlos", in.getStringExtra("teamtoshow"));
    }

    @Test
    public void smallLeagueHidesPager() throws Exception {
        signIn("jose", "tiro789");
        DetalleLiga d = detalle(2, "Amigos del barrio");
        assertEquals(4, ((ListView) d.findViewById(R.id.list)).getAdapter().getCount());
        // Four members fit on one page, so the pager header is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.ll_header).getVisibility());
    }

    @Test
    public void createAndJoinLeagues() throws Exception {
        signIn("luis", "banda321");
        Ligas l = ligas();
        ((Toolbar) l.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_manage_leagues, 0);
        GestionLigas g = Robolectric.buildActivity(GestionLigas.class, shadowOf(l).getNextStartedActivity()).setup().get();
        // The seed already has leagues up to id 3, so the new league gets id 4.
        assertEquals("Liga creada con id 4", send(g, R.id.etNombreLiga, "Los Cracks", R.id.btnCrear));
        // An empty name is rejected with a prompt.
        assertEquals("Escribe un nombre para la liga", send(g, R.id.etNombreLiga, "", R.id.btnCrear));
        assertEquals("Te has unido a la liga", send(g, R.id.etIdLiga, "3", R.id.btnUnirse));
        // Joining league 3 a second time is refused.
        assertEquals("Ya perteneces a esta liga", send(g, R.id.etIdLiga, "3", R.id.btnUnirse));
        assertEquals("La liga no existe", send(g, R.id.etIdLiga, "99", R.id.btnUnirse));

        // Reopening Ligas lists four leagues: the two from the seed, then the joined "Oficina" at
        // index 2 and the created one at index 3.
        ListView list = (ListView) ligas().findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Oficina", ((Liga) list.getAdapter().getItem(2)).getNombre());
        assertEquals("Los Cracks", ((Liga) list.getAdapter().getItem(3)).getNombre());
    }

    static String send(final GestionLigas g, int field, String value, int button) throws Exception {
        ((TextView) g.findViewById(field)).setText(value);
        final TextView msg = (TextView) g.findViewById(R.id.tvMensaje);
        // The message is cleared first. Otherwise a reply equal to the previous one would satisfy
        // the wait at once, before the server answered.
        msg.setText("");
        g.findViewById(button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return msg.length() > 0;
            }
        });
        return msg.getText().toString();
    }

    @Test
    public void noLeaguesUnknownLeagueAndBadTokenShowErrors() throws Exception {
        signIn("ana", "nueva000");
        ligas();
        // ana has no leagues, and the screen reports it with this toast.
        assertEquals("No hay usuarios en la liga", ShadowToast.getTextOfLatestToast());
        // League 99 does not exist, so loading its ranking fails.
        detalle(99, "?");
        assertEquals("Error descargando datos", ShadowToast.getTextOfLatestToast());
        // commit() writes synchronously, so the bad token "x" is stored before ligas() loads again
        // and the request is refused.
        AppFantasyFutbol.preferences.edit().putString("fantasyToken", "x").commit();
        ligas();
        assertEquals("Error descargando informacion", ShadowToast.getTextOfLatestToast());
    }
}
