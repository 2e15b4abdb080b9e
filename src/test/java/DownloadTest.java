import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadTest {
	static Toolkit toolkit;
	static byte[] config;

	@BeforeAll
	static void setUp(@TempDir Path cache) throws Exception {
		// A fresh cache folder for the one Toolkit all tests share.
		System.setProperty("client.cache", cache.toString());
		toolkit = new Toolkit();
		config = Files.readAllBytes(Path.of("data/config.jag"));
	}

	// As the program does: poll tryConnect(0) until true, then getResponse(1).
	static Renderable fetch(URL url, int size) throws InterruptedException {
		ServerConnection connection = new ServerConnection(toolkit, url, size);
		for (int i = 0; !connection.tryConnect(0); i++) {
			// 3000 polls of 5 ms give up after about 15 s.
			assertTrue(i < 3000, "tryConnect never ended");
			Thread.sleep(5);
		}
		// Lets a reader thread that is still running end first.
		Thread.sleep(50);
		return connection.getResponse(1);
	}

	static void assertConfig(Renderable response) {
		assertNotNull(response);
		assertArrayEquals(config, Arrays.copyOf(response.data, response.position));
	}

	// An http URL on this machine whose port nothing listens on, so the direct fetch fails.
	static URL closedUrl() throws Exception {
		int port;
		// The port is freed when the socket closes, so nothing listens on it then.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		return new URL("http://127.0.0.1:" + port + "/config.jag");
	}

	@Test
	void fileUrlIsFetched() throws Exception {
		assertConfig(fetch(new File("data/config.jag").toURI().toURL(), 5000));
	}

	@Test
	void failedUrlIsFetchedThroughTheFallback() throws Exception {
		// The fallback server listens on port 443 and serves the data folder.
		try (FileServer server = FileServer.start(443, new File("data"))) {
			assertConfig(fetch(closedUrl(), 5000));
			// A reply that fills the buffer exactly may be cut short: it counts as failed.
			assertNull(fetch(closedUrl(), config.length));
		}
	}

	@Test
	void bothFailingEndsWithNoResponse() throws Exception {
		// With no fallback server listening, the fetch fails.
		assertNull(fetch(closedUrl(), 5000));
		// A fallback server that resets the connection makes the request's write fail.
		try (ServerSocket server = new ServerSocket(443)) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					// Linger 0 makes close reset the connection.
					socket.setSoLinger(true, 0);
				} catch (Exception e) {
				}
			}).start();
			assertNull(fetch(closedUrl(), 5000));
		}
	}
}
