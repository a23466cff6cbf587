/*
 * Interface for checksums that are fed byte ranges through update and read as a long by getValue.
 */
package app.text;

public interface Checksum
{
	
public long getValue();

public void update(byte[] buffer, int start, int end);

}
