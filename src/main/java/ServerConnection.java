/*
 * Downloads one resource into a fixed-size Renderable buffer by trying two sources in order, and
 * also hosts static helpers used by other classes. state counts attempts: 0 opens the URL through
 * owner.openUrl, 1 opens a socket to port 443 and sends a JAGGRAB request, 2 means both failed,
 * and 3 means the body was read. tryConnect is polled; once a stream exists it starts this object
 * as a thread whose run fills the buffer. getResponse yields the buffer only in state 3, and
 * finalize releases what the current attempt opened.
 */
import java.awt.image.ImageConsumer;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

final class ServerConnection implements Runnable {
	ServerConnection(Toolkit toolkit, URL url, int size) {
		try {
			this.url = url;
			owner = toolkit;
			responseBuffer = new Renderable(size);
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "ua.<init>("
					+ (toolkit != null ? "{...}" : "null") + ','
					+ (url != null ? "{...}" : "null") + ',' + size + ')');
		}
	}

	private AsyncRequest pendingConnection;
	static int activeCount;

	// Rounds the value up to the next power of two.
	static final int nextPowerOfTwo(byte guard, int value) {
		try {
			nextPowerOfTwoCount++;
			// Decrementing first leaves exact powers unchanged; ORing in shifts of 1, 2, 4, 8 and
			// 16 sets every bit below the highest one. Example: 100 to 99 to 127 gives 128; 64
			// gives 64; 0 gives -1, then 0.
			value--;
			int folded = value | value >>> 1838733089;
			value = folded | folded >>> 686101954;
			if (guard >= -117) {
				nextPowerOfTwo((byte) -125, 15);
			}
			int folded2 = value | value >>> 936087908;
			int folded3 = folded2 | folded2 >>> -653377016;
			value = folded3 | folded3 >>> -246828304;
			return 1 + value;
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "ua.C(" + guard + ',' + value + ')');
		}
	}

	/**
	 * Advances the download by one step and returns true only once state is 2 or more; getResponse
	 * then tells success from failure. For each AsyncRequest, status 0 means pending and 1 means
	 * success; any other status moves to the next state.
	 */
	final synchronized boolean tryConnect(final int pendingStatus) {
		try {
			connectCount++;
			// ~state <= -3 means state >= 2.
			if (~state <= -3)
				return true;
			if (~state == -1) {
				if (primaryConnection == null)
					primaryConnection = owner.openUrl(url, -128);
				if (~primaryConnection.status == -1)
					return false;
				if (~primaryConnection.status != -2) {
					state++;
					primaryConnection = null;
					return false;
				}
			}
			if (state == 1) {
				if (socketConnection == null)
					socketConnection = owner
							.openSocket(url.getHost(), -23414, 443);
				if (socketConnection.status == 0)
					return false;
				if (~socketConnection.status != -2) {
					state++;
					socketConnection = null;
					return false;
				}
			}
			if (input == null) {
				try {
					if (state == 0)
						input = (DataInputStream) primaryConnection.result;
					if (state == 1) {
						Socket socket = (Socket) socketConnection.result;
						socket.setSoTimeout(10000);
						OutputStream outputStream = socket.getOutputStream();
						// The socket path writes byte 17 and then the request line, and reads the
						// reply directly from the socket.
						outputStream.write(17);
						outputStream
								.write(StringUtil.toBytes((byte) 38, "JAGGRAB "
										+ url.getFile() + "\n\n"));
						input = new DataInputStream(socket.getInputStream());
					}
					// Each new stream fills the buffer from its start.
					responseBuffer.position = 0;
				} catch (IOException e) {
					// Frees this attempt's resources and falls back to the next state, with no
					// reader thread for it.
					finalize();
					state++;
					return false;
				}
			}
			// Only one reader thread is requested per stream; finalize clears this so a later
			// attempt requests another.
			if (pendingConnection == null)
				pendingConnection = owner.startThread(5, 0, this);
			// Still waiting while the thread request's status equals pendingStatus.
			if (pendingStatus == pendingConnection.status)
				return false;
			// If the thread could not be started, this attempt is dropped; otherwise run now does
			// the reading.
			if (~pendingConnection.status != -2) {
				finalize();
				state++;
			}
			return false;
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "ua.E(" + pendingStatus + ')');
		}
	}

	static int hashCount;

	/**
	 * Accepts a character that is not an ISO control and is a letter or digit per CharClass, or
	 * appears in NameChars.symbols or MenuBox.markers; ~ch == ~x is the same test as ch == x.
	 */
	static final boolean isAllowedChar(byte guard, char ch) {
		try {
			hashCount++;
			if (Character.isISOControl(ch)) {
				return false;
			}
			if (CharClass.isLetterOrDigit(ch, -128)) {
				return true;
			}
			char[] symbols = NameChars.symbols;
			for (int k = 0; symbols.length > k; k++) {
				if (~ch == ~symbols[k]) {
					return true;
				}
			}
			char[] extra = MenuBox.markers;
			for (int l = 0; extra.length > l; l++) {
				if (~ch == ~extra[l]) {
					return true;
				}
			}
			if (guard < 99)
				nextPowerOfTwo((byte) -113, -106);
			return false;
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "ua.A(" + guard + ',' + ch + ')');
		}
	}

	static ImageConsumer consumer;
	private Toolkit owner;
	static int mixCount;
	static int enterCount;
	private AsyncRequest socketConnection;
	private int state;
	static int tables[];
	private DataInputStream input;
	static int resultCount;
	private AsyncRequest primaryConnection;
	private Renderable responseBuffer;
	static int[] bufferSizes;
	static int connectCount;
	static int finalizeCount;
	private URL url;
	static int nextPowerOfTwoCount;
	static {
		bufferSizes = new int[12];
		tables = null;
		consumer = null;
	}

	/**
	 * ~state == -4 means state 3, so this returns null before run succeeds, after a failure, or
	 * when guard is not 1.
	 */
	final Renderable getResponse(int guard) {
		try {
			if (guard != 1)
				return null;
			resultCount++;
			if (~state == -4) {
				return responseBuffer;
			}
			return null;
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "ua.B(" + guard + ')');
		}
	}

	// Builds a mu-law decoding table.
	static final byte[] buildTable(int guard) {
		try {
			enterCount++;
			byte[] table = new byte[256];
			// k runs from -128 to 126; the inverted code gives the sign in bit 7, the exponent in
			// bits 4-6 and the mantissa in bits 0-3.
			for (int k = -128; ~k > -128; k++) {
				int inverted = ~(byte) k;
				int sign = inverted & 0x80;
				// This equals ((8m + 132) << e) - 132. Example: k = -1 inverts to 0, giving 132 -
				// 132 = 0; k = 0 inverts to all ones, giving 32256 - 132 = 32124, which is
				// negated.
				int sample = (1 + ((inverted & 0xf | 0x10) << 2001457505) << 2 + (inverted >> 240002052 & 7)) - 132;
				if (~sign != -1) {
					sample = -sample;
				}
				// k & 255 sends negative k to indices 128-255; dividing by 256 truncates toward
				// zero, so k = 0 stores -32124/256 = -125.
				table[BitMath.bitAnd(255, k)] = (byte) (sample / 256);
			}
			if (guard != 5438) {
				isAllowedChar((byte) 105, 'e');
			}
			return table;
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "ua.D(" + guard + ')');
		}
	}

	/**
	 * Appends a putSmart length prefix and then the bytes as encoded by RenderState.currentSource,
	 * and returns how far the position advanced from its start.
	 */
	static final int writeRequest(Renderable packet, int guard, String text) {
		try {
			activeCount++;
			int start = packet.position;
			byte[] bytes = StringUtil.toBytes((byte) 30, text);
			packet.putSmart(bytes.length, -1);
			packet.position += RenderState.currentSource.encode(0, bytes, (byte) -101,
					bytes.length, packet.data, packet.position);
			if (guard < 46) {
				consumer = null;
			}
			return -start + packet.position;
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e,
					"ua.F(" + (packet != null ? "{...}" : "null") + ',' + guard
							+ ','
							+ (text != null ? "{...}" : "null")
							+ ')');
		}
	}

	/**
	 * Closes the stream, the socket and the reader, ignoring errors, and nulls each along with
	 * pendingConnection so the next attempt starts fresh. It overrides Object.finalize, so garbage
	 * collection may also call it.
	 */
	protected final void finalize() {
		try {
			finalizeCount++;
			if (primaryConnection != null) {
				if (primaryConnection.result != null) {
					try {
						((DataInputStream) primaryConnection.result).close();
					} catch (Exception e) {
					}
				}
				primaryConnection = null;
			}
			if (socketConnection != null) {
				if (socketConnection.result != null) {
					try {
						((Socket) socketConnection.result).close();
					} catch (Exception e) {
					}
				}
				socketConnection = null;
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
				input = null;
			}
			pendingConnection = null;
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "ua.finalize(" + ')');
		}
	}

	/**
	 * Runs on the thread started by tryConnect and reads until the stream ends or the buffer is
	 * full.
	 */
	public final void run() {
		int flowFlag = client.flowFlag;
		try {
			mixCount++;
			try {
				boolean readFirst = flowFlag != 0;
				for (;;) {
					if (readFirst
							|| (~responseBuffer.position > ~responseBuffer.data.length)) {
						readFirst = false;
						int bytesRead = input.read(responseBuffer.data,
								responseBuffer.position, -responseBuffer.position
										+ responseBuffer.data.length);
						if (bytesRead >= 0) {
							responseBuffer.position += bytesRead;
						} else {
							break;
						}
					} else {
						break;
					}
				}
				// A completely full buffer means the body may not have fit, so it is raised as an
				// error and the attempt counts as failed.
				if (~responseBuffer.position == ~responseBuffer.data.length)
					throw new Exception(("HG1: " + responseBuffer.data.length)
							+ " " + url);
				// Updates are made under the lock that tryConnect holds, so a poll never sees a
				// half-finished change.
				synchronized (this) {
					finalize();
					state = 3;
				}
			} catch (Exception e) {
				synchronized (this) {
					finalize();
					state++;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "ua.run(" + ')');
		}
	}

}
