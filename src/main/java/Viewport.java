final class Viewport {
	static int queueSize;
}
