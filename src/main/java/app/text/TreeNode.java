/*
 * Computes Huffman code lengths. Leaves carry a symbol and a weight, a joining node sums its
 * children's weights, and fillDepths walks the tree writing each leaf's depth into a lengths array
 * indexed by symbol.
 */
package app.text;

/** Node of a Huffman tree: a leaf holds a symbol, an inner node the two lighter subtrees. */
public class TreeNode {
    public int weight;
    public int symbol = -1;
    public TreeNode left, right;

    public TreeNode(int symbol, int weight) {
        this.symbol = symbol;
        this.weight = weight;
    }

    public TreeNode(TreeNode left, TreeNode right) {
        this.left = left;
        this.right = right;
        this.weight = left.weight + right.weight;
    }

    /** Stores each leaf's depth as its code length. */
    public void fillDepths(byte[] lengths, int depth) {
        // Leaves are recognised by a null left child; a tree that is a single leaf, started at
        // depth 0, gets length 0.
        if (left == null) {
            lengths[symbol] = (byte) depth;
        } else {
            left.fillDepths(lengths, depth + 1);
            right.fillDepths(lengths, depth + 1);
        }
    }
}
