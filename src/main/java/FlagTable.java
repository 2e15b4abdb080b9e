/**
 * Holds two static int arrays, both starting out null.
 */
final class FlagTable {
	static int[] itemLocks;
	static int[] surfaceModes;
}
