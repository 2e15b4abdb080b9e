/**
 * Holds one static Profiler component, starting out null.
 */
final class Display {
	static Profiler loadingScreen;
}
