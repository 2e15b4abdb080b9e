/**
 * Holds one static flag for tiled backgrounds, starting false.
 */
final class DisplaySettings {
	static boolean tiledBackgrounds;
}
