package app.text;

import nts.*;

public class CipherChain extends BerReader {
    /** First element of the sequence; its value is written as integer bytes. */
    public Dispatcher first = new Dispatcher();

    /** Second element of the sequence, read without a tag check. */
    public BerReader second = new BerReader();
    
    public CipherChain()
    {
        expectedTag = 48;
        second.checkTag = false;
    }

    @Override
    public void writeTo(DerParser der)
    {
        DerParser o = new DerParser();
        o.writeIntegerBytes(first.content);        
        second.writeTo(o);
        o.setSequenceTag();
        
        der.writeEncoded(o.toEncoded());
    }
    
    
    @Override
    public int readContent(byte [] data, int pos)
    {
        pos = first.decode(data, pos);
        if (!first.done) return pos;
        
        pos = second.decode(data, pos);
        if (!second.done) return pos;
        
        second.setExpectedTag();

        return readEndOfContents(data, pos);
    }
    
}
