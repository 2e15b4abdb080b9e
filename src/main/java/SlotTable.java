/**
 * Holds two int arrays, a two-dimensional int array, a string array and a count.
 */
final class SlotTable {
	static int[] characterModes;
	static int[][] characterSlots;
	static int effectCount;
	static int[] propHeights;
	static String[] structurePrimaryActions;
}
