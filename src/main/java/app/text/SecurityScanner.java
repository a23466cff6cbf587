/*
 * Runs a fixed sequence of device and app integrity checks inside the constructor and collects a
 * Finding for each failed check into results. Checks run in the order root, signing certificate,
 * debuggable, emulator, so findings appear in that order. The certificate check reads the expected
 * digest and the skip lists from settings. As a side effect it writes the shared static flag
 * SecurityChecks.verifySignature. Callers go through create, which runs everything against the
 * application context.
 */
package app.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import security.Finding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SecurityScanner {
    /**
     * Finding identifiers, produced by EncodedStrings when the class loads.
     */
    public static final String KEY_ROOT = EncodedStrings.mixInts(0, 4, 9);
    public static final String KEY_SIGNATURE = EncodedStrings.mixInts(4, 4, 77);
    public static final String KEY_DEBUG = EncodedStrings.mixInts(8, 4, 2);
    public static final String KEY_EMULATOR = EncodedStrings.mixInts(12, 4, 59);
    public static final String KEY_UNUSED = EncodedStrings.mixInts(16, 4, 63);
    /**
     * Findings in check order; empty when every check passes.
     */
    public final List<Finding> results;


    /**
     * Every check executes here, so the list is complete when construction returns.
     */
    public SecurityScanner(Context context, ProtocolSettings settings) {
        // Expected certificate digest as hex, optionally colon-separated.
        String expectedSignature = settings.pathValue;

        final List<String> verifyList = settings.listTwo;
        final List<String> matchList = settings.listThree;

        final List<Finding> results = new ArrayList<Finding>();
        // Set only when the app's certificates were read and none matched the expected digest.
        boolean signatureInvalid = false;


        if (SecurityChecks.isRooted(context, true)) {
            results.add(new Finding(KEY_ROOT, EncodedStrings.mixInts(20, 21, 22), Finding.Severity.HIGH));
        }

        // Stores the decision in a static field of SecurityChecks before using it, so other code
        // reading that field sees this scan's result.
        SecurityChecks.verifySignature = SecurityChecks.shouldVerifySignature(context, verifyList, settings.debugFlag);
        // On an emulator, or when verification is off, the certificate check is skipped entirely
        // and no signature finding can be produced.
        if (!SecurityChecks.isEmulator(context) && SecurityChecks.verifySignature) {
            boolean signatureMatched = false;

            // A match against matchList also skips the certificate check.
            if (!SecurityChecks.matchesAny(context, matchList)) {

                if (expectedSignature != null && expectedSignature.length() != 0) {
                    // Normalizes e.g. AB:CD:EF to abcdef so it can equal the string built from the
                    // digest; Locale.US keeps lowercasing independent of the device locale.
                    expectedSignature = expectedSignature.replace(":", "").toLowerCase(Locale.US);
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        Signature[] signatures = null;

                        try {
                            // API 28 and up: with several signers the current APK signers are
                            // checked, otherwise the signing certificate history, so a match with
                            // any certificate in that history passes.
                            if (Build.VERSION.SDK_INT >= 28) {
                                SigningInfo signingInfo = packageManager
                                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                                        .signingInfo;
                                signatures = signingInfo.hasMultipleSigners() ? signingInfo.getApkContentsSigners()
                                                                              : signingInfo.getSigningCertificateHistory();
                            } else {
                                signatures = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                                        .signatures;
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {

                        }
                        // An unknown package name leaves signatures null, which skips the
                        // comparison and records no finding.
                        if (signatures != null) {
                            // compare each signing certificate's hex digest with the expected value
                            for (Signature sig : signatures) {
                                try {
                                    // The algorithm name comes from EncodedStrings; if it is
                                    // unavailable, that certificate counts as not matching.
                                    MessageDigest md = MessageDigest.getInstance(EncodedStrings.buildText(1581, 7, 35));
                                    byte[] digest = md.digest(sig.toByteArray());
                                    StringBuilder builder = new StringBuilder(digest.length * 2);
                                    for (byte b : digest) {
                                        // Each digest byte is formatted with a pattern from
                                        // EncodedStrings and appended.
                                        builder.append(String.format(EncodedStrings.packInts(428, 4, 16), b));
                                    }
                                    if (expectedSignature.equals(builder.toString())) {

                                        signatureMatched = true;
                                        break;
                                    }
                                } catch (NoSuchAlgorithmException ignored) {

                                }
                            }

                            if (!signatureMatched) {
                                // Reported immediately; the finding itself is added after the
                                // checks.
                                SecurityChecks.report("03");
                                signatureInvalid = true;
                            }

                        }
                    }
                }
            }

        }

        if (signatureInvalid) {
            results.add(new Finding(KEY_SIGNATURE, EncodedStrings.mixInts(41, 43, 64), Finding.Severity.HIGH));
        }

        if (SecurityChecks.isDebuggable()) {
            results.add(new Finding(KEY_DEBUG, EncodedStrings.mixInts(84, 41, 62), Finding.Severity.HIGH));
        }
        if (SecurityChecks.isEmulator(context)) {
            // isEmulator is evaluated again here; this is the only check with MEDIUM severity.
            results.add(new Finding(KEY_EMULATOR, EncodedStrings.mixInts(125, 34, 61), Finding.Severity.MEDIUM));
        }

        this.results = results;

    }

    public static SecurityScanner create(final Context context, final ProtocolSettings settings) {
        // Scans with the application context rather than the caller's context.
        final Context applicationContext = context.getApplicationContext();
        return new SecurityScanner(applicationContext, settings);
    }

}
