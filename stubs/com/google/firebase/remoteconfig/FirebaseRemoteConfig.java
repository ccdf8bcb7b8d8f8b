// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): no server is
// reached. A fetch brings the values a test staged with setServerValuesForTest, or fails when none are
// staged; defaults come from an XML resource as Firebase reads it.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private Map<String, String> serverValues;
    private long lastFetchMillis;
    private Map<String, String> fetched;
    private volatile Map<String, String> active = new HashMap<>();
    private volatile Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    /**
     * Firebase's getInstance needs an initialized default FirebaseApp and throws without one; this
     * stub makes its instance on the first call with nothing set up.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Test-facing: the values the server holds from now on (null: no server answers). The next fetch
     * reaches it whatever the minimum fetch interval, as for a first fetch.
     */
    public static void setServerValuesForTest(Map<String, String> values) {
        FirebaseRemoteConfig config = getInstance();
        synchronized (config) {
            config.serverValues = values == null ? null : new HashMap<>(values);
            config.lastFetchMillis = 0;
        }
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Replaces the defaults with the entries of an XML resource:
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}. As in Firebase,
     * an entry without a key or a value is skipped, and a parse error keeps the entries read before it.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try {
            XmlResourceParser parser = applicationContext().getResources().getXml(resourceId);
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) parsed.put(key, value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        defaults = parsed;
        return Tasks.forResult(null);
    }

    /**
     * Completes on the main thread. Within the minimum fetch interval of the last fetch the server is
     * not asked and nothing new is fetched.
     */
    public Task<Void> fetch() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                long now = System.currentTimeMillis();
                if (lastFetchMillis != 0 && now - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000) {
                    source.setResult(null);
                } else if (serverValues == null) {
                    // Firebase fails an unreachable fetch with a FirebaseRemoteConfigException
                    // subclass; this stub uses IllegalStateException, so a catch or check for the
                    // Firebase type does not see this failure.
                    source.setException(new IllegalStateException("The Remote Config server could not be reached."));
                } else {
                    fetched = new HashMap<>(serverValues);
                    lastFetchMillis = now;
                    source.setResult(null);
                }
            }
        });
        return source.getTask();
    }

    /** Answers true when it made newly fetched values active, false when there were none. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) return Tasks.forResult(false);
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    /** Completes on the main thread with activate()'s answer, or with the fetch's failure. */
    public Task<Boolean> fetchAndActivate() {
        return fetch().onSuccessTask(unused -> activate());
    }

    public String getString(String key) {
        return get(key, value -> value, DEFAULT_VALUE_FOR_STRING);
    }

    public boolean getBoolean(String key) {
        return get(key, value -> TRUE.matcher(value).matches() ? Boolean.TRUE
                : FALSE.matcher(value).matches() ? Boolean.FALSE : null, DEFAULT_VALUE_FOR_BOOLEAN);
    }

    public long getLong(String key) {
        return get(key, value -> {
            try {
                return Long.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }, DEFAULT_VALUE_FOR_LONG);
    }

    /** The active value if it parses, else the default if it parses, else Firebase's zero value. */
    private <T> T get(String key, Function<String, T> parse, T zero) {
        for (Map<String, String> values : Arrays.asList(active, defaults)) {
            String value = values.get(key);
            T parsed = value == null ? null : parse.apply(value);
            if (parsed != null) return parsed;
        }
        return zero;
    }

    /** Firebase takes the context from FirebaseApp; the stand-in asks the running process for it. */
    private static Context applicationContext() throws ReflectiveOperationException {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
