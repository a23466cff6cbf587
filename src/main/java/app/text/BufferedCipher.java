package app.text;

import lombok.SneakyThrows;

/**
 * This class represents a block cipher which internally buffers input data
 * before encrypting or decrypting it.
 */
public class BufferedCipher extends StreamWriter
{
  // Variables
  //-------------------------------------------------------------------------

  /**
   * The block cipher which performs these operations.
   */
  public BaseCipher2 spec;

  /**
   * The key used to initialize the block cipher.
   */
  public byte[] key;

  /**
   * The initialization vector used by the block cipher.
   */
  public byte[] iv;

  /**
   * The buffer used to store input data until a full block has been read.
   */
  public byte[] buffer;

  /**
   * The current position in the buffer.
   */
  public int bufferPos;

  /** The engine that performs processing. */
public Transformer engine;

  // Constructors
  //-------------------------------------------------------------------------

  /**
   * Constructs a new block cipher which internally buffers data, using the
   * {@link BaseCipher2} object provided, the key provided, and an
   * initialization vector consisting of 16 <code>0</code> bytes.
   * @param spec The {@link BaseCipher2} object to use for encryption.
   * @param key The key array to use.
   */
  public BufferedCipher(BaseCipher2 spec, byte[] key)
  {
    // Initialize this instance
	  byte[] iv = new byte[16];
    outputBits = spec.blockBits / 2;
    this.spec = spec;
    spec.mode = 1;
    spec.padding = 3;
    this.key = key;
    this.iv = iv;
    this.buffer = new byte[spec.blockBits / 8];
    reset();
  }

  // Methods
  //-------------------------------------------------------------------------

  @Override
  @SneakyThrows
public void update(byte[] bytes, int offset, int length)
  {
    // Determine how much data is available in the buffer
    int bufferSize = buffer.length;
    int bufferLength = bufferSize - bufferPos;

    // If there is enough data to fill up the buffer
    if (length > bufferLength)
    {
      // Copy data to the buffer
      System.arraycopy(bytes, offset, buffer, bufferPos, bufferLength);

      // Process the data in the buffer
      try {
    	  engine.transform(buffer, 0, bufferSize, buffer, 0);
      }
      catch (Exception e) {
        throw new CodecException(e.toString());
      }
      this.bufferPos = 0;

      // Update the offset and length variables
      length -= bufferLength;
      offset += bufferLength;

      // While there is more data to process
      while (length > bufferSize)
      {
        // Process a full block of data
        try {
        	engine.transform(bytes, offset, bufferSize, buffer, 0);
        }
        catch (Exception e) {
          throw new CodecException(e.toString());
        }
        length -= bufferSize;
        offset += bufferSize;
      }
    }

    // Copy the remaining data to the buffer
    System.arraycopy(bytes, offset, this.buffer, bufferPos, length);
    this.bufferPos += length;
  }

  @Override
  @SneakyThrows
public byte[] digest()
  {
    // Process the last block of data
	 byte[] b;
    try {
      b = engine.doFinal(buffer, 0, bufferPos);
    }
    catch (Exception e) {
      throw new CodecException(e.toString());
    }

    // If the block was exactly as long as the buffer
    if (bufferPos == spec.blockBits / 8) {
		// Copy all of the data to a new array
		byte[] b2 = new byte[spec.blockBits / 8];
		System.arraycopy(b, 0, b2, 0, b2.length);
		b = b2;
	}

    // Reset this object and return the calculated value
    reset();
    return b;
  }

  /**
   * Writes the specified byte to the buffer.
   * @param b The byte to write.
   * @throws CodecException If the full buffer cannot be processed.
   */
  public void writeByte(byte b) throws CodecException
  {
    // If the buffer is full, process it
    if (this.bufferPos == buffer.length)
    {
      try {
        engine.transform(this.buffer, 0, buffer.length, buffer, 0);
      }
      catch (Exception e) {
        throw new CodecException(e.toString());
      }
      this.bufferPos = 0;
    }

    // Write the value to the buffer
    buffer[bufferPos++] = b;
  }

  @Override
public void reset()
  {
    // Reset the buffer
    bufferPos = 0;
    for (int la = 0; la < buffer.length; la++)
      buffer[la] = 0;

    // Create this object's Transformer if necessary
    if (engine == null || engine.isFinished())
      engine = spec.createEncryptor(key, iv);
  }
}
