/**
 * Holds a static string array and int array, both starting out null.
 */
final class KeyMixer {
	static String[] characterDescriptions;
	static int[] structureBlocking;
}
