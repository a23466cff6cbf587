/*
 * Input stream over one file or a numbered series of files. A run of '?' in the path template is
 * replaced by the zero-padded sequence number, and a drained file leads to opening the next
 * number. The series ends when a later file cannot be opened: the stream becomes null and reads
 * return -1.
 */
package app.text;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

//########## CLASS RotatingFileInputStream ############################	
public class RotatingFileInputStream
	extends InputStream
{
public String pathTemplate;
public InputStream stream;
/**
 * True while the template contains '?' and files keep opening; turned off when a later file fails
 * to open.
 */
public boolean sequenced = false;
/**
 * Next number to substitute; stays 0 for a plain path.
 */
public int sequence = 0;

/*
 * -----------------------------------------------------------------------------
 * CONSTRUCTION
 */

public RotatingFileInputStream(String pathTemplate) {
	this.pathTemplate = pathTemplate;
	openFile(this.pathTemplate);
}


/*
 * -----------------------------------------------------------------------------
 * IMPLEMENT: InputStream
 */

public int available()
	throws IOException
{
	// In sequenced mode a drained file triggers opening the next one before the count is reported.
	if (sequenced) {
		if (stream.available() == 0) {
			openFile(pathTemplate);
		}
	}
	return ((stream == null) ? 0 : stream.available());
}


public void close()
	throws IOException
{
	if (stream != null) {
		stream.close();
	}
}


public void mark(int readLimit) {
	stream.mark(readLimit);
}


public boolean markSupported() {
	return stream.markSupported();
}


public int read()
	throws IOException
{
	if (sequenced) {
		if (available() == 0) {
			openFile(pathTemplate);
		}
	}
	// A null stream, left after a failed rollover, reads as end of data.
	return ((stream == null) ? -1 : stream.read());
}


public int read(byte[] bytes)
	throws IOException
{
	return read(bytes, 0, bytes.length);
}


public int read(byte[] bytes, int offset, int length)
	throws IOException
{
	if (bytes == null) {
		throw new NullPointerException();
	}
	else if ((offset < 0) || (offset > bytes.length) || (length < 0) || ((offset + length) > bytes.length)
			|| ((offset + length) < 0)) {
		throw new IndexOutOfBoundsException();
	}
	else if (length == 0) {
		return 0;
	}
	// read first byte.
	int c = read();
	// End of data before any byte gives -1, as the InputStream contract requires.
	if (c == -1) {
		return -1;
	}
	bytes[offset] = (byte)c;

	int i = 1;
	// fill read buffer...
	try {
		for (; i < length; i++) {
			c = read();
			if (c == -1) {
				break;
			}
			bytes[offset + i] = (byte)c;
		}
	}
	catch (IOException ee) {
	}
	// An IOException after the first byte is swallowed, and the count read so far is returned.
	return i;
}


public void reset()
	throws IOException
{
	stream.reset();
}


public long skip(long skip)
	throws IOException
{
	return stream.skip(skip);
}


/*
 * -----------------------------------------------------------------------------
 * OPERATIONS
 */

public final void openFile(String path) {
	// The previous file is closed first; a failure there is reported as code 304 naming the new
	// path.
	try {
		if (stream != null) {
			stream.close();
		}
	}
	catch (IOException e1) {
		throw new CodedException(304, u13ab.ඣ(1448, 20, 97) + path + "\".");
	}
	// increment sequence
	if (path.indexOf("?") > 0) {
		sequenced = true;
		int start = path.indexOf("?");
		int c = 0;
		for (int i = start; i < path.length(); i++) {
			if (path.charAt(i) == '?') {
				c++;
			}
			else {
				break;
			}
		}
		String number = StringBuilderUtil.newBuilder("").append(sequence).toString();
		while (c > number.length()) {
			number = StringBuilderUtil.concat("0", number);
		}
		path = path.substring(0, start) + number + path.substring(start + c);
		sequence++;
	}
	boolean fileExists = new File(path).exists();
	// the first file must exist: sequence is 0 for a plain path, 1 for a numbered one's first file
	if (sequence <= 1 && !fileExists) {
		throw new CodedException(4, u13ab.ඣ(1468, 6, 96) + path + u13ab.ඣ(1474, 17, 22));
	}
	try {
		stream = new BufferedInputStream(new FileInputStream(path));
	}
	catch (IOException e) {
		// For a file after the first, the failure ends the series: the number is taken back, the
		// stream is set to null and sequencing is turned off.
		if (sequence > 0) {
			sequence--;
			stream = null;
			sequenced = false;
		}
		else {
			throw new CodedException(4, u13ab.ඣ(1491, 18, 51) + path + u13ab.ඣ(1509, 14, 101));
		}
	}
	return;
}

}
