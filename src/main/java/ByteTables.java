/**
 * Holds one static int count, starting at zero.
 */
final class ByteTables {
	static int smallCount;
}
