/**
 * The chat text codec.
 */
final class ByteSource {
	final int encode(int guard, byte[] src, byte guard2, int length, byte[] dst, int dstPos) {
		return 0;
	}
}
