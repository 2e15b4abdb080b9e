/**
 * Holds one static int array of item colours, starting out null.
 */
final class ColorTable {
	static int[] itemColors;
}
