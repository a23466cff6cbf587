package app.text;

public class HuffmanCoder {
	/** Limit passed to ctor */
	public byte maxLength;

	// bit-reversed value of each nibble
	public static byte[] nibbleReverse = new byte[16];

	public BitBuffer2 output = null;

	public short[] frequencies;
	public short[] codes;
	public byte[] codeLengths;

	public HuffmanCoder(int nSymbols,int maxLimit) {
		maxLength = (byte)maxLimit;
		this.frequencies = new short[nSymbols];
		// Number of codes is the same number as symbols
		this.codes = new short[nSymbols];
		// and the Lengths matching those codes
		this.codeLengths = new byte[nSymbols];
		for(int i=0;i<nSymbols;i++) {
			this.frequencies[i] = this.codes[i] = this.codeLengths[i] = 0;
		}
	}

	static {
		nibbleReverse[0]=0;
		nibbleReverse[1]=8;
		nibbleReverse[2]=4;
		nibbleReverse[3]=12;
		// The table is filled from its first four entries. Setting bit 2, 3 or both of the index
		// adds 2, 1 or 3 to the reversed value, so index 5 gives 8+2=10, which is 1010.
		for(int i=0;i<4;i++) {
			nibbleReverse[i+4]=(byte)((nibbleReverse[i]+2)&15);
			nibbleReverse[i+8]=(byte)((nibbleReverse[i]+1)&15);
			nibbleReverse[i+12]=(byte)((nibbleReverse[i]+3)&15);
		}
	}

	// reverses the bit order of a 16 bit code, a nibble at a time
	public static short reverseBits(int code) {
		// The last term masks only the top nibble, and code>>12 is below 16 only when code fits in
		// 16 bits and is not negative.
		return (short)(nibbleReverse[code&15]<<12 | nibbleReverse[(code>>4)&15]<<8 | 
			nibbleReverse[(code>>8)&15]<<4 | nibbleReverse[code>>12]&15);
	}

	public final TreeNode buildTree(short[] frequencies) {
		// Create tree nodes
		NodeHeap nodes = new NodeHeap(frequencies, frequencies.length);

		// While we have at least 2 tree nodes,
		// --combine the two nodes with lowest freq into a new node
		TreeNode t1, t2;
		while (nodes.size > 1) {
			// Get first 2 elements on queue, remove them
			t1 = nodes.pop();
			t2 = nodes.pop();

			// create new node with children
			TreeNode newNode = new TreeNode(t1, t2);

			// put new node on the queue
			int size = nodes.size;
			// The heap never grows; two pops followed by one push always leaves room, and this
			// check guards that.
			if (size == nodes.heap.length)
				throw new CodecException(199,LiteralTable.formatTriple16(54,14,23));
			nodes.size = ++size;
			// sift the new node up to its place in the heap
			int pos, parent;
			// The merged node is sifted up by its weight, so equal weights stop at the first
			// parent that is not heavier.
			for (pos = size - 1; pos > 0; pos = parent) {
				parent = (pos - 1) / 2;
				TreeNode up = nodes.heap[parent];
				if (up.weight <= newNode.weight)
					break;
				nodes.heap[pos] = up;
			}
			nodes.heap[pos] = newNode;
		}
		return nodes.pop();
	}

	/**
	Given the frequency table, build code lengths 
	first fill code length table, then assign codes.
	*/
	public void buildCodeLengths() {
		try {
			TreeNode tree = buildTree(frequencies);
			// get path to each leaf in tree; fill in codeLengths array
			// to each index i in the original tree array frequency etc
			tree.fillDepths(codeLengths, 0);
			// number of codes at each length, limited to maxLength
			short[] newCodeLengths = limitLengths(codeLengths);
			// canonical codes from the lengths
			assignCodes(codeLengths, newCodeLengths);
		} catch(CodecException ex) {
			// Code 132 is the only error that gets the fallback below; every other error is
			// rethrown.
			if(ex.code!=132)
				throw ex;
			int j = 0;
			// no tree: give the first used symbol (or symbol 0) a 1 bit code
			while(j<frequencies.length && frequencies[j]==0) {
				j++;
			}
			// When every frequency is zero, symbol 0 receives the single 1 bit code.
			if(j!=frequencies.length) {
				codeLengths[j] = (byte)1;
			} else {
				codeLengths[0] = (byte)1;
			}
		}
	}

	public void emit(int sym) {
		output.writeBits(codes[sym], codeLengths[sym]);
	}

