/*
 * It is the shared root of the email and SMS subscription interfaces, each of which adds one
 * getter.
 */
package app.contract;

/**
 * A push, email or SMS subscription, known by its id.
 */
public interface ISubscription {

    String getId();
}
