/*
 * Keeps an ordered list of chain entries, each holding one or more sources (a PKCS#12 loader, an
 * item list, a byte value, a key container, a config or a reader), filled by load through
 * CertUtil.parseBundle or by addEntry. select records what is active, and current, currentKey,
 * currentName and hasPrimaryKey read through that choice, falling back to the first entry when
 * selectedIndex is out of range. With a single entry, select changes the chosen certificate inside
 * that entry instead of selectedIndex; with several, it picks a position. listKeys flattens the
 * entries' certificates into one vector.
 */
package app.text;

import java.util.Vector;

/*************************************************************************
 * Holds a list of chain entries loaded from a bundle and exposes
 * helpers for selecting the active entry by alias and retrieving the
 * current entry, its key and its container.
 */
public class CertChain
{
    /**
     * Entries in the order they were added; every element is cast to ChainEntry when read.
     */
    public Vector entries;
    /**
     * Position chosen by select when there are two or more entries; -1 means none, so current
     * falls back to entry 0.
     */
    public int selectedIndex;
    /**
     * Text form of the loaded bundle, set by load only when the parser raises its flag.
     */
    public String contents;
    /**
     * Buffer handed to CertUtil.parseBundle on each load.
     */
    public ByteSink buffer;
    /**
     * Index the parser reported through its out parameter on the last load; -1 until load runs.
     */
    public int lastIndex;

    public CertChain()
    {
        entries = new Vector();
        boolean strictMode = Flags.strictMode;
        contents = "";
        buffer = new ByteSink();
        // Starting at -1 makes current return the first entry until select picks another.
        selectedIndex = -1;
        lastIndex = -1;
    }

    /**
     * True only when a current entry exists and carries a PKCS#12 loader; the loader's key entry
     * itself is not checked.
     */
    public boolean hasPrimaryKey()
    {
        return this.current() != null && this.current().pkcs12 != null;
    }

    /**
     * Checks the current entry's sources in a fixed order: the PKCS#12 key entry, the item list's
     * first value, the config's key handler, the reader's certificate, and only then the entry's
     * own byte value; null for an empty chain.
     */
    public ByteValue currentKey()
    {
        ChainEntry xmlChainEntry = this.current();
        if(xmlChainEntry == null) return null;
        if(xmlChainEntry.pkcs12 != null) return xmlChainEntry.pkcs12.keyEntry;
        if(xmlChainEntry.itemList != null) return xmlChainEntry.itemList.first;
        if(xmlChainEntry.config != null) return xmlChainEntry.config.keyHandler;
        if(xmlChainEntry.reader != null) return xmlChainEntry.reader.certificate;
        return xmlChainEntry.byteValue;
    }

    public void select(String alias)
    {
        // The selection is reset first, so a null, empty or "*" alias leaves current pointing at
        // the first entry.
        this.selectedIndex = -1;
        if(alias != null && alias.length() != 0 && !alias.equals("*"))
        {
            // With no entries nothing can match and selectedIndex stays -1.
            if(this.entries.size() == 0) return;
            // A single entry keeps selectedIndex at -1; instead the matching certificate inside
            // that entry becomes its active value.
            if(this.entries.size() == 1)
            {
                int position;
                if(((ChainEntry)this.entries.get(0)).pkcs12 != null)
                {
                    Pkcs12Loader loader = ((ChainEntry)this.entries.get(0)).pkcs12;
                    // A negative position means no certificate matched the alias, which raises a
                    // CodedException with code 271.
                    position = CertUtil.findCertificateIndex(loader.certificates, alias);
                    if(position < 0) throw new CodedException(271, IntJoiner2.combineInts(17384, 54, 47));
                    // Replaces the loader's key entry so later currentKey calls return the matched
                    // certificate.
                    loader.keyEntry = new ByteValue((CertificateEntry)loader.certificates.get(position));
                    // Key text is parsed into the loader's validationError container only when the
                    // alias stored at the matched position is non-empty.
                    if(!Codec.isNullOrEmpty((String)loader.aliases.get(position))) CertUtil.parseKeyText(loader.validationError, loader.getAttribute((String)loader.aliases.get(position)));
                }

                if(((ChainEntry)this.entries.get(0)).itemList != null)
                {
                    ItemList list = ((ChainEntry)this.entries.get(0)).itemList;
                    position = CertUtil.findCertificateIndex(list.items, alias);
                    if(position < 0) throw new CodedException(271, IntJoiner2.combineInts(17438, 54, 99));
                    list.first = new ByteValue((CertificateEntry)list.items.get(position));
                }

                if(((ChainEntry)this.entries.get(0)).reader != null)
                {
                    Pkcs12Reader reader = ((ChainEntry)this.entries.get(0)).reader;
                    position = CertUtil.findCertificateIndex(reader.bags, alias);
                    // Unlike the loader and item list, a reader with no match is left unchanged
                    // rather than raising an error.
                    if(position >= 0)
                    {
                        reader.certificate = new ByteValue((CertificateEntry)reader.bags.get(position));
                        CertUtil.parseKeyText(reader.keyStore, (String)reader.aliases.get(position));
                    }
                }

            }
            else
            {
                // Builds one slot per source held by each entry, in the order checked here; a key
                // container contributes a null slot. The alias is matched against this list and
                // the found position becomes selectedIndex.
                Vector slotList = new Vector();
                for(int i = 0; i < this.entries.size(); i++)
                {
                    ChainEntry entry = (ChainEntry)this.entries.get(i);
                    if(entry.pkcs12 != null)        slotList.add(entry.pkcs12.keyEntry.value);
                    if(entry.itemList != null)      slotList.add(entry.itemList.first.value);
                    if(entry.byteValue != null)     slotList.add(entry.byteValue.value);
                    if(entry.keyContainer != null)  slotList.add(null);
                    if(entry.config != null)        slotList.add(entry.config.keyHandler);
                    if(entry.reader != null)        slotList.add(entry.reader.certificate);
                }
                this.selectedIndex = CertUtil.findCertificateIndex(slotList, alias);
                // No match throws code 271, with selectedIndex already holding the negative
                // result.
                if(this.selectedIndex < 0) throw new CodedException(271, IntJoiner2.combineInts(17492, 54, 69));
            }

        }
        else return;
    }

