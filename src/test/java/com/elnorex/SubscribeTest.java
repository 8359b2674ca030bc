/*
 * Drives the subscribe form on MainActivity against a local WebApp. Each test checks what reached
 * the server's subscriber set, what sits in StatusData's emails table and which activity was
 * started. A successful subscribe or unsubscribe is expected to restart MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, so the screen is rebuilt with the form or the thanks view. A bad
 * address, an unreachable server or an HTTP 500 answer must leave storage unchanged and start
 * nothing.
 */
package com.elnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.elnorex.StatusData;
import com.elnorex.ui.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import webapp.WebApp;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    private WebApp webApp;
    /**
     * Uses the same database as the app, so it sees the rows the app writes.
     */
    private StatusData statusData;

    @Before
    public void setUp() throws Exception {
        webApp = HoroscopeTest.startWebApp();
        statusData = new StatusData(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        webApp.stop();
    }

    /**
     * With a null intent Robolectric supplies a default one; the tests pass a restart intent to
     * open the screen the app asked for.
     */
    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Types the address into the form and presses Subscribe; answers what was started then. */
    private static Intent subscribe(MainActivity main, String email) {
        ((EditText) main.findViewById(R.id.EditTextEmail)).setText(email);
        main.findViewById(R.id.ButtonSubscribe).performClick();
        // Returns null when the click started nothing, which the failure tests assert.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertRestartsMain(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Only the flag bit is tested, so other flags set alongside it don't matter.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void subscribesAndThenShowsTheSubscribedView() {
        Intent restart = subscribe(start(null), "reader@example.com");
        // subscribers() returns the server's live set, so this reads what the POST left there.
        assertEquals(Set.of("reader@example.com"), webApp.subscribers());
        assertEquals(1, statusData.getEmails().getCount());
        assertRestartsMain(restart);

        MainActivity again = start(restart);
        // A missing ButtonSubscribe means the fragment built the subscribed layout instead of the
        // form.
        assertNull(again.findViewById(R.id.ButtonSubscribe));
        assertEquals("Thanks for subscribing", ((TextView) again.findViewById(R.id.editTextThanks)).getText().toString());
        assertEquals("Unsubscribe", ((TextView) again.findViewById(R.id.Unsubscribe)).getText().toString());
    }

    @Test
    public void aWrongAddressOnlyShowsTheToast() {
        // An empty address starts nothing, and the empty set shows that no subscribe request
        // reached the server.
        assertNull(subscribe(start(null), ""));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Wrong Email"));
        assertTrue(webApp.subscribers().isEmpty());
        assertEquals(0, statusData.getEmails().getCount());
    }

    @Test
    public void unsubscribesTheStoredAddressAndThenShowsTheForm() {
        // Starting from the restart intent after a subscribe yields the subscribed view with its
        // Unsubscribe button.
        MainActivity main = start(subscribe(start(null), "reader@example.com"));
        main.findViewById(R.id.Unsubscribe).performClick();
        // The stored address went to the server as an unsubscribe, which removed it from the set.
        assertTrue(webApp.subscribers().isEmpty());
        assertEquals(0, statusData.getEmails().getCount());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertRestartsMain(restart);
        assertNotNull(start(restart).findViewById(R.id.ButtonSubscribe));
    }

    @Test
    public void storesAndStartsNothingWhenTheWebAppIsDown() {
        webApp.stop();
        // With no server listening, the request fails, so nothing is stored or started.
        assertNull(subscribe(start(null), "reader@example.com"));
        assertEquals(0, statusData.getEmails().getCount());
    }

    @Test
    public void changesNothingStoredWhenTheWebAppAnswersAnError() throws Exception {
        webApp.stop();
        // A server on the same port that answers 500 to everything shows that a reachable server
        // with an error status also counts as failure.
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost",
                Uri.parse(BootstrapApplication.getWebAppUrl()).getPort()), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            assertNull(subscribe(start(null), "reader@example.com"));
            assertEquals(0, statusData.getEmails().getCount());

            ContentValues values = new ContentValues();
            values.put("_id", 50);
            values.put("txt13", "reader@example.com");
            // The address is written straight into the table so the next MainActivity shows the
            // subscribed view without a successful subscribe.
            statusData.insertEmail(values);
            MainActivity subscribed = start(null);
            subscribed.findViewById(R.id.Unsubscribe).performClick();
            // An unsubscribe answered with 500 starts nothing and keeps the stored row.
            assertNull(shadowOf(subscribed).getNextStartedActivity());
            assertEquals(1, statusData.getEmails().getCount());
        } finally {
            // Stopped in finally so the port is free for the next test even when an assertion
            // fails.
            failing.stop(0);
        }
    }
}
