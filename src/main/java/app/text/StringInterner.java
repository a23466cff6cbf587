/*
 * Interns substrings of a StringBuilder, allocating a String only when no equal one is already
 * stored. It hashes the range and walks the chain of a power-of-two bucket array. On a
 * character-by-character match it returns the stored String; otherwise it stores and returns a new
 * substring. The seed comes from the clock, so bucket placement differs between runs.
 */
package app.text;

public class StringInterner {
    public InternEntry[] buckets;
    public int size, mask, seed;

    public StringInterner() {
        mask = 31;
        buckets = new InternEntry[mask + 1];
        seed = (int) System.currentTimeMillis();
    }

    public String intern(StringBuilder builder, int start, int end) {
        String value;
        int length = end - start;
        int hash = 0;
        // An empty range returns the empty string directly and is never stored.
        if (length > 0) {
            hash = seed + length;
            hash += builder.charAt(start) ^ (hash << 7);
            for (int i = start + 1; i < end; i++) {
                hash += builder.charAt(i) ^ (hash << 7);
            }
            // These shifts mix high bits into the low bits that hash & mask picks the bucket from.
            // Masking with the non-negative mask keeps the index in range even for a negative
            // hash.
            hash -= hash >> 17;
            hash -= hash >> 11;
            hash -= hash >> 5;
            for (InternEntry entry = buckets[hash & mask]; entry != null; entry = entry.next) {
                if (entry.hash == hash) {
                    value = entry.text;
                    boolean match = length == value.length();
                    if (match) {
                        boolean same = true;
                        for (int i = 0; same && (i < length); i++) {
                            if (value.charAt(i) == builder.charAt(start + i)) {
                                same = true;
                            } else {
                                same = false;
                            }
                        }
                        match = same;
                    }
                    if (match) {
                        return entry.text;
                    }
                }
            }
        } else {
            return "";
        }
        String interned = builder.substring(start, end);
        int bucket = hash & mask;
        InternEntry newEntry = new InternEntry(interned, hash, buckets[bucket]);
        buckets[bucket] = newEntry;
        size += 1;
        // Grow once the count before this insertion had reached the mask.
        if (size == mask + 1) {
            // For example, with mask 31 and 32 buckets, the 32nd entry sets newMask to 63 and
            // moves every entry to bucket hash & 63. Chains are rebuilt by pushing at the head, so
            // their order reverses.
            int newMask = (mask << 1) | 1;
            InternEntry[] newBuckets = new InternEntry[newMask + 1];
            for (int i = 0; i < buckets.length; i++) {
                InternEntry entry = buckets[i];
                while (entry != null) {
                    int index = entry.hash & newMask;
                    InternEntry next = entry.next;
                    entry.next = newBuckets[index];
                    newBuckets[index] = entry;
                    entry = next;
                }
            }
            buckets = newBuckets;
            mask = newMask;
        }
        return interned;
    }

    public class InternEntry {
        public String text;
        public int hash;
        public InternEntry next;

        public InternEntry(String value, int hash, InternEntry next) {
            this.text = value;
            this.hash = hash;
            this.next = next;
        }
    }
}
