/*
 * Clears a wrapper's record in place by resetting its state and then its buffer.
 */
package app.text;

public class StateResetter extends RecordWrapper {
    public StateResetter() {
    }

    public static void resetState(RecordWrapper wrapper) {
        RecordData record = wrapper.data;
        record.state.reset();
        record.buffer.reset();
    }
}
