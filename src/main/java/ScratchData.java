/**
 * Holds one static int image width, starting at zero.
 */
final class ScratchData {
	static int imageWidth;
}
