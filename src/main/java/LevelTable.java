/**
 * Holds one static int array, starting out null.
 */
final class LevelTable {
	static int[] bonusCosts;
}
