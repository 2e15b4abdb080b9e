/**
 * Holds a single shared value, imageHeight, read and written statically.
 */
final class Viewport {
	static int imageHeight;
}
