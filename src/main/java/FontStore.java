/**
 * Holds eight slots of font data, in GlyphRenderer's layout, and item tables.
 */
final class FontStore {
	static byte[][] fontData = new byte[8][];
	static String[] itemDescriptions;
	static int[] itemOptions;
	static int tileCount;
}
