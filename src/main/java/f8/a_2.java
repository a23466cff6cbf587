/*
 * A subclass of InvalidInputException that adds nothing and passes its message straight to the
 * parent.
 */
package f8;

import errors.InvalidInputException;

/** The invalid-input error as the transaction throws it (doChallenge's timeout check). */
public class a_2 extends InvalidInputException {
    public a_2(String message) {
        super(message);
    }
}
