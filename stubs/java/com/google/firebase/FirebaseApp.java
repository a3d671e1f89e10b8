package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for FirebaseApp (Firebase's per-process setup): it keeps the application Context that
 * the stand-ins need (Remote Config reads its defaults XML through it, FirebaseUI's sign-in intent
 * names the app's package). Firebase sets it up from a start-up ContentProvider, which Robolectric
 * does not create at start; here the stand-ins that are handed a Context set it up:
 * FirebaseAnalytics.getInstance(Context) (the app calls it first thing, in AFApplication.onCreate
 * and SplashScreenActivity), AuthUI.signOut(Context) and the stand-in sign-in screen.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Sets up the default app; later calls with the same application return it. A new
     * Application (under Robolectric each test starts one in the same JVM) takes its place.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultApp == null || defaultApp.applicationContext != app) {
            defaultApp = new FirebaseApp(app);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
