/*
 * A stateful BigInteger counter in which each next call returns the current value and then moves
 * it on by step.
 */
package nts;

import java.math.BigInteger;

/**
 * The values start, start + step, ... up to end; next gives null past end.
 */
public class PrimeSequence {
    public BigInteger current;
    public BigInteger end;
    public BigInteger step;

    public PrimeSequence(BigInteger start, BigInteger end, BigInteger step) {
        this.current = start;
        this.end = end;
        this.step = step;
    }

    public BigInteger next() {
        // The end is inclusive: with start 3, end 9 and step 2, calls return 3, 5, 7, 9 and then
        // null.
        if (current.compareTo(end) > 0) {
            return null;
        }
        BigInteger value = current;
        current = current.add(step);
        return value;
    }
}
