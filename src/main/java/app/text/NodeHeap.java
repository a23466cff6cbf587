/*
 * Builds a binary min-heap of leaf nodes from a frequency table, then hands them out lightest
 * first through pop.
 */
package app.text;

/**
 * Min-heap by weight of the leaves of the symbols with a nonzero frequency. Fewer than two such
 * symbols give no tree: CodecException 132.
 */
public class NodeHeap {
    public TreeNode[] heap;
    public int size = 0;

    public NodeHeap(short[] freqs, int n) {
        heap = new TreeNode[n];
        for (int i = 0; i < n; i++) {
            if (freqs[i] == 0)
                continue;
            TreeNode node = new TreeNode(i, freqs[i]);
            int pos = size++;
            // Sift-up. With freqs {0, 5, 3}, leaf 1 goes in at the root, then leaf 2 (weight 3)
            // moves above it, so leaf 2 is popped first.
            while (pos > 0 && heap[(pos - 1) / 2].weight > node.weight) {
                heap[pos] = heap[(pos - 1) / 2];
                pos = (pos - 1) / 2;
            }
            heap[pos] = node;
        }
        if (size < 2)
            throw new CodecException(132, "Fewer than two symbols");
    }

    public TreeNode pop() {
        TreeNode top = heap[0];
        TreeNode last = heap[--size];
        heap[size] = null;
        int pos = 0;
        while (2 * pos + 1 < size) {
            int child = 2 * pos + 1;
            if (child + 1 < size && heap[child + 1].weight < heap[child].weight)
                child++;
            // Sift-down stops at the first position where the smaller child is no lighter than the
            // moved node, so ties leave the node where it is.
            if (heap[child].weight >= last.weight)
                break;
            heap[pos] = heap[child];
            pos = child;
        }
        // When the last node was the root itself, nothing is put back.
        if (size > 0)
            heap[pos] = last;
        return top;
    }
}
