/**
 * Holds one static int, the left clip edge, starting at zero.
 */
final class ClipLeft {
	static int minX;
}
