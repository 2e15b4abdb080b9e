/**
 * Holds a single shared value, audioSetting, read and written statically.
 */
final class UiHolder {
	static int audioSetting;
}
