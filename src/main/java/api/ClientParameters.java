package api;

/**
 * Client parameters handed to initialize; the service keeps them with the session and the device
 * data collection.
 */
public interface ClientParameters {
}
