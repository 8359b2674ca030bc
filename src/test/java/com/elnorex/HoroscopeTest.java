/*
 * Robolectric tests of the horoscope screen. Before each test, a local WebApp starts on the port
 * of the app's web_app_url and serves texts for 2026-03-09 and 2026-03-10, and the clock is fixed
 * at noon of the later day. Each test opens a sign by tapping it in MainActivity's list and
 * building the activity that the tap started. Rows can be written straight into StatusData, and
 * the server can be stopped, to steer what the screen should show.
 */
package com.elnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorex.elnorex.ElnorexActivity;
import com.elnorex.elnorex.StatusData;
import com.elnorex.ui.MainActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import webapp.WebApp;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeTest {
    /**
     * These are the JSON keys in the same order as MainActivity.SIGNS; the tests expect KEYS[8],
     * "toxotis", to be the text shown for sign 8.
     */
    static final String[] KEYS = {"krios", "tavros", "didimoi", "karkinos", "lewn", "parthenos", "zigos",
            "skorpios", "toxotis", "aigokairos", "ydroxos", "ix8eis"};
    /**
     * This is 70 characters long, so every served text is longer than the 65 characters the share
     * keeps; for example, "toxotis on 2026-03-10" (21) plus this is 91.
     */
    static final String PADDING = " and a long enough text for the share to cut at sixty-five characters.";

    private WebApp webApp;

    /** Starts the web app stand-in on the app's setting, serving yesterday and today. */
    static WebApp startWebApp() throws Exception {
        JSONArray days = new JSONArray();
        // Yesterday and today relative to the clock set in setUp; only the 2026-03-10 entry is
        // expected on screen.
        for (String date : new String[] {"2026-03-09", "2026-03-10"}) {
            JSONObject day = new JSONObject().put("date", date);
            for (String key : KEYS) {
                day.put(key, key + " on " + date + PADDING);
            }
            days.put(day);
        }
        // WebApp rereads this file on every GET, so the JSON is written once per test.
        Path file = Files.createTempFile("provlepseis", ".json");
        Files.writeString(file, days.toString());
        // Binds to the port named in the app's web_app_url so the app's requests reach this
        // server; Uri.getPort gives -1 when the URL names no port.
        return new WebApp(Uri.parse(BootstrapApplication.getWebAppUrl()).getPort(), file);
    }

    @Before
    public void setUp() throws Exception {
        // Noon of 2026-03-10 is "today" for ElnorexActivity's Time.setToNow().
        SystemClock.setCurrentTimeMillis(LocalDateTime.of(2026, 3, 10, 12, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        webApp = startWebApp();
    }

    @After
    public void tearDown() {
        // Frees the port so the next test's setUp can bind it again.
        webApp.stop();
    }

    /** Picks the sign on the main screen and starts the horoscope screen it asks for. */
    private ActivityController<ElnorexActivity> open(int sign) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.signs)).performItemClick(sign);
        // The intent MainActivity actually started is reused, so ElnorexActivity gets the "zvdio"
        // extra the list set, not one made here.
        return Robolectric.buildActivity(ElnorexActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String text(ElnorexActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only txt, the first sign's column, is set, so the tests that use this open sign 0.
     */
    private static void store(String date, String krios) {
        ContentValues values = new ContentValues();
        values.put("_id", 50);
        values.put("created_at", date);
        values.put("txt", krios);
        new StatusData(RuntimeEnvironment.getApplication()).insertOrIgnore(values);
    }

    @Test
    public void downloadsStoresAndShowsThePickedSign() {
        ElnorexActivity sagittarius = open(8).get();
        assertEquals("Sagittarius", text(sagittarius, R.id.textZvdio));
        // The stored date 2026-03-10 is expected as day-month-year.
        assertEquals("10-03-2026", text(sagittarius, R.id.textCreatedAt));
        assertEquals("toxotis on 2026-03-10" + PADDING, text(sagittarius, R.id.textText));

        // A second sign in the same run catches a mix-up between the signs' columns.
        ElnorexActivity leo = open(4).get();
        assertEquals("Leo", text(leo, R.id.textZvdio));
        assertEquals("lewn on 2026-03-10" + PADDING, text(leo, R.id.textText));
    }

    @Test
    public void keepsTodaysRowAndReplacesAnOlderOne() {
        store("2026-03-10", "stored today" + PADDING);
        // A row dated today is expected to be shown as stored, not replaced by the server's text.
        assertEquals("stored today" + PADDING, text(open(0).get(), R.id.textText));

        // The delete is needed because store reuses _id 50, and insertOrIgnore would otherwise
        // keep today's row.
        new StatusData(RuntimeEnvironment.getApplication()).delete();
        store("2026-03-09", "stored yesterday" + PADDING);
        // A row from 2026-03-09 is older than the clock's day, so today's downloaded text is
        // expected instead.
        assertEquals("krios on 2026-03-10" + PADDING, text(open(0).get(), R.id.textText));
    }

    @Test
    public void showsTheStoredRowWhenTheWebAppIsDown() {
        webApp.stop();
        store("2026-03-09", "stored yesterday" + PADDING);
        ElnorexActivity aries = open(0).get();
        // With the download failing, the stored row is shown with its own date, not today's.
        assertEquals("09-03-2026", text(aries, R.id.textCreatedAt));
        assertEquals("stored yesterday" + PADDING, text(aries, R.id.textText));
    }

    @Test
    public void sharesTheSignAndTheStartOfItsText() {
        ElnorexActivity sagittarius = open(8).get();
        shadowOf(sagittarius).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(sagittarius).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = "toxotis on 2026-03-10" + PADDING;
        // Expected share text: "#", the sign name, ": ", the first 65 of the text's 91 characters,
        // "... #Horoscope " and the web app URL.
        assertEquals("#Sagittarius: " + text.substring(0, 65) + "... #Horoscope " + BootstrapApplication.getWebAppUrl(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showsAndSharesATextShorterThanTheShareCut() {
        store("2026-03-10", "A short day.");
        ElnorexActivity aries = open(0).get();
        assertEquals("A short day.", text(aries, R.id.textText));
        shadowOf(aries).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(aries).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The 12-character text is not cut, yet "..." is still appended, giving "A short day...."
        // with four dots.
        assertEquals("#Aries: A short day.... #Horoscope " + BootstrapApplication.getWebAppUrl(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void replacesTheBannerOnAConfigurationChange() {
        ActivityController<ElnorexActivity> controller = open(0);
        ElnorexActivity activity = controller.get();
        View banner = activity.findViewById(R.id.adView2);
        View frame = activity.findViewById(R.id.ads);
        ViewParent parent = banner.getParent();

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric keeps the same instance only when the manifest declares this change as
        // handled by the activity, so the assertSame below checks that declaration too.
        controller.configurationChange(landscape);

        assertSame(activity, controller.get());
        View newBanner = activity.findViewById(R.id.adView2);
        // A new banner object under the old parent shows that the banner was replaced in place
        // while the ads frame stayed.
        assertNotSame(banner, newBanner);
        assertSame(parent, newBanner.getParent());
        assertSame(parent, frame.getParent());
    }
}
