/**
 * Holds two static string arrays and an int count.
 */
final class ListStore {
	static String[] characterActions;
	static int structureCount;
	static String[] structureSecondaryActions;
}
