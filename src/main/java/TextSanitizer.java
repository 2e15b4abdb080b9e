/**
 * Cleans a name: trims separator characters from both ends per Linkable.isSeparator and returns
 * null for null input or a trimmed length outside 1 to 12. It keeps only characters that
 * ServerConnection.isAllowedChar accepts, mapped through NameCipher.normalizeChar, and drops any
 * that map to 0.
 */
final class TextSanitizer {
	static byte[] scratchBytes;
	static int callCount;
	
	static final String sanitize(int rejectCode, String raw) {
		int flowFlag = client.flowFlag;
		try {
			callCount++;
			if (raw == null)
				return null;
			int start = 0;
			int end = raw.length();
			if (flowFlag != 0)
				start++;
			while (~start > ~end) {
				if (!Linkable.isSeparator(raw.charAt(start), (byte) -103)) {
					if (flowFlag != 0)
						end--;
					break;
				}
				start++;
			}
			while (~start > ~end && Linkable.isSeparator(raw.charAt(end - 1), (byte) -122))
				end--;
			int len = -start + end;
			// ~len < -13 means len > 12.
			if (len < 1 || ~len < -13)
				return null;
			StringBuffer sb = new StringBuffer(len);
			for (int i = start; ~end < ~i; i++) {
				char c = raw.charAt(i);
				if (ServerConnection.isAllowedChar((byte) 118, c)) {
					char n = NameCipher.normalizeChar(c, 111);
					if (~n != -1) {
						sb.append(n);
					}
				}
			}
			// With rejectCode -1, this rejects input that filters down to nothing.
			if (rejectCode == ~sb.length()) {
				return null;
			}
			return sb.toString();
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "t.A(" + rejectCode + ','
					+ (raw != null ? "{...}" : "null") + ')');
		}
	}
}
