/**
 * Holds a single shared count, largeCount, read and written statically.
 */
final class StringConfig {
	static int largeCount;
}
