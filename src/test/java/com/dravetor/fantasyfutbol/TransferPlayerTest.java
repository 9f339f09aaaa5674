/*
 * Drives the selling flow of a fantasy football app under Robolectric against the test server that
 * ServerTest starts. A squad player's Vender button on MyTeam opens TransferPlayer, where the test
 * picks a replacement and checks the balance shown. The chosen button then closes TransferPlayer,
 * and its result is handed back to MyTeam by hand. Each test checks what MyTeam shows afterwards,
 * or what a fresh login shows.
 */
package com.dravetor.fantasyfutbol;

import static com.dravetor.fantasyfutbol.MyTeamTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TransferPlayerTest extends ServerTest {

    @After
    public void freshSeed() throws Exception {
        // Restarts the server after every test, so the next test meets the state startServer sets
        // up rather than changes such as the transfer made in the first test.
        startServer();
    }

    /** Taps Vender on a squad player and opens TransferPlayer with the intent MyTeam started. */
    static TransferPlayer sell(MyTeam my, int player, int candidates) throws Exception {
        act(my, player, R.id.btnVender);
        final TransferPlayer tp = created(TransferPlayer.class, shadowOf(my).peekNextStartedActivity());
        final ListView list = tp.findViewById(R.id.list);
        // The candidate list fills asynchronously, so this waits until it holds exactly the
        // expected number of rows.
        waitFor(() -> list.getAdapter().getCount() == candidates);
        return tp;
    }

    /** Taps the candidate with that id. */
    static void choose(TransferPlayer tp, int player) {
        ListView list = tp.findViewById(R.id.list);
        // Clicks every row whose id matches; an id not in the list clicks nothing and raises no
        // error.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((JugadorBase) list.getAdapter().getItem(i)).getIdJugador() == player) list.performItemClick(null, i, 0);
    }

    /** Presses a button that ends the screen and hands its answer back to MyTeam. */
    static String answer(MyTeam my, final TransferPlayer tp, int button) throws Exception {
        tp.findViewById(button).performClick();
        waitFor(tp::isFinishing);
        Intent data = shadowOf(tp).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(tp).getResultCode());
        // Robolectric does not deliver activity results by itself. This passes the result to
        // MyTeam along with the intent that sell only peeked at, and getNextStartedActivity
        // consumes that intent here.
        shadowOf(my).receiveResult(shadowOf(my).getNextStartedActivity(), Activity.RESULT_OK, data);
        return data.getStringExtra("msg_result");
    }

    @Test
    public void transferShowsBalanceAndMyTeamShowsTheNewPlayer() throws Exception {
        final MyTeam my = open("carlos", "gol123");
        TransferPlayer tp = sell(my, 24, 5);
        assertEquals("Banco: $2.5", text(tp, R.id.tvBanco));
        assertEquals("Disponible: $10.0", text(tp, R.id.tvDisponible));
        ListView list = tp.findViewById(R.id.list);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Gerson Pacheco", ((TextView) row.findViewById(R.id.tv_nombre)).getText().toString());
        assertEquals("7pts", ((TextView) row.findViewById(R.id.tv_pts)).getText().toString());
        choose(tp, 48);
        // A negative balance is shown in red and disables the transfer button.
        assertEquals("$-1.0", text(tp, R.id.tvSaldo));
        assertEquals(Color.RED, ((TextView) tp.findViewById(R.id.tvSaldo)).getCurrentTextColor());
        assertFalse(tp.findViewById(R.id.btn_transfer).isEnabled());
        choose(tp, 18);
        // Picking another candidate recomputes the balance; at zero or above it turns green and
        // the button is enabled again.
        assertEquals("$2.0", text(tp, R.id.tvSaldo));
        assertEquals(Color.GREEN, ((TextView) tp.findViewById(R.id.tvSaldo)).getCurrentTextColor());
        assertTrue(tp.findViewById(R.id.btn_transfer).isEnabled());

        assertEquals("OK", answer(my, tp, R.id.btn_transfer));
        // Player 18 now takes the bench place player 24 held, and the bank shows the confirmed
        // balance with two decimals.
        waitFor(() -> ids(my, R.id.ll_suplentes).equals("[19, 39, 47, 18]"));
        assertEquals("$2.00", text(my, R.id.tv_bank));
        // The count drops from 2, which cancelChangesNothing sees untouched, to 1.
        assertEquals("Transfers: 1", text(my, R.id.tv_transfers));
    }

    @Test
    public void refusalIsShownOnMyTeam() throws Exception {
        MyTeam my = open("maria", "pase456");
        TransferPlayer tp = sell(my, 40, 11);
        choose(tp, 23);
        assertEquals("$1.5", text(tp, R.id.tvSaldo));
        // The balance is positive, yet the server still refuses the transfer; its message comes
        // back as msg_result and MyTeam shows it as a toast.
        assertEquals("No te quedan transferencias", answer(my, tp, R.id.btn_transfer));
        assertEquals("No te quedan transferencias", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerEndsTheScreen() throws Exception {
        MyTeam my = open("carlos", "gol123");
        act(my, 24, R.id.btnVender);
        // A one-slot array lets the lambda store the activity it builds, since a captured local
        // must be effectively final.
        final TransferPlayer[] tp = new TransferPlayer[1];
        unreachable(() -> tp[0] = Robolectric.buildActivity(TransferPlayer.class, shadowOf(my).peekNextStartedActivity()).setup().get(),
                () -> tp[0].isFinishing());
        assertEquals("Error conectando al servidor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        MyTeam my = open("carlos", "gol123");
        TransferPlayer tp = sell(my, 24, 5);
        choose(tp, 18);
        // Cancel returns an empty message; the fresh login below shows the server kept player 24
        // and both transfers.
        assertEquals("", answer(my, tp, R.id.btn_cancel));
        MyTeam again = open("carlos", "gol123");
        assertEquals("[19, 39, 47, 24]", ids(again, R.id.ll_suplentes));
        assertEquals("Transfers: 2", text(again, R.id.tv_transfers));
    }
}
