/*
 * clone also clones the held RecordData, so the copied wrapper does not share its record.
 */
package app.text;

/** Holds a RecordData; CloneableList hands its records out in these. */
public class RecordWrapper implements Cloneable {
    public RecordData data;

    public RecordWrapper() {
        this(new RecordData());
    }

    public RecordWrapper(RecordData data) {
        this.data = data;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new RecordWrapper(data.clone());
    }
}
