/*
 * onSecurityEvent pairs one of three risk levels with one of seven detected conditions, and both
 * enums are nested inside the interface.
 */
package api;

/**
 * Receives the security events the service raises (security scan results, transaction checks).
 */
public interface SecurityEventListener {
    enum RiskLevel { LOW, MEDIUM, HIGH }

    enum EventType { ROOT, TAMPERED, INSTALLED_FROM_UNTRUSTED_STORE, HOOK, EMULATOR, DEBUGGING, DEBUG_ENABLED }

    void onSecurityEvent(RiskLevel level, EventType type);
}
