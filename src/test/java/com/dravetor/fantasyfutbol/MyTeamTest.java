/*
 * Tests the MyTeam squad screen against the test server: lineup, bank and marks, the help and
 * player dialogs, the captain, substitutions by dialog and by drag and drop under the formation
 * rule, the wildcard menu, the closed-jornada notice and error retry. LINES lists the five row
 * containers. ids() and card() read and find player cards, while tap(), act() and drop() drive
 * input. These tests change the team on the server, and one replaces the server process, so
 * freshSeed calls startServer after each test.
 */
package com.dravetor.fantasyfutbol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MyTeamTest extends ServerTest {
    /**
     * The order is keeper, defenders, midfielders, forwards, bench. card() searches in this order.
     */
    static final int[] LINES = {R.id.ll_porteros, R.id.ll_defensas, R.id.ll_volantes, R.id.ll_delanteros, R.id.ll_suplentes};

    @After
    public void freshSeed() throws Exception {
        startServer();
    }

    static MyTeam open(String user, String password) throws Exception {
        signIn(user, password);
        final MyTeam my = Robolectric.buildActivity(MyTeam.class).setup().get();
        // An empty bench prints as "[]", two characters, so a length over 2 means at least one
        // bench card has loaded.
        waitFor(() -> ids(my, R.id.ll_suplentes).length() > 2);
        return my;
    }

    static String ids(Activity a, int line) {
        ViewGroup g = a.findViewById(line);
        ArrayList<Integer> ids = new ArrayList<>();
        // A list's toString gives the form the tests compare, such as "[2, 8, 15, 26]".
        for (int i = 0; i < g.getChildCount(); i++) ids.add(((Jugador) g.getChildAt(i)).getIdJugador());
        return ids.toString();
    }

    static JugadorMyTeam card(Activity a, int id) {
        for (int line : LINES) {
            ViewGroup g = a.findViewById(line);
            // A line missing from the layout is skipped by the null check instead of failing.
            for (int i = 0; g != null && i < g.getChildCount(); i++)
                if (((Jugador) g.getChildAt(i)).getIdJugador() == id) return (JugadorMyTeam) g.getChildAt(i);
        }
        return null;
    }

    static void tap(View v) {
        // A single ACTION_UP at 0,0 is enough for a card to open its dialog, as the tests below
        // rely on.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static String text(Object screen, int id) {
        // The same lookup serves both player dialogs and activities.
        View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Taps a card and presses one of its dialog's buttons. */
    static void act(MyTeam my, int player, int button) {
        tap(card(my, player));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    static boolean menuEnabled(MyTeam my) {
        // A fresh menu is built and onCreateOptionsMenu runs again, so the enabled state reflects
        // the screen as it is now.
        Menu menu = new RoboMenu(my);
        my.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_comodin).isEnabled();
    }

    /** Long-presses one card and drops it on another through the screen's own drag listener. */
    static void drop(MyTeam my, int dragged, int target) throws Exception {
        View from = card(my, dragged), to = card(my, target);
        // The long click runs the card's long-press handler, as a real drag would, before the drop
        // is delivered.
        from.performLongClick();
        // DragEvent.obtain is not public, so an overload with at least two parameters is found by
        // reflection. Its arguments are ACTION_DROP first, 0 for ints and floats, false for
        // booleans, the dragged view for the Object local state, and null otherwise. Only the
        // first matching overload is used.
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            Class<?>[] t = m.getParameterTypes();
            if (!m.getName().equals("obtain") || t.length < 2) continue;
            Object[] a = new Object[t.length];
            for (int i = 0; i < t.length; i++)
                a[i] = i == 0 ? DragEvent.ACTION_DROP : t[i] == int.class ? 0 : t[i] == float.class ? 0f
                        : t[i] == boolean.class ? false : t[i] == Object.class ? from : null;
            m.setAccessible(true);
            // The target's drag listener is read from View's mListenerInfo and called directly,
            // bypassing the framework's drag dispatch.
            View.OnDragListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(to, "mListenerInfo"), "mOnDragListener");
            l.onDrag(to, (DragEvent) m.invoke(null, a));
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the reload, if any, is over
            return;
        }
    }

    @Test
    public void showsSquadWithMarksAndHelp() throws Exception {
        MyTeam my = open("carlos", "gol123");
        // The seed lineup is 1-4-4-2 with four on the bench.
        assertEquals("[13]", ids(my, R.id.ll_porteros));
        assertEquals("[2, 8, 15, 26]", ids(my, R.id.ll_defensas));
        assertEquals("[4, 11, 22, 35]", ids(my, R.id.ll_volantes));
        assertEquals("[30, 42]", ids(my, R.id.ll_delanteros));
        assertEquals("[19, 39, 47, 24]", ids(my, R.id.ll_suplentes));
        // A bank of 2.50 plus a squad price of 97.50 makes 100.
        assertEquals("$2.50", text(my, R.id.tv_bank));
        assertEquals("Transfers: 2", text(my, R.id.tv_transfers));
        assertEquals("$97.50", text(my, R.id.tv_precio));
        assertEquals("Desc: 0.0", text(my, R.id.tv_ptsdesc));
        // 30 is the captain. 47 carries a status mark and 19 does not.
        assertEquals(View.VISIBLE, card(my, 30).findViewById(R.id.iv_capitan).getVisibility());
        assertEquals(View.GONE, card(my, 42).findViewById(R.id.iv_capitan).getVisibility());
        assertEquals(View.VISIBLE, card(my, 47).findViewById(R.id.iv_estado).getVisibility());
        assertEquals(View.GONE, card(my, 19).findViewById(R.id.iv_estado).getVisibility());

        my.findViewById(R.id.ivInfo).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ayuda", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.title)).getText());

        MyTeam maria = open("maria", "pase456");
        assertEquals("Desc: -4.0", text(maria, R.id.tv_ptsdesc));
        assertEquals("Transfers: 0", text(maria, R.id.tv_transfers));
    }

    @Test
    public void closedJornadaDialogEndsTheScreen() throws Exception {
        // The shared server process kept in the "ffsv.process" property is stopped, and its exit
        // is awaited so the port is free.
        Process old = (Process) System.getProperties().get("ffsv.process");
        old.destroy();
        old.waitFor();
        File seed = File.createTempFile("seed", ".json"); // the seed with the jornada closed
        seed.deleteOnExit();
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8");
        // A temp copy of the seed has jornadaEstado changed from 1 to 2 to close the jornada.
        Files.write(seed.toPath(), json.replace("\"jornadaEstado\":1", "\"jornadaEstado\":2").getBytes("UTF-8"));
        Process server = new ProcessBuilder("node", "stubs/server/server.js", System.getProperty("ffsv.port"), seed.getPath())
                .redirectErrorStream(true).start();
        // Reading the server's first output line blocks until it has started. The process is then
        // stored back so the property points at the running server.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.getProperties().put("ffsv.process", server);

        signIn("ana", "nueva000");
        final MyTeam my = Robolectric.buildActivity(MyTeam.class).setup().get();
        // The closed-jornada notice is shown as a HelpDialog. The screen stays open until the
        // notice is dismissed, then finishes.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HelpDialog);
        Dialog closed = ShadowDialog.getLatestDialog();
        assertEquals("Jornada Cerrada", shadowOf(closed).getTitle().toString());
        assertFalse(my.isFinishing());
        closed.dismiss();
        waitFor(my::isFinishing);
    }

    @Test
    public void errorShowsRetryPanelAndRetryLoads() throws Exception {
        signIn("carlos", "gol123");
        final MyTeam[] my = new MyTeam[1];
        // The one-element array lets the lambda assign the activity built inside unreachable().
        // The error panel must show before it returns.
        unreachable(() -> my[0] = Robolectric.buildActivity(MyTeam.class).setup().get(),
                () -> my[0].findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        assertEquals("Error Conectando al servidor", ShadowToast.getTextOfLatestToast());
        my[0].findViewById(R.id.btnRetry).performClick();
        waitFor(() -> ids(my[0], R.id.ll_porteros).equals("[13]"));
        assertEquals(View.GONE, my[0].findViewById(R.id.ll_error).getVisibility());
    }

    @Test
    public void playerDialogShowsActivityAndSetsCaptain() throws Exception {
        final MyTeam my = open("carlos", "gol123");
        tap(card(my, 42));
        final PlayerDialog d = (PlayerDialog) ShadowDialog.getLatestDialog();
        rowsKept(d.list);
        // The dialog's details arrive asynchronously, so the price is waited for before any field
        // is read.
        waitFor(() -> text(d, R.id.tvPrecio).length() > 0);
        assertEquals("Delantero", text(d, R.id.tvPosicion));
        assertEquals("AD Chalatenango", text(d, R.id.tvEquipo));
        assertEquals("8", text(d, R.id.tvPts));
        assertEquals("$6.50", text(d, R.id.tvPrecio));
        assertEquals(3, d.list.getAdapter().getCount()); // header and two jornadas

        // The captain mark moves from 30 to 42.
        d.findViewById(R.id.btnCapitan).performClick();
        waitFor(() -> card(my, 42).findViewById(R.id.iv_capitan).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card(my, 30).findViewById(R.id.iv_capitan).getVisibility());
    }

    @Test
    public void substitutionsFromTheDialogFollowTheFormationRule() throws Exception {
        final MyTeam my = open("carlos", "gol123");
        act(my, 13, R.id.btnSuplente); // a keeper goes out for the bench keeper at once
        waitFor(() -> ids(my, R.id.ll_porteros).equals("[19]"));
        // Keeper 13 takes the first bench slot that 19 left.
        assertEquals("[13, 39, 47, 24]", ids(my, R.id.ll_suplentes));

        act(my, 42, R.id.btnSuplente); // forward out ...
        tap(card(my, 39));
        assertEquals("Titular", text(ShadowDialog.getLatestDialog(), R.id.btnSuplente));
        // The bench player's button reads "Titular" while a starter is marked to go out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSuplente).performClick(); // ... defender in: 5-4-1
        waitFor(() -> ids(my, R.id.ll_delanteros).equals("[30]"));
        assertEquals("[2, 8, 15, 26, 39]", ids(my, R.id.ll_defensas));

        act(my, 30, R.id.btnSuplente); // the last forward cannot leave for a midfielder
        act(my, 47, R.id.btnSuplente);
        // The latest dialog is still 47's own, because the rule rejected the swap before any
        // loading dialog opened.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayerDialog); // no request was sent
        assertEquals("[30]", ids(my, R.id.ll_delanteros));
    }

    @Test
    public void dragAndDropSwapsAndReordersUnderTheRule() throws Exception {
        final MyTeam my = open("carlos", "gol123");
        drop(my, 42, 39); // starter onto a bench player
        waitFor(() -> ids(my, R.id.ll_delanteros).equals("[30]"));
        assertEquals("[2, 8, 15, 26, 39]", ids(my, R.id.ll_defensas));
        drop(my, 42, 39); // and back
        waitFor(() -> ids(my, R.id.ll_delanteros).equals("[30, 42]"));
        assertEquals("[19, 39, 47, 24]", ids(my, R.id.ll_suplentes));
        // Dropping 47 onto 24 moves 47 after 24 on the bench.
        drop(my, 47, 24); // bench order
        waitFor(() -> ids(my, R.id.ll_suplentes).equals("[19, 39, 24, 47]"));

        drop(my, 42, 39);
        waitFor(() -> ids(my, R.id.ll_delanteros).equals("[30]"));
        // Rejected drops send nothing, so the number of shown dialogs stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        drop(my, 30, 47); // the last forward stays
        drop(my, 19, 2); // the bench keeper only replaces the keeper
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void wildcardAsksAndShowsTheAnswer() throws Exception {
        final MyTeam my = open("carlos", "gol123");
        // carlos can still use his wildcard. After it is activated the item is disabled, and it is
        // already disabled for maria.
        assertTrue(menuEnabled(my));
        Menu menu = new RoboMenu(my);
        my.onCreateOptionsMenu(menu);
        my.onOptionsItemSelected(menu.findItem(R.id.action_comodin));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(my.getString(R.string.wildcard_dialog_message), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Wildcard Activado".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(menuEnabled(my));
        assertFalse(menuEnabled(open("maria", "pase456")));
    }
}
