import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game server, which cannot be had. It listens on the port that server.port
 * names (default 43594), reads each client's login packet (see SocketStream.login), takes the
 * cipher keys out of the RSA block with the fixed test key pair below, answers, sends a new id to
 * a client whose id block is all 0xFF, and then sends every chat packet back to its client as an
 * incoming chat packet, the opcodes deciphered and enciphered with its own NameCipher pair.
 * Start it from the repository's root after a build: java -cp target/classes GameServer. The
 * client takes its public key through -Dclient.rsaModulus=, which the server prints at start.
 */
final class GameServer implements Runnable {
	static final BigInteger MODULUS = new BigInteger("4671381239166004791608646851045364833919188356387507305478555802194985704538554888797055500506031415546220971255251975450083476575202248882416706192251357");
	private static final BigInteger PRIVATE_EXPONENT = new BigInteger("3329349013537466130754356863534765796840431648359004512437216579408968785163876020360277792781184077005745409858811632020098594361459823322928173319726125");

	final ServerSocket listener;
	private final List<Socket> clients = new ArrayList<Socket>();

	GameServer(int port) throws IOException {
		listener = new ServerSocket(port);
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Integer.getInteger("server.port", 43594));
		System.out.println("Listening on port " + server.listener.getLocalPort() + "; start the client with -Dclient.port="
				+ server.listener.getLocalPort() + " -Dclient.rsaModulus=" + MODULUS);
		server.run();
	}

	public void run() {
		try {
			for (;;) {
				final Socket socket = listener.accept();
				synchronized (clients) {
					clients.add(socket);
				}
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				});
				thread.setDaemon(true);
				thread.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Stops listening and closes every connection. */
	void close() throws IOException {
		listener.close();
		synchronized (clients) {
			for (Socket socket : clients)
				socket.close();
		}
	}

	private static void serve(Socket socket) {
		try {
			SocketStream stream = new SocketStream(socket);
			BitStream packet = new BitStream(5000);
			next(stream, packet);
			if (packet.data[0] != SocketStream.LOGIN)
				return;
			packet.position = 1;
			String name;
			try {
				name = TextSanitizer.sanitize(-1, packet.readVersionedString(122));
			} catch (RuntimeException e) {
				name = null;
			}
			boolean noId = true;
			for (int i = 0; i < 24; i++)
				noId &= packet.data[packet.position++] == -1;
			int[] keys = new int[4];
			boolean keysRead;
			try {
				byte[] rsa = new byte[packet.readUnsignedByte(false)];
				System.arraycopy(packet.data, packet.position, rsa, 0, rsa.length);
				Renderable block = new Renderable(new BigInteger(rsa).modPow(PRIVATE_EXPONENT, MODULUS).toByteArray());
				int marker = block.readUnsignedByte(false);
				for (int i = 0; i < 4; i++)
					keys[i] = block.readInt(-1596364088);
				block.readVersionedString(122); // the password: the stand-in has no accounts to check it against
				keysRead = marker == 10 && block.position == block.data.length;
			} catch (RuntimeException e) {
				keysRead = false;
			}
			Renderable answer = new Renderable(new byte[25]);
			answer.putByte(4, name == null ? 2 : !keysRead ? 3 : noId ? 1 : 0);
			if (answer.data[0] == 1) {
				byte[] id = new byte[24];
				new SecureRandom().nextBytes(id);
				answer.putBytes(24, 0, id, (byte) -19);
			}
			stream.sendRaw(0, answer.position, answer.data, 4900);
			if (answer.data[0] > 1)
				return;
			stream.setKeys(-19, keys);
			for (;;) {
				int size = next(stream, packet);
				if (stream.mapValue(packet.data[0] & 255, -18071) == SocketStream.CHAT) {
					stream.writeHeader(SocketStream.INCOMING_CHAT, (byte) 0);
					stream.buffer.putBytes(size - 1, 1, packet.data, (byte) -19);
					stream.sendPacket(0);
				}
			}
		} catch (IOException e) {
			// the client has gone
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Waits for the next packet; the error that ends the connection comes out of flushPending. */
	private static int next(SocketStream stream, BitStream packet) throws IOException {
		int size;
		while ((size = stream.encodeBuffer(packet, -25428)) == 0) {
			stream.flushPending(0, 1);
			TimeUtil.sleep(0, 5L);
		}
		return size;
	}
}
