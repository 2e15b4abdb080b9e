/**
 * Holds one static two-dimensional int array, starting out null.
 */
final class IntReader {
	static int[][] abilityRequirementAmounts;
}
