/**
 * Holds one static progress string, starting out null.
 */
final class Labels {
	static String progressText;
}
