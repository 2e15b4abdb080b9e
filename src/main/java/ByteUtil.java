final class ByteUtil {
	/**
	 * Widens a byte to its unsigned value, so -1 gives 255.
	 */
	static final int toUnsigned(byte value, byte guard) {
		return value & 0xff;
	}
}
