/**
 * Holds a static int array and string array, both starting out null.
 */
final class NameTable {
	static int[] characterHues;
	static String[] resourceKinds;
}
