/**
 * Holds two static int counts, both starting at zero.
 */
final class CountTable {
	static int bonusCount;
	static int surfaceCount;
}
