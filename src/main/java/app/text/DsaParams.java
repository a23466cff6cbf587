/*
 * Expects tag 48 and reads its three fields through the three Dispatchers in order. readContent
 * returns the position reached as soon as a field is incomplete, and reads end-of-contents only
 * after all three finish.
 */
package app.text;

/**
 * DSA domain parameters: SEQUENCE { p INTEGER, q INTEGER, g INTEGER }.
 */
public class DsaParams extends BerReader {
    public Dispatcher firstStage = new Dispatcher();
    public Dispatcher secondStage = new Dispatcher();
    public Dispatcher thirdStage = new Dispatcher();

    public DsaParams() {
        expectedTag = 48;
    }

    @Override
    public int readContent(byte[] data, int pos) {
        for (BerReader field : new BerReader[] {firstStage, secondStage, thirdStage}) {
            pos = field.decode(data, pos);
            if (!field.done) {
                return pos;
            }
        }
        return readEndOfContents(data, pos);
    }
}
