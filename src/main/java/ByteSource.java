/**
 * The chat text codec: a canonical prefix code built from one code length per byte value (0 for
 * a byte that has no code). Codes are handed out in order of length, then of byte value, and are
 * packed most significant bit first.
 */
final class ByteSource {
	private final byte[] lengths;
	private final int[] codes = new int[256];
	/** Two slots per node, for bits 0 and 1: the next node, ~value for a leaf, 0 for none. */
	private final int[] tree;

	ByteSource(byte[] lengths) {
		this.lengths = lengths;
		int code = 0;
		int nodes = 1;
		// Canonical codes: each code follows the last one of its length, and the code is shifted
		// left once per length.
		for (int length = 1; length <= 32; length++) {
			for (int value = 0; value < 256; value++) {
				if (lengths[value] == length) {
					codes[value] = code++;
					// A code adds at most length nodes, so this sum is an upper bound for the
					// tree.
					nodes += length;
				}
			}
			// Example: lengths 1, 2, 2 give codes 0, 10 and 11.
			code <<= 1;
		}
		tree = new int[2 * nodes];
		nodes = 1;
		for (int value = 0; value < 256; value++) {
			int node = 0;
			// Walks the code from its top bit and makes inner nodes as needed; the last bit's slot
			// holds the leaf.
			for (int bit = lengths[value] - 1; bit >= 0; bit--) {
				int slot = 2 * node + (codes[value] >>> bit & 1);
				if (bit == 0) {
					tree[slot] = ~value;
				} else {
					// Zero can mark an empty slot because the root, node 0, is never anyone's
					// child.
					if (tree[slot] == 0)
						tree[slot] = nodes++;
					node = tree[slot];
				}
			}
		}
	}

	/** Codes length bytes of src into dst at dstPos; returns the bytes written. */
	final int encode(int guard, byte[] src, byte guard2, int length, byte[] dst, int dstPos) {
		int bitPos = dstPos << 3;
		for (int i = 0; i < length; i++) {
			int value = src[i] & 255;
			for (int bit = lengths[value] - 1; bit >= 0; bit--, bitPos++) {
				// A byte is cleared when it is first reached, so dst need not be zeroed
				// beforehand.
				if ((bitPos & 7) == 0)
					dst[bitPos >> 3] = 0;
				if ((codes[value] >>> bit & 1) != 0)
					dst[bitPos >> 3] |= 128 >>> (bitPos & 7);
			}
		}
		// Rounds up to whole bytes: 13 bits written from dstPos 0 count as 2.
		return (bitPos + 7 >> 3) - dstPos;
	}

	/** Decodes count bytes from src at srcPos into dst at dstPos; returns the bytes read. */
	final int decode(byte[] src, int srcPos, byte[] dst, int dstPos, int count) {
		int bitPos = srcPos << 3;
		// The loop stops after count bytes, not at the end of src.
		for (int node = 0; count > 0; bitPos++) {
			node = tree[2 * node + (src[bitPos >> 3] >> 7 - (bitPos & 7) & 1)];
			if (node < 0) {
				dst[dstPos++] = (byte) ~node;
				node = 0;
				count--;
			}
		}
		return (bitPos + 7 >> 3) - srcPos;
	}
}
