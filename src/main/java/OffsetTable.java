/**
 * Holds two static int arrays, both starting out null.
 */
final class OffsetTable {
	static int[] propWidths;
	static int[] structureVisibility;
}
