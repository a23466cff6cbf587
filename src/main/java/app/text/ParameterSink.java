package app.text;

/**
 * Callback that receives parsed records through one of two
 * {@link #accept} overloads.
 */
public interface ParameterSink extends ConnectionListener {

    void accept(String locationId, String property, String displayName, String label, String elementId,
            String region, String operator, String score, String mode, boolean[] attributes);

    void accept(String locationId, String property, String label, boolean flag, boolean[] attributes);

}
