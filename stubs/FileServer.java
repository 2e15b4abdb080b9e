import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the program's own file server, which answers ServerConnection's fallback: a byte
 * 17, then "JAGGRAB " + path and a blank line. It answers with the bytes of that file from its
 * folder and closes; an unknown file is answered by closing at once. Settings: fileserver.port
 * (443) and fileserver.root (the repository's data folder).
 */
final class FileServer implements Runnable, Closeable {
	private final ServerSocket server;
	private final File root;

	FileServer(int port, File root) throws IOException {
		server = new ServerSocket(port);
		this.root = root.getCanonicalFile();
	}

	/** Starts a server on port in a daemon thread; close() stops it and frees the port. */
	static FileServer start(int port, File root) throws IOException {
		FileServer fileServer = new FileServer(port, root);
		Thread thread = new Thread(fileServer, "file server");
		thread.setDaemon(true);
		thread.start();
		return fileServer;
	}

	public static void main(String[] args) throws IOException {
		FileServer fileServer = new FileServer(Integer.getInteger("fileserver.port", 443),
				new File(System.getProperty("fileserver.root", "data")));
		System.out.println("File server on port " + fileServer.server.getLocalPort() + ", serving " + fileServer.root);
		fileServer.run();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(10000);
				answer(socket);
			} catch (IOException e) {
				// A closed server ends the loop; a broken request drops only that client.
			}
		}
	}

	private void answer(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		if (in.read() != 17) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
		String line = reader.readLine();
		// The blank line is read too: closing with unread bytes would reset the connection.
		reader.readLine();
		if (line == null || !line.startsWith("JAGGRAB ")) {
			return;
		}
		File file = new File(root, line.substring(8)).getCanonicalFile();
		if (file.toPath().startsWith(root.toPath()) && file.isFile()) {
			socket.getOutputStream().write(Files.readAllBytes(file.toPath()));
		}
	}

	public void close() throws IOException {
		server.close();
	}
}
