/**
 * Holds a static two-dimensional int array and an int array, both starting out null.
 */
final class LinkTable {
	static int[][] abilityRequirementIds;
	static int[] propModelIndices;
}
