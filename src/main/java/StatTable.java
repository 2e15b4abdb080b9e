/**
 * Shared static tables: ability count, character grades and levels, and tile types.
 */
final class StatTable {
	static int abilityCount;
	static int[] characterGrades;
	static int[] characterLevels;
	static int[] tileTypes;
}
