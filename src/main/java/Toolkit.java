import java.net.URL;

/**
 * Runs requests off the caller's thread; each gives an AsyncRequest.
 */
final class Toolkit {
	final AsyncRequest openUrl(URL url, int guard) {
		return null;
	}

	final AsyncRequest openSocket(String host, int guard, int port) {
		return null;
	}

	final AsyncRequest startThread(int priority, int guard, Runnable task) {
		return null;
	}

	final Renderer getRenderer(byte guard) {
		return null;
	}
}
