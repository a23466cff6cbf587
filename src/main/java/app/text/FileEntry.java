/*
 * Plain data holder for one entry: name, comment, method, mode, sizes, checksum, offset, raw and
 * extra bytes, plus vectors of children and listeners.
 */
package app.text;

import java.util.Vector;

/**
 * Holds the fields of one entry.
 */
public class FileEntry extends BaseCipher
{
  public String name = "";
  public String comment = "";
  public int method = 0;
  public int mode;
  public boolean isDirectory;
  public long compressedSize;
  public long uncompressedSize;
  public long crc;
  public byte[] extra = Platform.EMPTY_BYTES;
  public long offset;
  public byte[] rawData;
  public Vector children = new Vector();
  public Vector listeners = new Vector();
  public byte[] extraCopy = Platform.EMPTY_BYTES;

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Delegates to the superclass clone, made public.
    return super.clone();
  }
}
