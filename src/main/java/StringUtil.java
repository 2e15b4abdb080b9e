/**
 * Turns a string into one Windows-1252 byte per character via Utf8Codec.encode; characters with no
 * byte become '?'.
 */
final class StringUtil {
	static final byte[] toBytes(byte guard, String s) {
		byte[] bytes = new byte[s.length()];
		Utf8Codec.encode(s.length(), 0, 0, bytes, s, 0);
		return bytes;
	}
}
