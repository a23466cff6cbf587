/*
 * Adds a final severity to a Warning; id and message go unchanged to the Warning constructor, and
 * the severity is stored as given.
 */
package security;

import api.Warning;

/**
 * A security scan result: a warning with its severity.
 */
public class Finding extends Warning {
    public enum Severity { HIGH, MEDIUM, LOW }

    public final Severity severity;

    public Finding(String id, String message, Severity severity) {
        super(id, message);
        this.severity = severity;
    }
}