    /**
     * Wraps the container in a new entry with no other source and appends it, so existing
     * positions are unchanged.
     */
    public void addEntry(KeyContainer p)
    {
        ChainEntry entry = new ChainEntry();
        entry.keyContainer = p;
        this.entries.add(entry);
    }

    /**
     * CertUtil.parseBundle fills this chain and reports through one-element arrays: indexOut
     * becomes lastIndex, and a true flagOut keeps the raw bytes as text in contents and passes
     * that text to CertUtil.readFileBytes.
     */
    public void load(byte[] xdoc, String password)
    {
        int[] indexOut = new int[]{0};
        boolean[] flagOut = new boolean[]{false};
        CertUtil.parseBundle(this, xdoc, password, this.buffer, flagOut, indexOut);
        this.lastIndex = indexOut[0];
        if(flagOut[0]) { this.contents = Codec.toStringTrimNull(xdoc); CertUtil.readFileBytes(this.contents); }
    }

    /**
     * Returns the selected entry when selectedIndex is a valid position, else the first entry, or
     * null for an empty chain; with 3 entries, a selectedIndex of 5 falls back to entry 0.
     */
    public final ChainEntry current()
    {
        if(this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) return (ChainEntry)this.entries.get(this.selectedIndex);
        return this.entries.size() > 0 ? (ChainEntry)this.entries.get(0) : null;
    }

    /**
     * Checks, in order, the current entry's own key container, the PKCS#12 validationError
     * container, the item list's first value's container, the byte value's container, the config's
     * key list and the reader's key store; null if none apply.
     */
    public KeyContainer currentName()
    {
        boolean ne = this.current() != null && this.current().keyContainer != null;
        if(ne) return this.current().keyContainer;
        if(this.hasPrimaryKey()) return this.current().pkcs12.validationError;
        if(this.current() != null && this.current().itemList != null) return this.current().itemList.first.container;
        if(this.current() != null && this.current().byteValue != null) return this.current().byteValue.container;
        if(this.current() != null && this.current().config != null) return this.current().config.keyList;
        if(this.current() != null && this.current().reader != null) return this.current().reader.keyStore;
        return null;

    }

    /**
     * Uses one source per entry: PKCS#12 certificates first, else item list items, else the byte
     * value, the config key handler or the reader bags; an entry with only a key container adds
     * nothing.
     */
    public Vector listKeys()
    {
        Vector vto = new Vector();
        for(int i = 0; i < this.entries.size(); i++)
        {
            ChainEntry entry = (ChainEntry)this.entries.get(i);
            if(entry.pkcs12 != null)
            {
                for(int j = 0; j < entry.pkcs12.certificates.size(); j++)
                {
                    vto.add(new ByteValue((CertificateEntry)entry.pkcs12.certificates.get(j)));
                }
            }
            else if(entry.itemList != null)
            {
                for(int j = 0; j < entry.itemList.items.size(); j++)
                {
                    vto.add(new ByteValue((CertificateEntry)entry.itemList.items.get(j)));
                }
            }
            else
            {
                // Byte value and key handler objects are added as they are, while list
                // certificates are wrapped in new ByteValue objects.
                if(entry.byteValue                   != null) vto.add(entry.byteValue);
                else if(entry.config != null && entry.config.keyHandler != null) vto.add(entry.config.keyHandler);
                else if(entry.reader != null)
                {
                    for(int j = 0; j < entry.reader.bags.size(); j++)
                    {
                        vto.add(new ByteValue((CertificateEntry)entry.reader.bags.get(j)));
                    }
                }
            }
        }
        return vto;
    }
}
