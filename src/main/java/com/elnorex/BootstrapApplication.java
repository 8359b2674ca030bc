/*
 * Exposes the running Application through static methods, so code without a Context of its own can
 * read the web app URL, the language suffix and string resources looked up by name.
 */
package com.elnorex;

import android.app.Application;

/**
 * The application. Gives the classes without a context of their own the web app's address, the
 * language suffix and string lookups by name.
 */
public class BootstrapApplication extends Application {
    private static BootstrapApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every static method below dereferences this field, so calling one before onCreate throws
        // NullPointerException.
        instance = this;
    }

    public static String getWebAppUrl() {
        return instance.getString(R.string.web_app_url);
    }

    // The suffix for every language-dependent resource name.
    public static String getLang() {
        return instance.getString(R.string.lang);
    }

    /**
     * Looks up a string resource by name. When no resource has that name (id 0), the name itself
     * is returned.
     */
    public static String getStringResourceByName(String aString) {
        int resId = instance.getResources().getIdentifier(aString, "string", instance.getPackageName());
        if (resId == 0) {
            return aString;
        } else {
            return instance.getString(resId);
        }
    }
}
