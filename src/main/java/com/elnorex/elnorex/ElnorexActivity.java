/*
 * Shows the stored daily text for one sign and refreshes it from the web app once the stored date
 * is earlier than today. onCreate reads the stored row's date through StatusData. If a refresh is
 * due, it downloads a JSON array, replaces the stored row with element 1, and then reads the row
 * back. The "zvdio" intent extra (0 to 11) picks one text column, which is shown with the sign's
 * localized name and the date reversed to day-month-year. The same step builds the share text that
 * the share menu item sends. A banner ad is loaded at creation and rebuilt on configuration
 * changes; all resource lookups append the lang suffix and fall back to the bare name.
 */
package com.elnorex.elnorex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.elnorex.BootstrapApplication;
import com.elnorex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class ElnorexActivity extends Activity {
    /**
     * Created in onCreate before any read or write, so getStatusData returns null until then.
     */
    private StatusData statusData;
    ListView listTimeline;
    /**
     * Share text built in onCreate from the chosen sign; it stays null when no text matched, and
     * shareIt then concatenates it as the literal text "null".
     */
    private String selected_zvdio;
    /**
     * Suffix appended to every resource name looked up here, read from R.string.lang at the start
     * of onCreate.
     */
    private String lang = null;

    public StatusData getStatusData() {
        return statusData;
    }

    private AdView adView;

    // inflate the main menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);

        menu.findItem(R.id.action_share);
        return true;
    }


    // react to menu item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_share does anything; true is returned for every item, so each selection
        // counts as handled.
        switch (item.getItemId()) {

            case R.id.action_share:
                shareIt(selected_zvdio);
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate because the title lookup needs the suffix; if
        // "elnorex_activity_title"+lang has no resource, the title is that name itself.
        lang = getResources().getString(R.string.lang);
        setTitle(getStringResourceByName("elnorex_activity_title"+lang));

        super.onCreate(savedInstanceState);

        statusData = new StatusData(this);

        // Kept as is when the table has no rows; otherwise the loop leaves it at the last row's
        // created_at.
        String storedDate = "0000-00-00";
        Integer integer4, idia_int4;
        integer4 = Integer.valueOf(0);

        Cursor cur1 = statusData.getStatusUpdates();
        cur1.moveToFirst();
        while (cur1.isAfterLast() == false) {
            storedDate = cur1.getString(1);
            Log.i("Goog", storedDate + "");
            // Each stored date must have three numeric dash-separated parts, since these parses
            // run outside any try and would end onCreate.
            String[] storedParts = storedDate.split("-");
            int day = Integer.parseInt(storedParts[2]);
            int month = Integer.parseInt(storedParts[1]);
            int year = Integer.parseInt(storedParts[0]);
            integer4 = Integer.valueOf(year + month + day);
            cur1.moveToNext();
        }
        cur1.close();

        try {

            Time today = new Time();
            today.setToNow();
            idia_int4 = Integer.valueOf(today.year + today.month + 1 + today.monthDay);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            SimpleDateFormat sdu = new SimpleDateFormat("yyyy-MM-dd");

            Integer minas = today.month + 1;
            // Time.month counts from 0, hence the +1; parts are not zero-padded, which the
            // yyyy-MM-dd pattern still accepts when parsing.
            String imerominia = today.year + "-" + minas + "-" + today.monthDay;

            Date storedDay = sdf.parse(storedDate);

            Date today2 = sdu.parse(imerominia);

            Log.i("Idia", "Imerominia" + imerominia + " Created 4:" + storedDate);

            // Both values come from parsing a bare date, so they are midnights in the default zone
            // and only the day decides; a stored date equal to or later than today skips the
            // download.
            long db_time1 = storedDay.getTime();
            long now_time1 = today2.getTime();

            Log.i("Idia", "DB_Time" + db_time1 + " Today Epoch:" + now_time1);

            // Download fresh horoscopes when the stored ones are older than today
            if ((db_time1 < now_time1)) {

                // Do network action in this function
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                // Allows the blocking request on the main thread, so the screen waits until
                // getJSON returns.
                StrictMode.setThreadPolicy(policy);

                String webappurl = BootstrapApplication.getWebAppUrl();
                // getJSON returns an empty string on any failure; parsing that throws, the outer
                // catch takes it, and the stored row is left untouched because delete is never
                // reached.
                String string_json = getJSON(webappurl+"/sample/provlepseis.json");

                Log.i("Goog", string_json);

                JSONArray object = new JSONArray(string_json);

                Log.i("Main Activity",
                        "------------------------------------------------");
                Log.i("Main Activity", "JSON Object with " + object.length()
                        + " items.");
                Log.i("Main Activity",
                        "------------------------------------------------");
                Log.i("Main Activity",
                        "------------------------------------------------");

                // ContentValues object is where you declare the data to be
                // inserted to the database
                ContentValues values = new ContentValues();

                // Only element 1 of the array is stored, and every key below must be present, or
                // getString throws before the old row is deleted.
                values.put("_id", (byte) 50); // setting id to
                // value 50 for
                // all new
                // updates
                values.put("created_at", object.getJSONObject(1)
                        .getString("date")); // date of the horoscopes
                values.put("txt", object
                        .getJSONObject(1).getString("krios"));
                values.put("txt2", object
                        .getJSONObject(1).getString("tavros"));
                values.put("txt3", object
                        .getJSONObject(1).getString("didimoi"));
                values.put("txt4", object
                        .getJSONObject(1).getString("karkinos"));
                values.put("txt6", object
                        .getJSONObject(1).getString("lewn"));
                values.put("txt7", object
                        .getJSONObject(1).getString("parthenos"));
                values.put("txt8", object
                        .getJSONObject(1).getString("zigos"));
                values.put("txt9", object
                        .getJSONObject(1).getString("skorpios"));
                // txt5 gets toxotis and txt6 gets lewn; the reader below takes toxotis from cursor
                // column 6 and lewn from column 7, so both must stay in step with the table's
                // column order.
                values.put("txt5", object
                        .getJSONObject(1).getString("toxotis"));
                values.put("txt10", object
                        .getJSONObject(1).getString("ydroxos"));
                values.put("txt12", object
                        .getJSONObject(1).getString("ix8eis"));
                values.put("txt11", object
                        .getJSONObject(1).getString("aigokairos"));

                Log.i("Insert it", values.toString());
                // Delete runs only after all values were read successfully, so the table never
                // ends up empty because of bad JSON.
                getStatusData().delete();
                getStatusData().insertOrIgnore(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String zvdio_name = null;
        String created = null, krios = null, tavros = null, didimoi = null, karkinos = null;
        String lewn = null, Parthenos = null, zigos = null, skorpios = null, toxotis = null;
        String ydroxos = null, ix8eis = null, aigokeros = null;
        int i = 0;

        // Read again so a row inserted just above is used; the loop keeps the values of the last
        // row.
        Cursor cur = statusData.getStatusUpdates();
        cur.moveToFirst();
        // The launching intent must carry extras; if the bundle lacks "zvdio", getInt yields 0 and
        // the first sign is shown.
        int zvdio = getIntent().getExtras().getInt("zvdio");
        while (cur.isAfterLast() == false) {
            krios = cur.getString(2);
            tavros = cur.getString(3);
            didimoi = cur.getString(4);
            karkinos = cur.getString(5);
            lewn = cur.getString(7);
            Log.i("Main Activity", "  Lewn: " + lewn);
            Parthenos = cur.getString(8);
            zigos = cur.getString(9);
            skorpios = cur.getString(10);
            toxotis = cur.getString(6);
            ydroxos = cur.getString(11);
            ix8eis = cur.getString(13);
            aigokeros = cur.getString(12);
            created = cur.getString(1);

            try {

                Log.i("Goog", zvdio + "");

            } catch (Exception e) {
                e.printStackTrace();
            }
            cur.moveToNext();
        }// end of while
        cur.close();
        Log.i("Array Length", i + "");

        // Set before any findViewById below, which look up views in this layout.
        setContentView(R.layout.row);

        // Fill the strings into Zodio and Description

        if (zvdio == 0) {
            zvdio_name = getStringResourceByName("aries"+lang);
            if (krios != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(krios);
                selected_zvdio = "#" + zvdio_name  + ": " + krios.substring(0, Math.min(65, krios.length())) + "... " + "#Horoscope " ;
            }
        }
        if (zvdio == 1) {
            zvdio_name = getStringResourceByName("taurus"+lang);
            if (tavros != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(tavros);
                selected_zvdio = "#" + zvdio_name  + ": " + tavros.substring(0, Math.min(65, tavros.length())) + "... " + "#Horoscope " ;
            }
        }
        if (zvdio == 2) {
            zvdio_name = getStringResourceByName("gemini"+lang);
            if (didimoi != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(didimoi);
                selected_zvdio = "#" + zvdio_name  + ": " + didimoi.substring(0, Math.min(65, didimoi.length())) + "... " + "#Horoscope " ;
            }
        }
        if (zvdio == 3) {
            zvdio_name = getStringResourceByName("cancer"+lang);
            if (karkinos != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(karkinos);
                selected_zvdio = "#" + zvdio_name  + ": " + karkinos.substring(0, Math.min(65, karkinos.length())) + "... " + "#Horoscope " ;
            }
        }
        if (zvdio == 4) {
            zvdio_name = getStringResourceByName("leo"+lang);
            if (lewn != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(lewn);
                selected_zvdio = "#" + zvdio_name  + ": " + lewn.substring(0, Math.min(65, lewn.length())) + "... " + "#Horoscope " ;
            }
        }
        if (zvdio == 5) {
            zvdio_name = getStringResourceByName("virgo"+lang);
            if (Parthenos != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(Parthenos);
                selected_zvdio = "#" + zvdio_name  + ": " + Parthenos.substring(0, Math.min(65, Parthenos.length())) + "... " + "#Horoscope " ;
            }
        }
        if (zvdio == 6) {
            zvdio_name = getStringResourceByName("libra"+lang);
            if (zigos != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(zigos);
                selected_zvdio = "#" + zvdio_name  + ": " + zigos.substring(0, Math.min(65, zigos.length())) + "... " + "#Horoscope " ;
            }
        }
        if (zvdio == 7) {
            zvdio_name = getStringResourceByName("scorpio"+lang);
            if (skorpios != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(skorpios);
                selected_zvdio = "#" + zvdio_name  + ": " + skorpios.substring(0, Math.min(65, skorpios.length())) + "... " + "#Horoscope " ;
            }
        }
        if (zvdio == 8) {
            zvdio_name = getStringResourceByName("sagittarius"+lang);
            if (toxotis != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(toxotis);
                selected_zvdio = "#" + zvdio_name  + ": " + toxotis.substring(0, Math.min(65, toxotis.length())) + "... " + "#Horoscope " ;
            }
        }
        // Index 9 reads aigokeros (column 12), 10 ydroxos (column 11) and 11 ix8eis (column 13),
        // not the order of the txt keys.
        if (zvdio == 9) {
            zvdio_name = getStringResourceByName("capricorn"+lang);
            if (aigokeros != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(aigokeros);
                selected_zvdio = "#" + zvdio_name  + ": " + aigokeros.substring(0, Math.min(65, aigokeros.length())) + "... " + "#Horoscope " ;
            }
        }
        if (zvdio == 10) {
            zvdio_name = getStringResourceByName("aquarius"+lang);
            if (ydroxos != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(ydroxos);
                selected_zvdio = "#" + zvdio_name  + ": " + ydroxos.substring(0, Math.min(65, ydroxos.length())) + "... " + "#Horoscope " ;
            }
        }
        if (zvdio == 11) {
            zvdio_name = getStringResourceByName("pisces"+lang);
            if (ix8eis != null) {
                TextView textView = (TextView) findViewById(R.id.textText);
                textView.setText(ix8eis);
                selected_zvdio = "#" + zvdio_name  + ": " + ix8eis.substring(0, Math.min(65, ix8eis.length())) + "... " + "#Horoscope " ;
            }
        }

        try {
            TextView zvdioText = (TextView) findViewById(R.id.textZvdio);
            zvdioText.setMovementMethod(new ScrollingMovementMethod());
            // Attaching the data to the views
            TextView createdText = (TextView) findViewById(R.id.textCreatedAt);

            zvdioText.setText(zvdio_name);

            DateFormat.getDateFormat(getApplicationContext());

            // Stored date is yyyy-MM-dd, shown as dd-MM-yyyy
            String[] shownParts = created.split("-");

            // Reverses the three parts, so year-month-day is shown as day-month-year.
            String shownDate = shownParts[2] + "-" + shownParts[1] + "-"
                    + shownParts[0];

            createdText.setText(shownDate);

        } catch (Exception e) {
            e.printStackTrace();
        }

        //Show Ads

        try {

            // A missing view or a failed ad load is only printed; the horoscope screen still
            // shows.
            adView = (AdView) findViewById(R.id.adView2);

            // Load a new banner (AdRequest)

            adView.loadAd(new AdRequest());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The text sent is the built share text followed by the localized share_url resource, offered
     * through a system chooser.
     */
    private void shareIt(String selected_zvdio) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Astrology Signs");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, selected_zvdio + getStringResourceByName("share_url"+lang));
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }


    /**
     * Blocking GET that returns the body with its lines joined without separators. It returns an
     * empty string for any non-200 status or I/O failure.
     */
    public String getJSON(String url) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

            } else {
                Log.e("Get JSON", "Failed to get JSON from the link.");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the connection and with it the stream the reader reads from.
            client.getConnectionManager().shutdown();
        }

        return builder.toString();
    }

    @Override
    public void onDestroy() {
        // Null when onCreate's lookup failed or threw before assignment.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adView = (AdView) findViewById(R.id.adView2);
        View contentFrame = findViewById(R.id.ads);
        RelativeLayout parent = (RelativeLayout) adView.getParent();
        // Keep the LayoutParams and replace the ad view with a freshly created one
        ViewGroup.LayoutParams contentFrameParams = contentFrame.getLayoutParams();
        ViewGroup.LayoutParams adViewParams = adView.getLayoutParams();
        parent.removeView(adView);
        parent.removeView(contentFrame);
        adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
        adView.setId(R.id.adView2);
        parent.addView(adView, adViewParams);
        parent.addView(contentFrame, contentFrameParams);
        adView.loadAd(new AdRequest());
    }

    /**
     * Looks up a string resource by name; getIdentifier returns 0 when none exists, and the name
     * itself is then returned as the text.
     */
    private String getStringResourceByName(String aString)
    {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        if (resId == 0) {
            return aString;
        } else {
            return getString(resId);
        }
    }
}
