final class Utf8Codec {
	static byte[][] smallBuffers;

	/**
	 * Writes s[start..end) into dst at dstPos as Windows-1252 bytes, the inverse of
	 * ByteCodec.readString, and returns the number of bytes written. A character with no byte
	 * becomes '?'.
	 */
	static final int encode(int end, int guard, int dstPos, byte[] dst, String s, int start) {
		for (int i = start; i < end; i++) {
			char c = s.charAt(i);
			int b = '?';
			// Codes 0-127 and 160-255 are the same byte in Windows-1252; only 128-159 need the
			// table.
			if (c < 128 || c >= 160 && c < 256) {
				b = c;
			} else {
				for (int k = 0; k < 32; k++) {
					// Entry k is the character of byte 128 + k; with no match the byte stays '?'.
					if (SampleMixer.cp1252Chars[k] == c) {
						b = 128 + k;
					}
				}
			}
			dst[dstPos++] = (byte) b;
		}
		// Characters and bytes written agree, one each.
		return end - start;
	}
}
