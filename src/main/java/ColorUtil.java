/**
 * Holds one static int, a red scale, starting at 114.
 */
final class ColorUtil {
	static int redScale = 114;
}
