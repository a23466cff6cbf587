/*
 * Lists optional libraries and checks each at run time by looking up one marker class. Nothing is
 * cached, so every isAvailable call repeats the lookup.
 */
package app.util;

/**
 * Optional payment libraries an app may bundle with the SDK; each is present when its class loads.
 */
public enum PaymentLibrary {

    GOOGLE_PLAY_SERVICES_WALLET("Google Play Services Wallet", "com.google.android.gms.wallet.Wallet"),
    GOOGLE_PLAY_SERVICES_BASE("Google Play Services Base", "com.google.android.gms.common.GoogleApiAvailability"),
    ALIPAY("Alipay", "com.alipay.sdk.app.PayTask"),
    CARD_IO("card.io", "io.card.payment.CardIOActivity"),
    IOVATION("Iovation", "com.iovation.mobile.android.FraudForceManager"),
    THREEDS_IPWORKS("3-D Secure SDK", "com.nsoftware.ipworks3ds.sdk.ThreeDS2Service"),
    KLARNA("Klarna", "com.klarna.mobile.sdk.api.payments.KlarnaPaymentView");

    /**
     * A display label. getName returns this text, not the constant's name() from Enum.
     */
    private final String name;

    /**
     * Fully qualified name of the class whose presence counts as the library being bundled.
     */
    private final String className;

    PaymentLibrary(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        try {
            // Passing false only checks that the class can be found; its static initializer does
            // not run. The lookup uses this enum's class loader.
            Class.forName(className, false, PaymentLibrary.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
