/*
 * It is an immutable pair whose fields are public and final; only id also has a getter.
 */
package api;

/**
 * One warning of the security scan, listed by the service's getWarnings.
 */
public class Warning {
    public final String id;
    public final String message;

    public Warning(String id, String message) {
        this.id = id;
        this.message = message;
    }

    public String getId() {
        return id;
    }
}
