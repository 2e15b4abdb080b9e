/**
 * Holds one static int count, starting at zero.
 */
final class BufferCounts {
	static int mediumCount;
}
