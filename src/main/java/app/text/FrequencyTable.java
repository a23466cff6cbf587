/*
 * Pairs a HuffmanTree with a 16-slot count array, both made at construction.
 */
package app.text;

public class FrequencyTable {
	public FrequencyTable() {
		tree = new HuffmanTree();
		counts = new int[16];
	}

	public HuffmanTree tree;
	public int[] counts;
}
