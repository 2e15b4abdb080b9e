/**
 * Holds the shared static array of prop descriptions.
 */
final class TitleTable {
	static String[] propDescriptions;
}
