/*
 * Turns the inherited codeLengths into a run-length token stream, then tallies the tokens into
 * another HuffmanCoder's frequencies or writes them through it. tokenize must run first, since
 * both of those read symbols, values and kinds up to symbolCount.
 */
package app.text;

public class MatchEncoder extends HuffmanCoder {
	public MatchEncoder(int numOfSymbolsA, int maxCodeLengthA) {
		super(numOfSymbolsA, maxCodeLengthA);
		symbolCount = 0;
	}

	public int symbolCount;
	public byte[] symbols;
	public int[] values;
	public int[] kinds;

	// Run-length encodes the code lengths using the repeat symbols 16, 17 and 18.
	public void tokenize() {
		symbols = new byte[codeLengths.length];
		values = new int[codeLengths.length];
		kinds = new int[codeLengths.length];

		for (int i = 0; i < codeLengths.length;) {
			int match = 1;
			if (codeLengths[i] == 0) {
				// One token covers at most 138 zeros; 18 stores match-11 with kind 7, and 17
				// stores match-3 with kind 3, so 20 zeros give 18 with value 9.
				match += countRun(0, i + 1, 137);
				i += match;
				// A zero run that reaches the end is dropped, unless nothing was emitted yet.
				if (i == codeLengths.length) {
					if (symbolCount == 0)
						symbols[symbolCount++] = 0;
					break;
				} else if (match >= 11) {
					kinds[symbolCount] = 7;
					values[symbolCount] = match - 11;
					symbols[symbolCount++] = 18;
				} else if (match >= 3) {
					kinds[symbolCount] = 3;
					values[symbolCount] = match - 3;
					symbols[symbolCount++] = 17;
				} else {
					// too short for a repeat: emit a single zero and advance by one
					symbols[symbolCount++] = 0;
					i -= match - 1;
				}
			} else {
				// The length is emitted once, then a 16 covers up to 6 repeats; five 8s give 8,
				// then 16 with value 1.
				match += countRun(codeLengths[i], i + 1, 6);
				symbols[symbolCount++] = codeLengths[i++];
				if (match >= 4) {
					values[symbolCount] = (byte) (match - 4);
					kinds[symbolCount] = 2;
					symbols[symbolCount++] = 16;
					i += match - 1;
				}
			}
		}
	}

	public final int countRun(int value, int index, int max) {
		int count = 0;
		while ((index < codeLengths.length) && (count < max)
				&& (codeLengths[index++] == value)) {
			count++;
		}
		return count;
	}

	public void writeTo(BitBuffer2 output, HuffmanCoder code) {
		code.output = output;
		for (int i = 0; i < symbolCount; i++) {
			code.emit(symbols[i]);
			if (symbols[i] > 15) {
				output.writeBits(values[i], kinds[i]);
			}
		}
	}

	public void countFrequencies(HuffmanCoder code) {
		for (int i = 0; i < symbolCount; i++) {
			code.frequencies[symbols[i]]++;
		}
	}
}
