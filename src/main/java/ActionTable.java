/**
 * Holds two static string arrays, both starting out null.
 */
final class ActionTable {
	static String[] abilityDescriptions;
	static String[] itemActions;
}
