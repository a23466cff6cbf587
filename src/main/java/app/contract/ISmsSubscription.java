/*
 * It adds only the number getter to the id inherited from ISubscription.
 */
package app.contract;

/**
 * An SMS subscription and its phone number.
 */
public interface ISmsSubscription extends ISubscription {

    String getNumber();
}
