/**
 * Holds four static tables; ByteReader.readByte reads integerData at GlyphBuffer.integerOffset.
 */
final class ConfigStore {
	static int[] effectOptions;
	static byte[] integerData;
	static String[] itemNames;
	static int[] itemSlotMasks;
}
