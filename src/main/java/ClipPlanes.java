/**
 * Holds two static ints, the far and near depths, starting at zero.
 */
final class ClipPlanes {
	static int farZ;
	static int nearZ;
}
