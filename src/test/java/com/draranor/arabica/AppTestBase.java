/*
 * Base for the app's Robolectric tests, which all talk to one stub loyalty server started on the
 * first test and kept for the rest of the run. Before each test the server's base address is
 * written as ServerURL in the default preferences, so the app's requests go to the stub; tests
 * that need a different answer swap in serverReplying. Frames are paused, so waitFor is what
 * drives the main looper and gives Volley's threads time to post results. The helpers also fake a
 * signed-in member, a rotation and a lost network.
 */
package com.draranor.arabica;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import loyaltystub.LoyaltyServer;

/**
 * Runs each test under Robolectric with the app pointed at the stub server (ServerURL).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so members the stub changes during one test keep those changes in the next unless
     * the test restores them.
     */
    protected static LoyaltyServer server;

    @Before
    public void pointAtServer() throws IOException {
        // Port 0 lets the system choose a free port; baseUrl reports the one chosen.
        if (server == null) server = LoyaltyServer.start(0);
        // With frames paused, view frames advance only as the looper clock does, which waitFor
        // moves forward in 16 ms steps.
        ShadowChoreographer.setPaused(true);
        defaults().edit().putString("ServerURL", server.baseUrl()).apply();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    protected static SharedPreferences program() {
        // The program's own preferences file, matching the ProgramID "158" that the tests set.
        return app().getSharedPreferences("program_158", Context.MODE_PRIVATE);
    }

    /** Stores a verified member as SignIn does after a good login. */
    protected static void loggedInAs(String mobile) {
        LoyaltyServer.Member m = server.member(mobile);
        // commit writes synchronously, so the member is stored before the next activity is built.
        program().edit().putString("tmobilenumber", m.mobile).putString("mobilenumber", m.mobile)
                .putString("FullName", m.fullName).putString("CardNumber", m.cardNo)
                .putString("cardType", m.tier).putString("VerifyPin", m.pin).putString("guest", "no").commit();
        // The boolean keyed by the program id is the logged-in flag that the sign-in tests expect
        // to be set.
        defaults().edit().putString("ProgramID", "158").putBoolean("158", true).commit();
    }

    /** Base URL of a server that answers every request with body, or, when body is null, never answers. */
    protected static String serverReplying(String body) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // With no reply the exchange stays open, so the app's request hangs until its own
            // timeout.
            if (body == null) return;
            ex.sendResponseHeaders(200, body.length());
            ex.getResponseBody().write(body.getBytes());
            ex.close();
        });
        s.start();
        // Built in the same form as the loyalty address the app reads from ServerURL, ending in
        // "?" so query parameters can be added.
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/api/v2.ashx?";
    }

    /** Destroys the activity as a rotation does and builds its successor from the saved state. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T rotated(ActivityController<T> c) {
        Bundle state = new Bundle();
        // The state is saved before the teardown, as the system does when the screen rotates.
        c.saveInstanceState(state).pause().stop().destroy();
        // The successor gets the same intent, and setup(state) passes the bundle to its create and
        // restore steps.
        return Robolectric.buildActivity((Class<T>) c.get().getClass(), c.get().getIntent()).setup(state).get();
    }

    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectionDetector report offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Lets the main looper and Volley's threads run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock limit of 10000 ms; after it the loop stops whether or not the condition
        // holds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Moves the main looper's clock one frame ahead so delayed posts and frames run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A real 10 ms pause lets Volley's network and cache threads finish work and post
                // back to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more so a condition reached on the last pass still passes.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
