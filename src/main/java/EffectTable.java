/**
 * Holds two static int arrays, both starting out null.
 */
final class EffectTable {
	static int[] abilityCosts;
	static int[] effectColors;
}
