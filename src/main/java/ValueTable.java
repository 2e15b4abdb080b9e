/**
 * Shared static tables: character shades, effect indices, prop elevations and resource names.
 */
final class ValueTable {
	static int[] characterShades;
	static int[] effectIndices;
	static int[] propElevations;
	static String[] resourceNames;
}
