/*
 * Resolves the launcher activity from the package manager's launch intent, builds it with
 * Robolectric and prints its title and a depth-first walk of its content view. A sign tap reuses
 * the same printing on the activity the tap started.
 */
package com.elnorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: Robolectric hosts the app. Starts the launcher activity that the
 * manifest declares and prints what its screen shows; with -Dsign=N (0 aries … 11 pisces) it then
 * picks that sign and prints the horoscope screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dsign=N]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Robolectric's clock starts at 1970-01-01; a device's shows today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no launcher entry, and show
        // would then throw on it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = show(launch);

        String sign = System.getProperty("sign");
        if (sign != null) {
            ListView signs = (ListView) main.findViewById(R.id.signs);
            // Integer.parseInt throws NumberFormatException when the sign property is not a
            // number.
            shadowOf(signs).performItemClick(Integer.parseInt(sign));
            show(shadowOf(main).getNextStartedActivity());
        }
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component, so any started activity can be built
        // from its own intent, not only the launcher.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the layout is filled
        // before printing.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        return activity;
    }

    private static void print(View view) {
        // AdapterView is tested before ViewGroup because it is one; printing the adapter's items
        // also covers rows that are not laid out as children.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("- " + list.getAdapter().getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("[" + (text.length() > 0 ? text.getText() : text.getHint()) + "]");
        }
    }
}
