/*
 * Drives the sign-in screen Configuracion and RecoverPassword by typing into fields and clicking,
 * and treats any text in tvMensaje as the sign that the server's reply has arrived. After a good
 * sign-in it checks the session in the preferences and that Ligas loads with it. A wrong password
 * must store no token, and the recover button opens RecoverPassword. Recovery is tried for a known
 * login and an unknown one.
 */
package com.dravetor.fantasyfutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends ServerTest {

    /**
     * Returns the field so a caller can read back what was typed.
     */
    private static TextView type(Activity activity, int field, String text) {
        EditText edit = (EditText) activity.findViewById(field);
        edit.setText(text);
        return edit;
    }

    private static void waitForMessage(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any non-empty message ends the wait, so a stale message must be cleared first,
                // or the next wait returns at once.
                return ((TextView) activity.findViewById(R.id.tvMensaje)).getText().length() > 0;
            }
        });
    }

    private static Configuracion signInOnScreen(String username, String password) throws Exception {
        Configuracion conf = Robolectric.buildActivity(Configuracion.class).setup().get();
        type(conf, R.id.etUsuario, username);
        type(conf, R.id.etPassword, password);
        // Waits for the reply, since the sign-in finishes off the main thread.
        conf.findViewById(R.id.btnLogin).performClick();
        waitForMessage(conf);
        return conf;
    }

    @Test
    public void signInStoresTheSessionAndMyLeaguesLoadIt() throws Exception {
        signInOnScreen("carlos", "gol123");
        SharedPreferences prefs = AppFantasyFutbol.preferences;
        assertEquals("carlos", prefs.getString("fantasyusername", ""));
        assertTrue(prefs.getBoolean("ffsvcredentials", false));
        // Token and eqfav come from the server's reply, so both must be non-empty.
        assertFalse(prefs.getString("fantasyToken", "").isEmpty());
        assertFalse(prefs.getString("eqfav", "").isEmpty());

        // Ligas runs with the stored session; its adapter is set only after loading, hence the
        // wait before counting two leagues.
        final Ligas ligas = Robolectric.buildActivity(Ligas.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.ListView) ligas.findViewById(R.id.list)).getAdapter() != null;
            }
        });
        assertEquals(2, ((android.widget.ListView) ligas.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndStoresNothing() throws Exception {
        Configuracion conf = signInOnScreen("carlos", "mal");
        // The refusal message must not start with "Sesión".
        assertFalse(((TextView) conf.findViewById(R.id.tvMensaje)).getText().toString().startsWith("Sesión"));
        // A refused sign-in writes no fantasyToken key at all.
        assertFalse(AppFantasyFutbol.preferences.contains("fantasyToken"));

        // The recover button starts RecoverPassword.
        conf.findViewById(R.id.btnRecuperar).performClick();
        assertEquals(RecoverPassword.class.getName(),
                shadowOf(conf).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recoverPasswordForAKnownAndAnUnknownLogin() throws Exception {
        RecoverPassword recover = Robolectric.buildActivity(RecoverPassword.class).setup().get();
        type(recover, R.id.etLogin, "maria");
        recover.findViewById(R.id.btnRecuperar).performClick();
        waitForMessage(recover);
        TextView message = (TextView) recover.findViewById(R.id.tvMensaje);
        assertTrue(message.getText().toString().contains("@"));
        // A successful recovery stores the login under fantasyusername in FFSVData.
        assertEquals("maria", recover.getSharedPreferences("FFSVData", 0).getString("fantasyusername", ""));

        // Clearing the message lets waitForMessage wait for the second reply.
        message.setText("");
        type(recover, R.id.etLogin, "nadie");
        recover.findViewById(R.id.btnRecuperar).performClick();
        waitForMessage(recover);
        // An unknown login gets the fixed failure text.
        assertEquals("No ha sido posible recuperar la contraseña", message.getText().toString());
    }
}
