import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.net.URL;

/**
 * Runs requests one at a time on its worker thread, off the caller's thread; each gives an
 * AsyncRequest. It also opens the id store, random.dat in the cache folder that the setting
 * client.cache names.
 */
final class Toolkit implements Runnable {
	final NodeList queue = new NodeList();

	Toolkit() {
		try {
			// The folder comes from client.cache, else .client under the user's home folder.
			File folder = new File(System.getProperty("client.cache", new File(System.getProperty("user.home"), ".client").getPath()));
			folder.mkdirs();
			CacheState.fileStore = new MessageBuffer(new RandomAccessStore(new File(folder, "random.dat"), "rw", 25L), 24, 0);
		} catch (Exception e) {
			// A store that cannot be opened is only logged: fileStore keeps its old value and the
			// worker still starts.
			ErrorLogger.log(e, "random.dat", 0);
		}
		Thread worker = new Thread(this);
		// Daemon, so this worker never keeps the program from exiting.
		worker.setDaemon(true);
		worker.start();
	}

	private AsyncRequest request(int type, int argument, Object target) {
		AsyncRequest request = new AsyncRequest();
		request.type = type;
		request.argument = argument;
		request.target = target;
		synchronized (queue) {
			queue.linkBefore(request, 65536);
			// Notified under the lock the worker waits on, so a request added between its check
			// and its wait is not missed.
			queue.notify();
		}
		return request;
	}

	final AsyncRequest openUrl(URL url, int guard) {
		// Type 1: the worker opens the URL's stream as a DataInputStream.
		return request(1, 0, url);
	}

	final AsyncRequest openSocket(String host, int guard, int port) {
		return request(2, port, host);
	}

	final AsyncRequest startThread(int priority, int guard, Runnable task) {
		return request(3, priority, task);
	}

	private Renderer renderer;

	/**
	 * The native sound device: its stand-in when the setting client.sound.device is true (the
	 * platform has one), else null. Every call gives the same device.
	 */
	final synchronized Renderer getRenderer(byte guard) {
		if (!Boolean.getBoolean("client.sound.device")) {
			return null;
		}
		// Synchronized, so two first callers cannot make two renderers.
		if (renderer == null) {
			renderer = new Renderer();
		}
		return renderer;
	}

	public final void run() {
		for (;;) {
			AsyncRequest request;
			synchronized (queue) {
				while ((request = (AsyncRequest) queue.takeNext(-1)) == null) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						// An interrupt ends this worker; it serves no request still queued.
						return;
					}
				}
				// Unlinked under the lock, then served outside it, so a slow connect never blocks
				// callers adding requests.
				request.unlink(0);
			}
			try {
				if (request.type == 1) {
					request.result = new DataInputStream(((URL) request.target).openStream());
				} else if (request.type == 2) {
					request.result = new Socket((String) request.target, request.argument);
				} else {
					// Any other type starts the target as a daemon thread; a priority outside
					// Thread's range throws and gives status 2.
					Thread thread = new Thread((Runnable) request.target);
					thread.setDaemon(true);
					thread.setPriority(request.argument);
					thread.start();
					request.result = thread;
				}
				// Status 1 marks success; 2 is any exception, with result left unset.
				request.status = 1;
			} catch (Exception e) {
				request.status = 2;
			}
		}
	}
}
