/*
 * It adds only the email getter to the id inherited from ISubscription.
 */
package app.contract;

/**
 * An email subscription and its address.
 */
public interface IEmailSubscription extends ISubscription {

    String getEmail();
}
