final class ByteUtil {
	static final int toUnsigned(byte b, byte guard) {
		return b & 0xff;
	}
}
