/**
 * Holds a static string array and int array, both starting out null.
 */
final class MessageTable {
	static String[] structureDescriptions;
	static int[] tileColors;
}
