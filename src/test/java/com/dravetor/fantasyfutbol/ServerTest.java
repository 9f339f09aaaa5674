package com.dravetor.fantasyfutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the screen tests: starts the server stand-in of stubs/server with fresh seed data for
 * each test class, on a free loopback port that the "ffsv.server" setting points Utils at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The process lives in the system properties, which outlive Robolectric's class loaders.
        Process old = (Process) System.getProperties().get("ffsv.process");
        if (old != null) {
            old.destroy();
            old.waitFor();
        }
        String port = System.getProperty("ffsv.port");
        if (port == null) {
            ServerSocket socket = new ServerSocket(0);
            port = Integer.toString(socket.getLocalPort());
            socket.close();
            System.setProperty("ffsv.port", port);
            System.setProperty("ffsv.server", "http://127.0.0.1:" + port + "/");
        }
        final Process server = new ProcessBuilder("node", new File("stubs/server/server.js").getAbsolutePath(), port)
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("server stand-in did not start: " + line, line != null && line.startsWith("listening"));
        System.getProperties().put("ffsv.process", server);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                server.destroy();
            }
        }));
    }

    /** Signs in through the server as Configuracion does and stores the session in FFSVData. */
    static void signIn(String username, String password) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("activity", "login");
        params.put("username", username);
        params.put("password", password);
        JSONObject json = new JSONParser().makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", params);
        AppFantasyFutbol.preferences.edit().putString("fantasyusername", username)
                .putString("fantasyToken", json.getString("token")).putString("eqfav", json.getString("eqfav"))
                .putString("avatar", json.getString("avatar")).putBoolean("ffsvcredentials", true).commit();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets the screens' loader threads end with the main looper held, then checks that the list's
     * rows did not change behind the ListView, whose next layout would throw: they may change only
     * on the UI thread, together with the adapter's notice.
     */
    static void rowsKept(ListView list) throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Magento")) t.join(10000);
        assertEquals(list.getCount(), list.getAdapter().getCount());
    }

    /** Creates the screen, checks its list's rows as rowsKept does, then brings it up. */
    static <T extends Activity> T created(Class<T> screen, Intent in) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(screen, in).create();
        rowsKept((ListView) c.get().findViewById(R.id.list));
        return c.start().postCreate(null).resume().visible().get();
    }

    /** Takes the steps with the server unreachable, until the condition holds. */
    static void unreachable(Runnable steps, Callable<Boolean> until) throws Exception {
        String server = Utils.BASEURL;
        Utils.BASEURL = "http://127.0.0.1:1/";
        try {
            steps.run();
            waitFor(until);
        } finally {
            Utils.BASEURL = server;
        }
    }
}
