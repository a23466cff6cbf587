/*
 * Builds a canonical prefix-code decode table from per-symbol code lengths, where 0 means unused
 * and the maximum is 15, and decodes symbols from a BitBuffer with it. Codes are kept left-aligned
 * in 16 bits and bit-reversed for lookup, so the first 512 slots are indexed by the next 9 input
 * bits. Each entry packs symbol << 4 | length. A negative entry points to a second-level block
 * after the root, and its low 4 bits say how many bits to peek there.
 */
package app.text;

public class HuffmanTable
{
	public short[] decodeTable;

	public HuffmanTable(byte[] lengths)
	{
		int i, j, code;
		int[] counts = new int[16];
		for (i = 0; i < 16; i++)
			counts[i] = 0;
		int[] nextCode = new int[16];
		for (i = 0; i < 16; i++)
			nextCode[i] = 0;
		int tableSize = 512;
		for (i = 0; i < lengths.length; i++)
			if (lengths[i] > 0)
				counts[lengths[i]]++;
		code = 0;
		for (i = 1; i <= 15; i++)
		{
			nextCode[i] = code;
			// Code is summed in units of 1 << 16; for example, two 1-bit codes add 0x8000 each and
			// reach 0x10000, the full space.
			code += counts[i] << (16 - i);
			if (i >= 10)
			{
				int start = nextCode[i] & 0x0001FF80;
				int end = code & 0x0001FF80;
				tableSize += (end - start) >> (16 - i);
			}
		}
		// A nonzero low remainder means the lengths do not fill the code space, and a sum above
		// the full space means they overfill it; either way the input is rejected. Half the
		// space is left free only by a lone 1-bit code.
		if ((code & 0x00007FFF) != 0 || code > 0x10000 || code == 0x8000 && counts[1] != 1)
			throw new SdkException(101, ChallengeHelper.decodeLiteral("Nckk)dndbpou!dll:h?\u007f}|;oe4", 0, 26, 23));
		decodeTable = new short[tableSize];
		// codes longer than 9 bits get second-level tables after the 512-entry root
		int index = 512;
		for (i = 15; i >= 10; --i)
		{
			int end = code & 0x0001FF80;
			code -= counts[i] << (16 - i);
			int start = code & 0x0001FF80;
			for (j = start; j < end; j += 1 << 7)
			{
				int rev = HuffmanCoder.reverseBits(j);
				decodeTable[rev] = (short) ((-index << 4) | i);
				index += 1 << (i - 9);
			}
		}
		for (i = 0; i < lengths.length; i++)
		{
			int len = lengths[i];
			if (len == 0)
				continue;
			code = nextCode[len];
			int rev = HuffmanCoder.reverseBits(code);
			// A short code fills every root slot whose low len bits match it; for example, a 3-bit
			// code fills 512 / 8 = 64 slots.
			if (len <= 9)
			{
				do
				{
					decodeTable[rev] = (short) ((i << 4) | len);
					rev += 1 << len;
				}
				while (rev < 512);
			}
			else
			{
				int secondary = decodeTable[rev & 0x01FF];
				int subTable = -(secondary >> 4);
				int limit = 1 << (secondary & 0x0F);
				do
				{
					decodeTable[subTable | (rev >> 9)] = (short) ((i << 4) | len);
					rev += 1 << len;
				}
				while (rev < limit);
			}
			nextCode[len] += 1 << (16 - len);
		}
	}

	public int decodeSymbol(BitBuffer buffer)
	{
		// Returns -1 when the buffer holds too few bits to finish a code. When peekBits returns a
		// negative value, the remaining bitCount bits are peeked instead.
		int index = buffer.peekBits(9);
		if (index >= 0)
		{
			int entry = decodeTable[index];
			if (entry >= 0)
			{
				buffer.skipBits(entry & 0x0F);
				return entry >> 4;
			}
			int subTable = -(entry >> 4);
			int more = entry & 0x0F;
			index = buffer.peekBits(more);
			if (index >= 0)
			{
				entry = decodeTable[(index >> 9) | subTable];
				buffer.skipBits(entry & 0x0F);
				return entry >> 4;
			}
			int rem = buffer.bitCount;
			index = buffer.peekBits(rem);
			entry = decodeTable[(index >> 9) | subTable];
			if ((entry & 0x0F) > rem)
				return -1;
			buffer.skipBits(entry & 0x0F);
			return entry >> 4;
		}
		else
		{
			int rem = buffer.bitCount;
			int index2 = buffer.peekBits(rem);
			int entry = decodeTable[index2];
			if (entry >= 0 && (entry & 0x0F) <= rem)
			{
				buffer.skipBits(entry & 0x0F);
				return entry >> 4;
			}
			else
				return -1;
		}
	}
}
