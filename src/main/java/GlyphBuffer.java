/**
 * renderGlyph fills glyphPixels; ByteReader.readByte advances integerOffset through
 * ConfigStore.integerData.
 */
final class GlyphBuffer {
	static byte[] glyphPixels = new byte[100000];
	static int integerOffset;
}
