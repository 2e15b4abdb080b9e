final class ArraySorter {
	/**
	 * Reads the text that ServerConnection.writeRequest wrote: its length (a smart), then that many
	 * characters, at most maxLength, decoded with RenderState.currentSource.
	 */
	static final String readText(int guard, Renderable packet, int maxLength) {
		int length = packet.readSmartSigned((byte) 62);
		// A longer length is cut to maxLength, and only that many characters are decoded.
		if (length > maxLength)
			length = maxLength;
		byte[] text = new byte[length];
		// decode returns the bytes it read, so position moves past the coded text.
		packet.position += RenderState.currentSource.decode(packet.data, packet.position, text, 0, length);
		return ByteCodec.readString(text, 0, 255, length);
	}
}
