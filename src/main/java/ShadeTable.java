/**
 * Holds one static int array, starting out null.
 */
final class ShadeTable {
	static int[] effectModes;
}
