/**
 * Holds one static int line overlap, starting at zero.
 */
final class LayoutSettings {
	static int lineOverlap;
}
