/**
 * Holds one static int array, starting out null.
 */
final class RequirementTable {
	static int[] bonusLevels;
}
