/**
 * Holds tables and glyphDataSize, the next free byte renderGlyph writes pixels to.
 */
final class GlyphTable {
	static String[] bonusDescriptions;
	static int[] characterTiers;
	static int[] characterWidths;
	static int glyphDataSize;
}
