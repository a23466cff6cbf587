/*
 * Receives entries: one method takes code and key/value arrays, the other raw bytes and flags.
 */
package app.text;

public interface EntryWriter
{
	void addEntry(String name, String type, String value, int[] codes, String[] keys, String[] values, String[] extras);

	void addEntryWithFlags(String name, byte[] data, String type, String value, String extra, boolean[] flags);

}
