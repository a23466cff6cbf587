/*
 * Builds SdkVersionReport's text for a running Robolectric activity and checks its layout. The
 * header carries the value of c_2.a(), followed by indented library lines in a fixed order. Each
 * version comes from the library's own call, so the expected text tracks whatever versions are on
 * the test classpath.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.oppwa.mobile.connect.provider.c_2;

import io.card.payment.CardIOActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// card.io's classes carry no stack map frames; Robolectric's instrumentation computes them.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card.payment")
public class SdkVersionReportTest {

    @Test
    public void reportsTheSdkVersionThenEachAvailableLibraryInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String report = SdkVersionReport.buildReport(activity);

        assertTrue(report.startsWith("SDK version: " + c_2.a() + "\n\nLibraries configuration:\n"));
        int base = report.indexOf("  Google Play Services Base\n");
        int alipay = report.indexOf("  Alipay version: " + new PayTask(activity).getVersion() + "\n");
        int cardIo = report.indexOf("  card.io version: " + CardIOActivity.sdkVersion() + "\n");
        // base > 0 also proves the library block follows the header. Each later index must be
        // larger, so a missing line (-1) or a swapped pair fails.
        assertTrue(base > 0 && alipay > base && cardIo > alipay);
        assertFalse(report.contains("Klarna"));
    }
}
