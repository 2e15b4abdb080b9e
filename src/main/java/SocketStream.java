import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * The packet stream over a connected socket. A reader thread fills a ring buffer from the socket;
 * when the socket ends or fails, that error is thrown by flushStream once the buffer is empty, so
 * readPacket keeps it for the next flushPending. Writes go straight to the socket.
 */
final class SocketStream extends PacketWriter implements Runnable {
	/** Opcodes: login and chat from the client, chat to the client. */
	static final int LOGIN = 0, CHAT = 1, INCOMING_CHAT = 2;
	/** Why the last login failed, or null. */
	static String loginMessage;

	private final InputStream input;
	private final OutputStream output;
	private final byte[] received = new byte[5000];
	private int start;
	private int end;
	private IOException readError;

	SocketStream(Socket socket) throws IOException {
		// Packets are sent whole, so the small-packet delay is turned off.
		socket.setTcpNoDelay(true);
		input = socket.getInputStream();
		output = socket.getOutputStream();
		Thread reader = new Thread(this);
		// Daemon, so a reader blocked on the socket does not keep the program alive.
		reader.setDaemon(true);
		reader.start();
	}

	public final void run() {
		try {
			for (;;) {
				int free;
				synchronized (this) {
					// One slot stays empty so that start == end means empty, not full; free is the
					// room before start.
					while ((free = (start - end - 1 + received.length) % received.length) == 0)
						wait();
					// Reads at most up to the array's end; the next pass carries on from index 0.
					free = Math.min(free, received.length - end);
				}
				// Read outside the lock, so readers can take bytes while this blocks.
				int count = input.read(received, end, free);
				if (count < 0)
					throw new EOFException("connection closed");
				synchronized (this) {
					end = (end + count) % received.length;
					// Wakes readSignedByte, which may be waiting for bytes.
					notifyAll();
				}
			}
		} catch (IOException e) {
			synchronized (this) {
				readError = e;
				notifyAll();
			}
		} catch (InterruptedException e) {
		}
	}

	final synchronized int flushStream(boolean markError) throws IOException {
		super.flushStream(markError);
		int count = (end - start + received.length) % received.length;
		// A kept error is thrown only after every buffered byte has been read.
		if (count == 0 && readError != null)
			throw readError;
		return count;
	}

	final synchronized int readSignedByte(int check) throws IOException {
		super.readSignedByte(check);
		// Buffered bytes are returned before a kept error is thrown.
		while (start == end) {
			if (readError != null)
				throw readError;
			try {
				wait();
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
		int value = received[start] & 255;
		start = (start + 1) % received.length;
		// Wakes the reader thread, which may be waiting for room.
		notifyAll();
		return value;
	}

	/** Reads count bytes into block at offset. */
	final void processBlock(int offset, byte[] block, int count, int guard) throws IOException {
		super.processBlock(offset, block, count, guard);
		for (int i = 0; i < count; i++)
			block[offset + i] = (byte) readSignedByte(15561);
	}

	final void sendRaw(int offset, int length, byte[] data, int check) throws IOException {
		super.sendRaw(offset, length, data, check);
		output.write(data, offset, length);
	}

	/**
	 * Logs in to the server that client.host and client.port name. The login packet carries the
	 * name, the id block and an RSA block (client.rsaModulus, client.rsaExponent) with a marker,
	 * four cipher keys and the password. The server answers 0 (accepted), 1 (accepted, a new 24-byte
	 * id follows), 2 (name refused) or 3 (refused). Returns the stream, or null with loginMessage.
	 */
	static final SocketStream login(Toolkit toolkit, String name, String password) {
		String user = TextSanitizer.sanitize(-1, name);
		// A null from TextSanitizer means the name is refused; both checks run before any
		// connection.
		if (user == null || password.length() > 12) {
			loginMessage = "Invalid name or password";
			return null;
		}
		AsyncRequest request = toolkit.openSocket(System.getProperty("client.host", "localhost"), 0,
				Integer.getInteger("client.port", 43594));
		// Polls every 10 ms until the Toolkit worker marks the request done or failed.
		while (request.status == 0)
			TimeUtil.sleep(0, 10L);
		if (request.status != 1) {
			loginMessage = "Could not connect";
			return null;
		}
		Socket socket = (Socket) request.result;
		try {
			SocketStream stream = new SocketStream(socket);
			SecureRandom random = new SecureRandom();
			int[] keys = new int[4];
			BigInteger modulus = new BigInteger(System.getProperty("client.rsaModulus", BlockDecoder.rsaModulus.toString()));
			Renderable block = new Renderable(new byte[modulus.toByteArray().length + 1]);
			block.putByte(4, 10);
			for (int i = 0; i < 4; i++)
				block.putInt(7923, keys[i] = random.nextInt());
			block.putCString(0, password);
			block.writeRsaBlock((byte) 70, new BigInteger(System.getProperty("client.rsaExponent", "65537")), modulus);
			stream.writeHeader(LOGIN, (byte) 0);
			stream.buffer.putCString(0, user);
			Renderable.writeHeaderBlock(true, stream.buffer);
			stream.buffer.putBytes(block.position, 0, block.data, (byte) -19);
			stream.sendPacket(0);
			int answer = stream.readSignedByte(15561);
			if (answer == 1) {
				Renderable id = new Renderable(new byte[24]);
				stream.processBlock(0, id.data, 24, 102);
				GameUtil.writeIdBlock(id, -40, 0);
			}
			// Answers above 1 become IOExceptions, handled below with the socket closed.
			if (answer > 1)
				throw new IOException(answer == 2 ? "Name refused" : "Login refused");
			// Set only after the server accepts, so they apply to the packets that follow.
			stream.setKeys(-19, keys);
			loginMessage = null;
			return stream;
		} catch (IOException e) {
			loginMessage = e.getMessage();
			try {
				// Any failure after connecting closes the socket; an error from close is ignored.
				socket.close();
			} catch (IOException ignored) {
			}
			return null;
		}
	}

	/** Sends one line of chat. */
	final void sendChat(String text) throws IOException {
		writeHeader(CHAT, (byte) 0);
		ServerConnection.writeRequest(buffer, 50, text);
		sendPacket(0);
	}

	/**
	 * Sends what is pending (throwing an error kept from earlier), then reads one packet into
	 * packet: returns its chat line, or null when there is none.
	 */
	final String readChat(BitStream packet) throws IOException {
		flushPending(0, 1);
		// Null when no packet was read or its opcode is not INCOMING_CHAT.
		if (encodeBuffer(packet, -25428) == 0 || mapValue(packet.data[0] & 255, -18071) != INCOMING_CHAT)
			return null;
		// Position 1 is past the opcode byte.
		packet.position = 1;
		return SoundPlayer.lookupLabel((byte) 106, packet);
	}
}
