/*
 * Holds an int array of 16 slots, its capacity of 16, and a count of zero.
 */
package app.text;

public class IntList {

    public int[] elements;
    public int capacity;
    public int size;

    public IntList() {
        elements = new int[16];
        capacity = 16;
        size = 0;
    }
}
