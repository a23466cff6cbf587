package c8;

import api.Transaction;

/** The transaction as ChallengeHandler implements it. */
public interface l_2 extends Transaction {
}
