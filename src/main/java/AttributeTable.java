/**
 * Holds four static int arrays, each starting out null.
 */
final class AttributeTable {
	static int[] characterDelays;
	static int[] characterRanks;
	static int[] itemCategories;
	static int[] surfaceLevels;
}
