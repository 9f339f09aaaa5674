/*
 * Drives the team-building screen against a test server. Helpers open CreateTeam as a user with no
 * squad, find a slot by its place across the four pitch lines, pick a player from the list a slot
 * shows, and wait for the shirt images. The tests check the bank and count after picks, the
 * refused picks, where a finished squad leads, a second screen for the same user, closing with no
 * session or a formed team, and a failed jersey download being done later.
 */
package com.dravetor.fantasyfutbol;

import static com.dravetor.fantasyfutbol.MyTeamTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateTeamTest extends ServerTest {
    /**
     * Fifteen player ids in slot order: two keepers, five defenders, five midfielders and three
     * forwards; together they leave 19.50 in the bank.
     */
    static final int[] SQUAD = {19, 37, 38, 27, 9, 32, 3, 23, 47, 11, 34, 5, 42, 24, 18};

    @After
    public void freshSeed() throws Exception {
        // Runs after every test, so the next test starts against a server started anew.
        startServer();
    }

    /** Opens MyTeam as ana (no squad), follows it to CreateTeam and waits for the players. */
    static CreateTeam open() throws Exception {
        signIn("ana", "nueva000");
        final MyTeam my = Robolectric.buildActivity(MyTeam.class).setup().get();
        // MyTeam is expected to close itself because ana has no squad; its next started intent is
        // the way onward.
        waitFor(my::isFinishing);
        Intent create = shadowOf(my).getNextStartedActivity();
        assertEquals(CreateTeam.class.getName(), create.getComponent().getClassName());
        assertEquals("Crear Equipo", create.getStringExtra("title"));
        CreateTeam ct = Robolectric.buildActivity(CreateTeam.class, create).setup().get();
        // The latest dialog is taken to be the loading one, so its closing means the players have
        // arrived.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return ct;
    }

    /** Slot n in order: 2 keepers, 5 defenders, 5 midfielders, 3 forwards. */
    static View slot(Activity a, int n) {
        // Subtracts each line's child count until n falls inside a line. For example, n = 7 drops
        // past 2 keepers to 5, then past 5 defenders to 0, and returns the first midfielder. Any n
        // of 15 or more returns null.
        for (int i = 0; i < 4; i++) {
            ViewGroup line = a.findViewById(LINES[i]);
            if (n < line.getChildCount()) return line.getChildAt(n);
            n -= line.getChildCount();
        }
        return null;
    }

    /** Taps a slot and picks the player from the list it shows. */
    static void pick(CreateTeam ct, int n, int player) {
        tap(slot(ct, n));
        ListView list = ct.findViewById(R.id.list);
        // Matches on the player id rather than the row index, because the screen sets the list's
        // order.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((JugadorBase) list.getAdapter().getItem(i)).getIdJugador() == player) {
                list.performItemClick(null, i, 0);
                return;
            }
        fail("not listed: " + player);
    }

    static void fill(CreateTeam ct) {
        for (int i = 0; i < 15; i++) pick(ct, i, SQUAD[i]);
    }

    /** Waits until every slot's jersey task has ended. */
    static void jerseys(CreateTeam ct) throws Exception {
        for (int i = 0; i < 15; i++) {
            ImageView shirt = slot(ct, i).findViewById(R.id.iv_camisa);
            // Each slot's shirt shows the stub until its task ends, then some other drawable.
            waitFor(() -> shadowOf(shirt.getDrawable()).getCreatedFromResId() != R.drawable.stub);
        }
    }

    @Test
    public void failedJerseyDownloadIsTriedAgain() throws Exception {
        signIn("ana", "nueva000");
        final CreateTeam[] ct = new CreateTeam[1];
        // The first screen is built inside unreachable, and its jersey tasks must still end there.
        unreachable(() -> ct[0] = Robolectric.buildActivity(CreateTeam.class).setup().get(), () -> {
            jerseys(ct[0]);
            return true;
        });
        jerseys(Robolectric.buildActivity(CreateTeam.class).setup().get());
        // A non-empty unk.png in the screen's file storage shows that the later download wrote the
        // image.
        assertTrue(ct[0].getFileStreamPath("unk.png").length() > 0);
    }

    @Test
    public void newUserCreatesSquadAndLandsOnMyTeam() throws Exception {
        final CreateTeam ct = open();
        tap(slot(ct, 0));
        assertEquals(8, ((ListView) ct.findViewById(R.id.list)).getAdapter().getCount()); // the keepers
        fill(ct);
        assertEquals("15/15", text(ct, R.id.tvCuenta));
        assertEquals("Banco: 19.50", text(ct, R.id.tvBanco));
        ct.findViewById(R.id.btnFinalizar).performClick();
        waitFor(ct::isFinishing);
        Intent main = shadowOf(ct).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("default", 0));

        MyTeam my = MyTeamTest.open("ana", "nueva000"); // starters 1-4-4-2 in the order sent, the rest on the bench
        // From SQUAD, the bench holds the second keeper 37, the fifth defender 3, the fifth
        // midfielder 5 and the third forward 18.
        assertEquals("[37, 3, 5, 18]", ids(my, R.id.ll_suplentes));
        assertEquals("$19.50", text(my, R.id.tv_bank));
    }

    @Test
    public void picksFollowBudgetClubLimitAndDuplicates() throws Exception {
        CreateTeam ct = open();
        assertEquals("Banco: 100.00", text(ct, R.id.tvBanco));
        int[] dear = {31, 13, 45, 8, 21, 2, 26, 46, 10, 4, 35, 28, 48};
        // These thirteen picks fill slots 0 to 12 and spend the whole 100.00.
        for (int i = 0; i < dear.length; i++) pick(ct, i, dear[i]);
        assertEquals("Banco: 0.00", text(ct, R.id.tvBanco));
        // Player 6 costs more than the 0.00 left, so the pick is refused and the count stays at
        // 13/15.
        pick(ct, 13, 6);
        assertEquals("No tienes suficiente dinero", text(ct, R.id.tvMensaje));
        assertEquals("13/15", text(ct, R.id.tvCuenta));
        pick(ct, 3, 44); // a fourth player of son in place of 8 (fas)
        assertEquals("No puedes agregar mas jugadores de ese equipo", text(ct, R.id.tvMensaje));
        pick(ct, 2, 44); // son for son: 45 (7.5) out, 44 (5.5) in
        assertEquals("Banco: 2.00", text(ct, R.id.tvBanco));
        // Player 31 already sits in slot 0, so picking it for slot 1 is refused as a duplicate.
        pick(ct, 1, 31);
        assertEquals("Ya has seleccionado a este jugador", text(ct, R.id.tvMensaje));

        ct.findViewById(R.id.btnVolver).performClick();
        assertEquals("Banco: 100.00", text(ct, R.id.tvBanco));
        assertEquals("0/15", text(ct, R.id.tvCuenta));
        assertEquals("[0, 0]", ids(ct, R.id.ll_porteros));
        ct.findViewById(R.id.btnAyuda).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void secondScreenForTheSameUserIsToldTheTeamIsFormed() throws Exception {
        CreateTeam first = open(), second = open();
        fill(first);
        fill(second);
        first.findViewById(R.id.btnFinalizar).performClick();
        waitFor(first::isFinishing);
        // The second finish is turned down with a toast, yet it still leads to MainActivity
        // opening Mi equipo.
        second.findViewById(R.id.btnFinalizar).performClick();
        waitFor(second::isFinishing);
        assertEquals("Este equipo ya está formado", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(second).getNextStartedActivity().getIntExtra("default", 0));
    }

    @Test
    public void formedTeamOrNoSessionClosesTheScreen() throws Exception {
        // Built with no sign-in, the screen closes with the connection error toast.
        final CreateTeam noSession = Robolectric.buildActivity(CreateTeam.class).setup().get();
        waitFor(noSession::isFinishing);
        assertEquals("Error conectando al servidor", ShadowToast.getTextOfLatestToast());

        signIn("carlos", "gol123");
        // carlos already has a squad, so the screen closes at once with RESULT_OK.
        final CreateTeam formed = Robolectric.buildActivity(CreateTeam.class).setup().get();
        waitFor(formed::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(formed).getResultCode());
    }
}
