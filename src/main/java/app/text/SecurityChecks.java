/*
 * Static device probes for a security scan: root signs, emulator build properties, an attached
 * debugger, the installer and the signature-check policy. Each probe answers a boolean, and report
 * passes a code to AppState's warning log.
 */
package app.text;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

import java.io.File;
import java.util.List;

/**
 * The device checks of the security scan (SecurityScanner).
 */
public final class SecurityChecks {
    /**
     * Fixed locations where a su binary or a Superuser app may sit; the device counts as rooted if
     * any one of them exists.
     */
    static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su",
        "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"};

    /** Whether the app's signature is to be checked (set by the scanner). */
    public static boolean verifySignature;

    private SecurityChecks() {
    }

    /** A su binary or superuser app on the device; with checkTags also a test-keys build. */
    public static boolean isRooted(Context context, boolean checkTags) {
        // Build.TAGS is checked for null before contains is called on it.
        if (checkTags && Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The signature is checked for the packages listed (all when the list is empty); a debuggable
     * build only when checkDebuggable is set.
     */
    public static boolean shouldVerifySignature(Context context, List<String> packages, boolean checkDebuggable) {
        // A non-empty list without this package turns verification off; a null or empty list
        // matches every package.
        if (packages != null && !packages.isEmpty() && !packages.contains(context.getPackageName())) {
            return false;
        }
        return checkDebuggable || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static boolean isEmulator(Context context) {
        // A single match among the fingerprint, model, hardware or product markers is enough to
        // count as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator");
    }

    /** The app was installed by one of the trusted installers listed. */
    public static boolean matchesAny(Context context, List<String> installers) {
        // A null or empty list can never match, so the answer is false.
        if (installers == null || installers.isEmpty()) {
            return false;
        }
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // getInstallerPackageName may return null when no installer is recorded, and null never
        // matches.
        return installer != null && installers.contains(installer);
    }

    public static void report(String code) {
        AppState.instance.logWarning(code);
    }

    /** A debugger is attached or awaited. */
    public static boolean isDebuggable() {
        // waitingForDebugger covers the time before a debugger has attached.
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }
}
