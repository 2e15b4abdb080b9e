/**
 * Holds one static int, a green scale, starting at 176.
 */
final class ColorSettings {
	static int greenScale = 176;
}
