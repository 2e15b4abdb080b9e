/*
 * Builds outgoing packets in one BitStream and parses incoming length-prefixed packets.
 * writeHeader starts a packet two bytes past bufferOffset, leaving room for its length. sendPacket
 * calls writeLength to fill in a one- or two-byte length, which then moves bufferOffset past the
 * packet, and flushPending hands bytes 0 to bufferOffset to sendRaw and resets the buffer.
 * Failures caught during an automatic flush or a read are stored in hasError and errorMessage, and
 * the next flushPending throws them as IOException. readPacket reverses the length encoding, and
 * each method wraps a RuntimeException with ErrorWrapper.wrap and a tag holding its arguments.
 */
import java.io.IOException;

class PacketWriter{

	final void writeHeader(int value, byte guard) {
		try {
			// ~a < ~b means a > b, so with maxSize 5000 a flush runs once more than 4000 bytes are
			// queued; a failure here is only recorded and surfaces from the next flushPending.
			if (~bufferOffset < ~(maxSize * 4 / 5)) {
				try {
					flushPending(0, 1);
				} catch (IOException e) {
					hasError = true;
					errorMessage = e.getMessage();
				}
			}
			// updateTimer(-86) divides 83 by (19 + 86) / 62 = 1, so this call does not divide by
			// zero.
			if (guard <= 86)
				updateTimer(-86);
			updateCount++;
			// Two bytes past the packet start are reserved for the length; writeLength treats the
			// byte at bufferOffset + 2 as the packet's first body byte.
			buffer.position = 2 + bufferOffset;
			buffer.putByte(4, value);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.P(" + value + ',' + guard + ')');
		}
	}

	/**
	 * Zero turns off the read time-out in readPacket; each time it trips, the limit doubles.
	 */
	int timeoutCounter = 0;

	int flushStream(boolean markError) throws IOException {
		try {
			flushCallCount++;
			if (markError)
				hasError = true;
			return 0;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.F(" + markError + ')');
		}
	}

	final int mapValue(int value, int guard) {
		try {
			mapCount++;
			// Any guard but -18071 drops altEncoder, which stops the extra keying in writeLength.
			if (guard != -18071)
				altEncoder = null;
			// Addition binds tighter than &, so this is (value - key) & 255: value 10 with key 20
			// gives -10 & 255 = 246.
			return value + -encoder.nextKey((byte) -89) & 255;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.K(" + value + ',' + guard + ')');
		}
	}

	void updateTimer(int check) {
		try {
			// When (19 - check) / 62 is zero, that is for check from -42 to 80, this throws
			// ArithmeticException, which is wrapped.
			int guard = 83 / ((19 - check) / 62);
			tickCount++;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.B(" + check + ')');
		}
	}

	void sendRaw(int offset, int length, byte[] data, int check) throws IOException {
		try {
			callbackCount++;
			// flushPending always passes 4900, so buffer is kept.
			if (check == 4900)
				return;
			buffer = null;
		} catch (RuntimeException e) {
			throw ErrorWrapper
					.wrap(e, "m.D(" + offset + ',' + length + ',' + ((data != null) ? "{...}" : "null") + ',' + check + ')');
		}
	}

	void processBlock(int mode, byte[] block, int start, int length) throws IOException {
		try {
			// sendBuffered passes 102, so its calls get past this check.
			if (length <= 96)
				return;
			emptyCount++;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.A(" + mode + ',' + ((block != null) ? "{...}" : "null") + ',' + start + ','
					+ length + ')');
		}
	}

	// Writes the length of the current packet in front of it; lengths of at least minLength take two bytes.
	final void writeLength(int minLength) {
		try {
			if (altEncoder != null) {
				// The key is added to the first body byte, truncated to a byte, before the stats
				// below read that byte as the slot.
				buffer.data[2 + bufferOffset] = (byte) ((255 & buffer.data[2 + bufferOffset]) + altEncoder.nextKey((byte) -81));
			}
			writeLengthCount++;
			// Body length: bytes since the packet start minus the two reserved length bytes.
			int len = -bufferOffset + buffer.position - 2;
			if (len >= minLength) {
				// Two-byte form: a len of 300 writes 160 + 300 / 256 = 161, then the low part of
				// 300.
				buffer.data[bufferOffset] = (byte) (160 + len / 256);
				buffer.data[bufferOffset + 1] = (byte) BitMath.bitAnd(len, 255);
				if (client.flowFlag != 0) {
					buffer.data[bufferOffset] = (byte) len;
					buffer.position--;
					buffer.data[1 + bufferOffset] = buffer.data[buffer.position];
				}
			} else {
				// One-byte form: the body's final byte moves into the unused second slot and
				// position drops by one, so nothing else shifts; readPacket likewise stores one
				// byte at out[pendingSize - 1] before the rest.
				buffer.data[bufferOffset] = (byte) len;
				buffer.position--;
				buffer.data[1 + bufferOffset] = buffer.data[buffer.position];
			}
			// maxSize is set to 5000 only in the constructor, so per-slot counts and byte totals,
			// length bytes included, are always kept.
			if (maxSize <= 10000) {
				int slot = buffer.data[2 + bufferOffset] & 255;
				ErrorWrapper.packetCounts[slot]++;
				Profiler.totals[slot] += -bufferOffset + buffer.position;
			}
			// The next packet starts right after this one.
			bufferOffset = buffer.position;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.V(" + minLength + ')');
		}
	}

	final void flushPending(int threshold, int guard) throws IOException {
		try {
			flushAllCount++;
			// A stored failure resets the buffer and is thrown once, since hasError is cleared
			// first.
			if (hasError) {
				buffer.position = 3;
				bufferOffset = 0;
				hasError = false;
				throw new IOException(errorMessage);
			}
			flushTicks++;
			// sendPacket passes 1 ^ threshold, so threshold 1 gives guard 0 and reaches this call,
			// which also drops altEncoder.
			if (guard != 1)
				mapValue(-57, -48);
			// This means flushTicks < threshold, so sending waits for that many calls; threshold 0
			// sends every time, and flushTicks restarts only when bytes were queued.
			if (~threshold < ~flushTicks)
				return;
			if (bufferOffset > 0) {
				flushTicks = 0;
				sendRaw(0, bufferOffset, buffer.data, 4900);
			}
			bufferOffset = 0;
			buffer.position = 3;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.L(" + threshold + ',' + guard + ')');
		}
	}

	private final int readUnsignedShort(int check) throws IOException {
		try {
			readShortCount++;
			int high = readUnsignedByte(114);
			// readLong passes -58, -41, -53 and -50, all below -31, so its reads skip setStream.
			if (check >= -31)
				setStream(null, -4);
			// High byte first: high 1 and low 44 give 300.
			return readUnsignedByte(-64) + high * 256;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.M(" + check + ')');
		}
	}

	final boolean hasPendingData(byte guard) {
		try {
			writeCount++;
			// Any guard other than 3 reports pending data; guard 3 reports it only when bufferOffset
			// > 0.
			if (guard != 3)
				return true;
			if (~bufferOffset < -1)
				return true;
			return false;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.N(" + guard + ')');
		}
	}

	/**
	 * Rethrown by flushPending as the IOException message while hasError is set.
	 */
	String errorMessage;

	final long readLong(int check) throws IOException {
		try {
			longCount++;
			long first = readUnsignedShort(-58);
			long second = readUnsignedShort(-41);
			// When (-24 - check) / 51 is zero, that is for check from -74 to 26, an
			// ArithmeticException is thrown and wrapped.
			int guard = -69 / ((-24 - check) / 51);
			long third = readUnsignedShort(-53);
			// Long shifts use the low six bits of the count, so these are << 16, << 48 and << 32:
			// the four 16-bit reads go from high to low in the order first, second, third, last.
			return readUnsignedShort(-50) + (third << -1571609968) + ((first << -585728656) + (second << 384824672));
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.O(" + check + ')');
		}
	}

	private final int readUnsignedByte(int check) throws IOException {
		try {
			readCount++;
			// The calls pass 114 and -64, giving divisors (17 - 114) / 38 = -2 and 81 / 38 = 2.
			int guard = 59 / ((17 - check) / 38);
			return readSignedByte(15561);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.S(" + check + ')');
		}
	}

	int readSignedByte(int check) throws IOException {
		try {
			// Only 15561 reaches the zero result; any other value returns -28.
			if (check != 15561)
				return -28;
			readZeroCount++;
			return 0;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.G(" + check + ')');
		}
	}

	boolean hasError = false;

	private final void sendBuffered(int start, byte guard, byte[] out) throws IOException {
		try {
			bufferCount++;
			processBlock(0, out, start, 102);
			// readPacket passes 110 and 116, both above 108, so it never reaches setStream here.
			if (guard > 108)
				return;
			setStream(null, -117);
		} catch (RuntimeException e) {
			throw ErrorWrapper
					.wrap(e, "m.H(" + start + ',' + guard + ',' + ((out != null) ? "{...}" : "null") + ')');
		}
	}

	final int encodeBuffer(BitStream bits, int check) {
		try {
			encodeBufferCount++;
			if (check != -25428)
				return -70;
			bits.position = 0;
			// Rewinds so the packet fills bits.data from the start; withPrefix true skips
			// writeLength.
			return readPacket(bits.data, true);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.I(" + ((bits != null) ? "{...}" : "null") + ',' + check + ')');
		}
	}

	static final void setStream(ByteSource source, int check) {
		try {
			RenderState.currentSource = source;
			setStreamCount++;
			// The source is stored either way; only -24553 leaves sequence unchanged.
			if (check == -24553)
				return;
			sequence = 13;
		} catch (RuntimeException e) {
			throw ErrorWrapper
					.wrap(e, "m.R(" + ((source != null) ? "{...}" : "null") + ',' + check + ')');
		}
	}

	static int sequence = 0;

	private NameCipher encoder;

	private NameCipher altEncoder;

	/**
	 * Calls to readPacket since the last completed packet.
	 */
	private int idleTicks;
	/**
	 * Length of the packet being read; 0 until a length has been read.
	 */
	private int pendingSize;

	static final void drainQueue(StreamSink stream, boolean buffered) {
		int flowFlag = client.flowFlag;
		try {
			stream.buffered = buffered;
			if (stream.sink != null)
				stream.sink.index = 0;
			queueCount++;
			StreamSink current = stream.firstChild();
			// Children are drained with buffered false; only the first call uses the given flag.
			// The walk stops when firstChild or nextChild returns null.
			int step = (flowFlag != 0) ? 0 : 1;
			while (true)
				if (step != 0) {
					if (current == null)
						return;
					step = 0;
				} else {
					drainQueue(current, false);
					current = stream.nextChild();
					step = 1;
				}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.J(" + ((stream != null) ? "{...}" : "null") + ',' + buffered + ')');
		}
	}

	private final int readPacket(byte[] out, boolean withPrefix) {
		try {
			encodeCount++;
			if (!withPrefix)
				writeLength(4);
			try {
				idleTicks++;
				// This means idleTicks > timeoutCounter; the stored "time-out" is thrown by the
				// next flushPending, and idleTicks resets only when a packet completes.
				if (timeoutCounter > 0 && ~timeoutCounter > ~idleTicks) {
					timeoutCounter += timeoutCounter;
					hasError = true;
					errorMessage = "time-out";
					return 0;
				}
				// sizes of 160 and above are sent in two bytes
				if (~pendingSize == -1 && ~flushStream(false) <= -3) {
					pendingSize = readSignedByte(15561);
					// This means pendingSize >= 160: the bytes 161 then 44 give (161 - 160) * 256
					// + 44 = 300.
					if (~pendingSize <= -161) {
						pendingSize = (-160 + pendingSize) * 256 + readSignedByte(15561);
					}
				}
				// This waits until flushStream reports at least pendingSize bytes; pendingSize is
				// kept across calls until then.
				if (pendingSize > 0 && ~flushStream(false) <= ~pendingSize) {
					if (pendingSize >= 160) {
						sendBuffered(pendingSize, (byte) 110, out);
						if (client.flowFlag == 0) {
							int size = pendingSize;
							idleTicks = 0;
							pendingSize = 0;
							return size;
						}
					}
					out[-1 + pendingSize] = (byte) readSignedByte(15561);
					if (pendingSize > 1) {
						sendBuffered(-1 + pendingSize, (byte) 116, out);
					}
					int size = pendingSize;
					idleTicks = 0;
					pendingSize = 0;
					return size;
				}
			} catch (IOException e) {
				// A read failure is only recorded; the caller gets 0 and the next flushPending
				// throws.
				hasError = true;
				errorMessage = e.getMessage();
			}
			return 0;
		} catch (RuntimeException e) {
			throw ErrorWrapper
					.wrap(e, "m.U(" + ((out != null) ? "{...}" : "null") + ',' + withPrefix + ')');
		}
	}

	/**
	 * Calls to flushPending since bytes were last sent.
	 */
	private int flushTicks;

	final void sendPacket(int threshold) throws IOException {
		try {
			sendCount++;
			writeLength(160);
			// writeLength(160) chooses the two-byte form for bodies of 160 bytes or more.
			flushPending(threshold, 1 ^ threshold);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.T(" + threshold + ')');
		}
	}

	final void setKeys(int check, int[] keys) {
		try {
			encoder = new NameCipher(keys);
			// A check of -19 or below also builds altEncoder from the same keys.
			if (check > -19)
				return;
			flushCount++;
			altEncoder = new NameCipher(keys);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.Q(" + check + ',' + ((keys != null) ? "{...}" : "null") + ')');
		}
	}

	public PacketWriter() {
		maxSize = 5000;
		bufferOffset = 0;
		idleTicks = 0;
		pendingSize = 0;
		flushTicks = 0;
		errorMessage = "";

		try {
			buffer = new BitStream(maxSize);
			buffer.position = 3;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "m.<init>(" + ')');
		}
	}

	static int updateCount;
	static int mapCount;
	static int flushCallCount;
	static int sendCount;
	static int flushCount;
	static int writeCount;
	static int readShortCount;
	static int readCount;
	static int longCount;
	static int setStreamCount;
	static int queueCount;
	static int encodeBufferCount;
	static int encodeCount;
	static int bufferCount;
	static int emptyCount;
	static int callbackCount;
	static int tickCount;
	static int writeLengthCount;
	BitStream buffer;
	static int readZeroCount;
	/**
	 * End of the last completed packet; bytes before it are ready to send.
	 */
	private int bufferOffset;
	static int flushAllCount;
	private int maxSize;
}
