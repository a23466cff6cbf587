/*
 * Growable byte buffer whose valid bytes are buffer[0, count). Appends grow the array to a quarter
 * beyond what is needed, and resetBuffer or setCapacity bring it back to the configured capacity.
 * Static helpers search and compare raw arrays. Text comes either from Codec.newStringRange or,
 * through decodeString, from the optional charset field.
 */
package app.text;

// ########## CLASS ByteArrayBuilder ##################################
public class ByteArrayBuilder
	{
		/**
		 * Size that resetBuffer restores the array to; growth by ensureCapacity leaves it
		 * unchanged.
		 */
		public int capacity;
	    public byte buffer[];
	    /**
	     * Number of valid bytes at the start of buffer; bytes past it are stale.
	     */
	    public int count;

	    public String charset=null;
	    
	    public ByteArrayBuilder() { this(256); }

	    public ByteArrayBuilder(int initCapacity) {
	    	buffer = new byte[initCapacity];
	    	capacity = initCapacity;
	    }
	    
	    
		/**
		 * Discards the contents, since resetBuffer zeroes count and reallocates when the array
		 * size differs.
		 */
		public void setCapacity(int newCapacity)
		{
			capacity = newCapacity;
			resetBuffer();
		}
		
	   
		/**
		 * Searches buffer[from, to), with to exclusive: last is the first start position where the
		 * pattern no longer fits. Example: to=10 and a pattern of length 3 give last=8, so starts
		 * 0..7 are tried and a match at 7 covers bytes 7..9. An empty pattern, or one longer than
		 * the range, gives -1.
		 */
		public static int indexOf(byte[] buffer, byte[] pattern, int from, int to)
			{
			int last = (to - pattern.length) + 1;
			if (pattern.length == 0 || last < 0)
				{ return(-1); }
			int i, j = 0;
			byte firstChar = pattern[j];
			while (from < last)
				{
				if (buffer[from] == firstChar)
					{
					boolean found = true;
					for (i = 1; i < pattern.length; ++i)
						if (buffer[from + i] != pattern[i])
							{ found = false; break; }
					if (found) { return(from); }
					}
				++from;
				}
			return(-1);
			}
		
		/**
		 * Null on either side counts as unequal, even when both are null.
		 */
		public static boolean contentEquals(byte[] a, byte b[])
			{
				if((a==null)||(b==null)) return false;
			if (a.length != b.length) return false;
			for (int i = 0; i < a.length; ++i)
				if (a[i] != b[i])
					return false;
			return true;
			}
		

	    public void resetBuffer()
			{
			count = 0;
			// The array is reallocated only when its size differs from capacity, so an unchanged
			// buffer is reused.
			if (buffer.length != capacity)
				buffer = new byte[capacity];
			}

	    public String toString()	{
			return Codec.newStringRange(buffer, 0, count);
			}
		
		/**
		 * On an empty builder the bytes go through replace, overwriting the start of the buffer
		 * instead of appending.
		 */
		public ByteArrayBuilder append(byte[] newBS) {
			if(count==0) return replace(newBS); else return appendBytes(newBS);
		}	    
		
		public ByteArrayBuilder append(byte[] newBS, int pos, int numBytes) {
			if(count==0) return replace(newBS, pos, numBytes); else return appendRange(newBS,pos,numBytes);
		}
		
		public ByteArrayBuilder appendBytes(byte[] newBS) {
			return appendRange(newBS,0,newBS.length);
		}			


	    public ByteArrayBuilder appendInt(int v)	{
	    	return appendBytes(Codec.intToMinimalBytes(v));
			}
	    
	    /**
	     * A null array is ignored and leaves the builder unchanged.
	     */
	    public ByteArrayBuilder appendRange(byte[] newBS, int pos, int numBytes) {
	    	if (newBS != null) {
	    		
				int newcount = numBytes;
				ensureCapacity(newcount);
				System.arraycopy(newBS, pos, buffer, count, newcount);
				count += newcount;
			}
			return this;


	    }		
		
		
		
		/**
		 * Copies in place only when the buffer is strictly larger than numBytes; otherwise the
		 * buffer becomes Codec.copyRange's result, so its size may change. count becomes numBytes,
		 * dropping earlier contents.
		 */
		public ByteArrayBuilder replace(byte[] newBS, int pos, int numBytes) {
			if (buffer.length > numBytes) {
				System.arraycopy(newBS,pos,buffer,0,numBytes);
			}
			else buffer = Codec.copyRange(newBS, pos, numBytes);
			count = numBytes;
			return this;
		}

		public ByteArrayBuilder replace(byte[] newBS) {
			return replace(newBS,0,newBS.length);
		}			
		
	    public void clear() { count = 0; }

	    /**
	     * requestedCapacity is the number of extra bytes needed beyond count. Growth allocates the
	     * needed size plus a quarter: count 100 and a request of 20 need 120 and allocate 150.
	     */
	    public final void ensureCapacity(int requestedCapacity) {
	    	int newcount = requestedCapacity + count;
	    	if (buffer.length < newcount) {
		    	try { 
					byte[] newbuffer = new byte[newcount + newcount / 4];
					System.arraycopy(buffer, 0, newbuffer, 0, count);
					buffer = newbuffer;
			    }
				catch(OutOfMemoryError oom) { throw new CodedException(ChallengeHelper.xorDecode("", 0, 30, 37)); }
			}    
	    }

	    public byte[] toByteArray() {
	    	byte[] bs = new byte[count];
	    	System.arraycopy(buffer, 0, bs, 0, count);
	    	return bs;
	    }

	    /**
	     * end is exclusive; neither bound is checked against count.
	     */
	    public byte[] copyRange(int start, int end) {
	    	byte[] bs = new byte[end-start];
	    	System.arraycopy(buffer, start, bs, 0, end-start);
	    	return bs;
	    }
	    
	    public byte[] copyFrom(int start) {
	    	return copyRange(start,count);
	    }	    

	    /**
	     * Invalid or empty ranges are ignored silently; otherwise the tail after end shifts left
	     * over the gap.
	     */
	    public ByteArrayBuilder deleteRange(int start, int end) {
	    	if (start >= 0 && start < end && end <= count) {
		    	System.arraycopy(buffer, end, buffer, start, count-end);
		    	count = count-(end-start);
	    	} 
	    	return this;
	    }

	    /**
	     * The index is not checked against count, so reads past it return stale bytes.
	     */
	    public byte byteAt(int idx) {
	    	return buffer[idx];
	    }

	    public String decodeString() {
	    	return Codec.decodeWithCharsetOrDefault(buffer, 0, count, charset);
	    }

	    public ByteArrayBuilder appendByte(byte b) {
	    	ensureCapacity(1);
	    	buffer[count++] = b;
	    	return this;
	    }
		


	}
