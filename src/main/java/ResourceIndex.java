/**
 * Holds one static int count, starting at zero.
 */
final class ResourceIndex {
	static int resourceCount;
}