	public final void assignCodes(byte[] codeLengths, short[] nSymbols) {
		// get the first code at each depth
		int codes[] = new int[maxLength + 1];
		int code = 0;
		nSymbols[0] = 0;
		// this loop puts the first code of each length in codes[length]
		for (int i = 1; i <= maxLength; i++) {
			codes[i] = code;
			// each code of length i takes 2^(16-i) of the code space
			code += nSymbols[i] << (16 - i);
		}
		// the lengths must fill the code space exactly
		if (code != 65536)
			throw new CodecException(199,LiteralTable.formatTriple16(108,19,23));
		// set all symbol codes
		for (int i = 0; i < codeLengths.length; i++) {
			// skip zero codes
			if (codeLengths[i] == 0)
				continue;
			// get first code of a size and increment it
			this.codes[i] = reverseBits(codes[codeLengths[i]]);
			// Codes are assigned in index order within each length and stored bit reversed, so
			// they are written least significant bit first.
			codes[codeLengths[i]] += 1 << (16 - codeLengths[i]);
		}
	}

	public final short[] limitLengths(byte[] codeLengths) {
		boolean needsFixing = false;
		// counts of the lengths that were above maxLength
		byte[] lengthLessOnes = new byte[maxLength + 100];
		for (int i = 0; i < maxLength+100; i++)
			lengthLessOnes[i] = 0;
		// number of codes at each length
		short nSymbols[] = new short[maxLength+1];
		// zero counters
		for (int i = 0; i <= maxLength; i++)
			nSymbols[i] = 0;

		// count the lengths, clamping the ones above maxLength
		for (int i = 0; i < codeLengths.length; i++) {
			// lengths above max are wrong
			if (codeLengths[i] > maxLength) {
				// remember the original length
				lengthLessOnes[codeLengths[i]]++;
				// set the length to max
				codeLengths[i] = maxLength;
				needsFixing = true;
			}
			++nSymbols[codeLengths[i]];
		}
		// if none need moving move on
		if (!needsFixing)
			return nSymbols;
		// Sum up the overflow of the clamped codes, from the longest length up
		int lessCount = 0, current = 0;
		// Clamped lengths are counted from the longest down. Each step halves the carried count,
		// which must be even, and adds the symbols found at that length.
		for (int i = maxLength+100 - 1; i >= maxLength + 1; --i) {
			// Make sure the count is even
			if (lessCount % 2 != 0) {
				throw new CodecException(199,LiteralTable.formatTriple16(92,16,91));
			}

			// half the left over and save the count
			lessCount /= 2;
			current += lessCount + (lengthLessOnes[i]);
			lessCount += lengthLessOnes[i];
		}

		// Move codes one length longer until the overflow is paid off
		int level = maxLength;
		while (true) {
			--level;
			if (nSymbols[level] == 0)
				continue;
			int next;
			while (true) {
				--nSymbols[level];
				next = level + 1;
				++nSymbols[next];
				// Moving one code from level to level+1 frees 2^(maxLength-level) units, measured
				// in maxLength-sized slots.
				current -= 1 << (maxLength - level);
				if (current <= 0 || next >= maxLength)
					break;
				level = next;
			}
			if (current <= 0)
				break;
			// start again just below the longest length
			level = next;
		}

		// When the overflow is overpaid, half of the excess is moved between the two longest
		// lengths.
		if (current < 0) {
			// give back the space taken too much
			short half = (short)(current / 2);
			nSymbols[maxLength] += half;
			nSymbols[maxLength - 1] -= half;
		}

		try {
			NodeHeap nodes = new NodeHeap(frequencies, frequencies.length);
			// hand out the new lengths, the longest ones to the rarest symbols
			for (int i = maxLength; i >= 1; --i) {
				// The heap pops the rarest symbols first, so they receive the longest lengths.
				for (int j = 0; j < nSymbols[i]; j++) {
					codeLengths[nodes.pop().symbol] = (byte)i;
				}
			}
			return nSymbols;
		} catch(CodecException ex) {
			if(ex.code==132)
				throw new CodecException(199,LiteralTable.formatTriple16(68,24,114));
			else
				throw ex;
		}
	}

	public int usedLength() {
		// The result is one past the last symbol with a nonzero length, and never less than 1.
		int l = codeLengths.length - 1;
		// find the last used symbol
		while (codeLengths[l] == 0 && l > 0)
			l--;
		return ++l;
	}

}
