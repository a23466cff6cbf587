/*
 * Builds a plain-text diagnostics report. It starts with an SDK version line, then adds one
 * indented line per PaymentLibrary value that reports itself available, with a version where one
 * can be read. The public static flags record each library's availability once, when the class is
 * initialized.
 */
package app.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.oppwa.mobile.connect.provider.c_2;

import io.card.payment.CardIOActivity;

public class SdkVersionReport {

    public static boolean googlePlayWalletAvailable =
        PaymentLibrary.GOOGLE_PLAY_SERVICES_WALLET.isAvailable();

    public static boolean googlePlayBaseAvailable =
        PaymentLibrary.GOOGLE_PLAY_SERVICES_BASE.isAvailable();

    public static boolean alipayAvailable = PaymentLibrary.ALIPAY.isAvailable();

    public static boolean cardIoAvailable = PaymentLibrary.CARD_IO.isAvailable();

    public static boolean iovationAvailable = PaymentLibrary.IOVATION.isAvailable();

    public static boolean threeDsAvailable = PaymentLibrary.THREEDS_IPWORKS.isAvailable();

    public static boolean klarnaAvailable = PaymentLibrary.KLARNA.isAvailable();

    private static String getLibraryVersion(PaymentLibrary library, Activity activity) {
        if (library.isAvailable()) {
            // Only Alipay and card.io supply a version here, so other available libraries are
            // listed without one. PayTask needs the Activity, which is why buildReport takes one.
            switch (library) {
                case ALIPAY:
                    PayTask task = new PayTask(activity);
                    return task.getVersion();
                case CARD_IO:
                    return CardIOActivity.sdkVersion();
            }
        }
        return null;
    }

    private static String describeLibrary(PaymentLibrary library, String version) {
        // An available library yields two spaces, its name, " version: " plus the version when it
        // is known, and a newline. An unavailable library contributes an empty string.
        return library.isAvailable() ?
            ("  " + library.getName() + (version != null ? " version: " + version : "") + "\n")
            : "";
    }

    public static String buildReport(Activity activity) {
        StringBuilder builder = new StringBuilder();
        builder.append("SDK version: ").append(c_2.a());
        builder.append("\n\nLibraries configuration:\n");
        for (PaymentLibrary library : PaymentLibrary.values()) {
            builder.append(describeLibrary(library, getLibraryVersion(library, activity)));
        }
        return builder.toString();
    }


}
