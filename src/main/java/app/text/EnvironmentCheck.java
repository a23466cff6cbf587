/*
 * Builds a fixed table of device values from the platform's build, locale, time zone, display and
 * package data, plus the session id and SDK version given to the constructor. It then appends one
 * ReportEntry per value that passes the optional name filter.
 */
package app.text;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import api.ClientParameters;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Collects the device data entries (the EMV device information parameters an app can read
 * without permissions). With a list of allowed names (normalizedNames, lower case) only those are
 * collected.
 */
public class EnvironmentCheck {
    public final Context source;
    public final ClientParameters parameters;
    public final String sessionId;
    public final String sdkVersion;
    public final ProtocolSettings config;
    public List<String> normalizedNames;

    public EnvironmentCheck(Context context, ClientParameters parameters, String sessionId, String sdkVersion) {
        // The application context is kept rather than the caller's, so a short-lived context such
        // as an activity is not held.
        this.source = context.getApplicationContext();
        this.parameters = parameters;
        this.sessionId = sessionId;
        this.sdkVersion = sdkVersion;
        // The config is read once, when the object is made.
        this.config = AppState.instance.config;
    }

    public void collectResults(List<ReportEntry> entries) {
        DisplayMetrics metrics = source.getResources().getDisplayMetrics();
        String[][] values = {
            {"C001", "Android"},
            {"C002", Build.MANUFACTURER + "||" + Build.MODEL},
            {"C003", "Android"},
            {"C004", Build.VERSION.RELEASE},
            {"C005", Locale.getDefault().toLanguageTag()},
            {"C006", TimeZone.getDefault().getID()},
            {"C008", metrics.widthPixels + "x" + metrics.heightPixels},
            {"C009", Build.DEVICE},
            {"C013", source.getPackageName()},
            {"C014", sessionId},
            {"C015", sdkVersion},
        };
        for (String[] value : values) {
            // A null or empty filter lets every value through. Otherwise the code is lower-cased
            // before matching, so the filter must hold names like "c005" to select C005.
            if (normalizedNames == null || normalizedNames.isEmpty() || normalizedNames.contains(value[0].toLowerCase())) {
                entries.add(new ReportEntry(value[0], value[1], 1, 0));
            }
        }
    }
}
