/**
 * Holds one static int, the right clip edge, starting at zero.
 */
final class ClipRight {
	static int maxX;
}
