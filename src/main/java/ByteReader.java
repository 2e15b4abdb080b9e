final class ByteReader {
	static int[] effectFlags;
	static int[] itemValues;
	static int miscValue;
	static String[] propSecondaryActions;
	static int[] structureHeights;

	// Reads a big-endian unsigned 16-bit value at pos.
	static final int readUnsignedShort(byte[] data, int pos, int guard) {
		// Example: bytes 0x12 and 0x34 give 0x1234, which is 4660.
		return ((data[pos] & 0xff) << 8) + (data[pos + 1] & 0xff);
	}

	// Reads the next unsigned byte of the integer data.
	static final int readByte(int guard) {
		// Each call advances GlyphBuffer.integerOffset by one.
		return ConfigStore.integerData[GlyphBuffer.integerOffset++] & 0xff;
	}

	/**
	 * Returns the index of a model name in MessageBuffer.nameCache, ignoring case, and adds the
	 * name at the end of the list when it is new.
	 */
	static final int lookupIndex(String name, int guard) {
		int i = 0;
		// The scan stops only at the first null slot; with no null left it runs off the array and
		// throws.
		for (; MessageBuffer.nameCache[i] != null; i++) {
			if (MessageBuffer.nameCache[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		MessageBuffer.nameCache[i] = name;
		return i;
	}
}
