/**
 * Holds one static array of byte arrays, starting out null.
 */
final class MediumBuffers {
	static byte[][] buffers;
}
