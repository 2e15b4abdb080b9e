/**
 * Holds three static string arrays and an int array, all starting out null.
 */
final class LabelTable {
	static String[] bonusNames;
	static String[] effectNames;
	static String[] structureNames;
	static int[] tileModes;
}
