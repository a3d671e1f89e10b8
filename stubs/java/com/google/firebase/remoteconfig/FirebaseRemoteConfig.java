/*
 * Serves Remote Config values from the run's settings and XML defaults; resetForTests has no
 * Firebase counterpart and clears both.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Replacement for Firebase Remote Config (its server can't be had here). Values come from, in
 * order: the activated "server" values, the in-app defaults (setDefaultsAsync with the
 * res/xml defaults, read through FirebaseApp's application Context), then the static defaults
 * (0, false, ""). The "server" here is the run's settings: fetchAndActivate takes every system
 * property "voomvoom.remoteconfig.<key>" and every environment variable
 * VOOMVOOM_REMOTECONFIG_<KEY> (the key in upper case; a property wins over a variable) and
 * activates them. Its result is true when that changed the active values (always on the first
 * activation), false when they were already active, as Firebase answers.
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    static final String PROPERTY_PREFIX = "voomvoom.remoteconfig.";
    static final String ENV_PREFIX = "VOOMVOOM_REMOTECONFIG_";
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Tests share one JVM: forgets the defaults and the activated values. */
    public static void resetForTests() {
        FirebaseRemoteConfig config = getInstance();
        synchronized (config) {
            config.defaults.clear();
            config.active = null;
        }
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            try {
                String tag = null;
                String key = null;
                String value = null;
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                    } else if (event == XmlPullParser.END_TAG) {
                        if ("entry".equals(parser.getName())) {
                            if (key != null && value != null) {
                                read.put(key, value);
                            }
                            key = null;
                            value = null;
                        }
                        tag = null;
                    } else if (event == XmlPullParser.TEXT) {
                        if ("key".equals(tag)) {
                            key = parser.getText();
                        } else if ("value".equals(tag)) {
                            value = parser.getText();
                        }
                    }
                    event = parser.next();
                }
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "unable to read the defaults", e);
            // Firebase logs a parse error and still succeeds with what it read; this stub fails
            // the Task and keeps the old defaults.
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /**
     * Fetches on every call, unlike Firebase, which honours minimumFetchIntervalInSeconds from the
     * settings.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>();
        for (Map.Entry<String, String> variable : System.getenv().entrySet()) {
            if (variable.getKey().startsWith(ENV_PREFIX) && variable.getKey().length() > ENV_PREFIX.length()) {
                fetched.put(variable.getKey().substring(ENV_PREFIX.length()).toLowerCase(Locale.ROOT), variable.getValue());
            }
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX) && name.length() > PROPERTY_PREFIX.length()) {
                fetched.put(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
            }
        }
        boolean changed = active == null || !active.equals(fetched);
        active = fetched;
        Log.i(TAG, "activated " + fetched + (changed ? "" : " (unchanged)"));
        return Tasks.forResult(changed);
    }

    public long getLong(String key) {
        String value = valueOf(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "value of " + key + " is not a long: " + value);
            // Firebase falls back to the default when the active value is not a long; this stub
            // returns 0.
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        String value = valueOf(key);
        if (value == null) {
            return false;
        }
        if (TRUE.matcher(value.trim()).matches()) {
            return true;
        }
        if (!FALSE.matcher(value.trim()).matches()) {
            Log.w(TAG, "value of " + key + " is not a boolean: " + value);
        }
        // Firebase falls back to the default when the active value matches neither pattern; this
        // stub returns false.
        return false;
    }

    public String getString(String key) {
        String value = valueOf(key);
        return value == null ? "" : value;
    }

    private synchronized String valueOf(String key) {
        if (active != null && active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.get(key);
    }
}
