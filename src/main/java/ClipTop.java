/**
 * Holds one static int, the top clip edge, starting at zero.
 */
final class ClipTop {
	static int minY;
}
