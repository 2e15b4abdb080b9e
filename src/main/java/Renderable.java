/*
 * Reads and writes a byte array through one shared cursor, position: each get reads from it and
 * moves it forward, and each put stores at it and moves it forward. Values must therefore be read
 * back in the same order they were written. Numbers are big-endian. The smart forms take one or
 * two bytes, chosen by the top bit of the first byte, and strings end with a 0 byte. Higher steps
 * build on these primitives: verifyCrc checks a trailing checksum, writeRsaBlock replaces
 * everything written so far with its modPow result, and writeHeaderBlock copies a 24-byte block
 * from the cache file. The static ...Calls fields count how often each method runs.
 */
import java.io.IOException;
import java.math.BigInteger;

class Renderable extends Linkable {

	/**
	 * Reads two big-endian ints, with the first as the high half. Each is masked with 0xFFFFFFFFL
	 * so that a negative low int cannot sign-extend into the high half. Subtracting the negated
	 * low half is the same as adding it.
	 */
	final long readLong(int guard) {
		try {
			if (guard != -668550304) {
				crcTable = null;
			}
			readLongCalls++;
			return ((0xFFFFFFFFL & readInt(-1596364088)) << -668550304) - -(0xFFFFFFFFL & readInt(-1596364088));
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.DA(" + guard + ')');
		}
	}

	/**
	 * Returns the raw byte, so stored values 0x80 to 0xFF come back as -128 to -1.
	 * readUnsignedByte gives 0 to 255 instead.
	 */
	final byte readSignedByte(int guard) {
		try {
			int i = 90 / ((34 - guard) / 36);
			readSignedByteCalls++;
			return data[position++];
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.IA(" + guard + ')');
		}
	}

	/**
	 * Peeks at the next byte without consuming it. ~i <= -129 means i >= 128, which selects the
	 * two-byte form, and 32768 is taken off to clear that marker bit. For example, byte 05 reads
	 * as 5, and bytes 81 2C read as 0x812C - 32768 = 300.
	 */
	final int readSmartSigned(byte guard) {
		try {
			readSmartSignedCalls++;
			int i = 0xFF & data[position];
			if (guard != 62) {
				return -113;
			}
			if (~i <= -129) {
				return readUnsignedShort((byte) -106) - 32768;
			} else {
				return readUnsignedByte(false);
			}
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.V(" + guard + ')');
		}
	}

	/**
	 * Expects a 0 byte first and throws otherwise, then reads up to and including a terminating 0.
	 * This matches the layout that putCString writes.
	 */
	final String readVersionedString(int guard) {
		try {
			readVersionedStringCalls++;
			byte b = data[position++];
			if (guard <= 121) {
				putBytes(40, -72, null, (byte) -86);
			}
			if (b != 0) {
				throw new IllegalStateException("Bad version number in gjstr2");
			}
			int i = position;
			while (data[position++] != 0)
				;
			// Length excludes the terminator. For example, if text starts at 10 and the 0 is at
			// 13, position ends at 14, so j = 14 - 10 - 1 = 3.
			int j = -i + position - 1;
			if (j == 0) {
				return "";
			}
			return ByteCodec.readString(data, i, 255, j);
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.GA(" + guard + ')');
		}
	}

	/**
	 * Must be called with position just past a trailing four-byte checksum. The cursor steps back
	 * 4 so the checksum covers the data before that int, then readInt moves it forward again, so
	 * position ends where it started. Comparing ~j with ~k is the same as comparing j with k.
	 */
	final boolean verifyCrc(int guard) {
		try {
			if (guard != -2074758360) {
				putJString(null, -95);
			}
			verifyCrcCalls++;
			position -= 4;
			int j = ByteCodec.crc32(data, position, 115, 0);
			int k = readInt(guard + 478394272);
			if (~j == ~k)
				return true;
			return false;
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.K(" + guard + ')');
		}
	}

	/**
	 * Returns a new array with only the bytes before position. The cursor is not moved.
	 */
	final byte[] copyData(int guard) {
		int flowFlag = client.flowFlag;
		try {
			copyDataCalls++;
			byte copy[] = new byte[position];
			if (guard > -68) {
				return null;
			}
			int j = 0;
			boolean check;
			if (flowFlag != 0)
				check = false;
			else
				check = true;
			// The check flag alternates between the end test and one copy step. When flowFlag is 0
			// it starts with the test, so a position of 0 returns an empty array.
			while (true) {
				if (check) {
					if (j >= position) {
						return copy;
					}
					check = false;
					continue;
				}
				copy[j] = data[j];
				j++;
				check = true;
			}
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.HA(" + guard + ')');
		}
	}

	/**
	 * Works on the shared client.stringData and MenuBox.stringOffset rather than on an instance.
	 * Each byte is turned into a char one at a time.
	 */
	static final String readStringFromStaticBuffer(int guard) {
		int flowFlag = client.flowFlag;
		try {
			readCStringCalls++;
			String s = "";
			boolean check;
			if (guard != -21840) {
				paintPixels(49, (byte[]) null);
				if (flowFlag != 0)
					check = false;
				else
					check = true;
			} else {
				check = true;
			}
			while (true) {
				if (check) {
					// Reads client.stringData from MenuBox.stringOffset up to a 0 byte; the terminator is consumed
					// too.
					if (client.stringData[MenuBox.stringOffset] == 0) {
						MenuBox.stringOffset++;
						return s;
					}
					check = false;
					continue;
				}
				s = (new StringBuffer(String.valueOf(s))).append((char) client.stringData[MenuBox.stringOffset++]).toString();
				check = true;
			}
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.T(" + guard + ')');
		}
	}

	/**
	 * Appends exactly 24 bytes to playerBuf at its position.
	 */
	static final void writeHeaderBlock(boolean guard, Renderable playerBuf) {
		int flowFlag = client.flowFlag;
		try {
			writeHeaderCalls++;
			byte idBlock[] = new byte[24];
			if (!guard) {
				return;
			}
			// With no fileStore, idBlock keeps its all-zero contents.
			if (CacheState.fileStore != null) {
				try {
					CacheState.fileStore.seek(0, 0L);
					CacheState.fileStore.readFully(idBlock, 0);
					int i = 0;
					boolean check;
					if (flowFlag != 0)
						check = false;
					else
						check = true;
					// Stops at the first non-zero byte; an all-zero block is treated as missing
					while (true) {
						if (check) {
							if (i < 24) {
								check = false;
								continue;
							}
						} else if (idBlock[i] == 0 || flowFlag != 0) {
							i++;
							check = true;
							continue;
						}
						if (i >= 24)
							throw new IOException();
						break;
					}
				} catch (Exception exception) {
					// Any failure, including the all-zero case and seek or read errors, replaces
					// the block with -1 bytes, which are written as 0xFF.
					int j = 0;
					boolean check1;
					if (flowFlag != 0)
						check1 = false;
					else
						check1 = true;
					while (true) {
						if (check1) {
							if (j >= 24)
								break;
							check1 = false;
						} else {
							idBlock[j] = -1;
							j++;
							check1 = true;
						}
					}
				}
			}
			playerBuf.putBytes(24, 0, idBlock, (byte) -19);
			return;
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.AA(" + guard + ',' + (playerBuf != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Only the low 8 bits are stored, so a value of 300 is written as 44.
	 */
	final void putByte(int guard, int value) {
		try {
			putByteCalls++;
			if (guard != 4)
				position = -82;
			data[position++] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.S(" + guard + ',' + value + ')');
		}
	}

	/**
	 * Stores the upper byte and then the lower byte, which is the order readUnsignedShort reads.
	 * Bits above 16 are lost.
	 */
	final void putShort(int guard, int value) {
		try {
			data[position++] = (byte) (value >> 2062674920);
			if (guard != 2062674920)
				return;
			putShortCalls++;
			data[position++] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.CA(" + guard + ',' + value + ')');
		}
	}

	/**
	 * Writes a 0 lead byte, the encoded text, and a 0 terminator. A NUL inside s is rejected
	 * because the reader would stop at it. position moves by the count that Utf8Codec.encode
	 * returns.
	 */
	final void putCString(int start, String s) {
		try {
			putCStringCalls++;
			int i = s.indexOf('\0');
			if (i >= 0) {
				throw new IllegalArgumentException((new StringBuffer()).append("NUL character at ").append(i).append(" - cannot pjstr2").toString());
			}
			data[position++] = 0;
			position += Utf8Codec.encode(s.length(), 120, position, data, s, start);
			data[position++] = 0;
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.BA(" + start + ',' + (s != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Uses the same terminator rule as putCString but has no leading 0 byte. ~i <= -1 means i >=
	 * 0, so a NUL found anywhere throws.
	 */
	final void putJString(String s, int guard) {
		try {
			putJStringCalls++;
			if (guard != -263) {
				readSmartSigned((byte) -117);
			}
			int i = s.indexOf('\0');
			if (~i <= -1) {
				throw new IllegalArgumentException((new StringBuffer()).append("NUL character at ").append(i).append(" - cannot pjstr").toString());
			}
			position += Utf8Codec.encode(s.length(), -119, position, data, s, 0);
			data[position++] = 0;
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.P(" + (s != null ? "{...}" : "null") + ',' + guard + ')');
		}
	}

	/**
	 * The buffer comes from ByteCodec.acquireBuffer, and reads and writes start at 0.
	 */
	Renderable(int size) {
		try {
			position = 0;
			data = ByteCodec.acquireBuffer(size, true);
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.<init>(" + size + ')');
		}
	}

	/**
	 * Copies length bytes from the cursor into buffer[offset] through buffer[offset + length - 1].
	 * The cursor moves forward by length.
	 */
	private final void readBytes(byte buffer[], int offset, int length, boolean guard) {
		int flowFlag = client.flowFlag;
		try {
			if (guard) {
				readSignedByte(38);
			}
			readBytesCalls++;
			int i = offset;
			boolean check;
			if (flowFlag != 0)
				check = false;
			else
				check = true;
			while (true) {
				if (check) {
					if (i >= length + offset) {
						return;
					}
					check = false;
				} else {
					buffer[i] = data[position++];
					i++;
					check = true;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.M(" + (buffer != null ? "{...}" : "null") + ',' + offset + ',' + length + ',' + guard + ')');
		}
	}

	/**
	 * Reads and writes go straight into the passed array, starting at index 0.
	 */
	Renderable(byte data[]) {
		try {
			position = 0;
			this.data = data;
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.<init>(" + (data != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Moves the cursor first and then indexes back from it. Bytes 00 00 01 02 give 258. The first
	 * byte's mask keeps only bits 24 to 31, so its sign is preserved.
	 */
	final int readInt(int guard) {
		try {
			position += 4;
			readIntCalls++;
			if (guard != -1596364088)
				putShort(-124, 44);
			return (0xFF & data[position - 1]) + (data[position - 3] << -1416810608 & 0xff0000) + ((data[position - 4] << 1209063512 & ~0xffffff) - -((0xFF & data[position - 2]) << -1596364088));
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.R(" + guard + ')');
		}
	}

	/**
	 * Bytes 01 02 give 258. The 0xff00 mask drops the sign extension of the high byte, so the
	 * result is always between 0 and 65535.
	 */
	final int readUnsignedShort(byte guard) {
		try {
			int i = -73 % ((guard - 33) / 51);
			readUnsignedShortCalls++;
			position += 2;
			return (0xFF & data[position - 1]) + (data[position - 2] << 479438696 & 0xff00);
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.N(" + guard + ')');
		}
	}

	final int readUnsignedByte(boolean guard) {
		try {
			if (guard) {
				return -62;
			}
			readUnsignedByteCalls++;
			return 0xFF & data[position++];
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.FA(" + guard + ')');
		}
	}

	/**
	 * Peeks without consuming. A first byte with its top bit set, seen here as negative, means a
	 * four-byte form with that bit cleared. For example, 80 00 00 05 gives 5. Any other first byte
	 * uses the two-byte form.
	 */
	final int readUnsignedSmart(byte guard) {
		try {
			if (guard < 88) {
				return 17;
			}
			readUnsignedSmartCalls++;
			if (~data[position] > -1)
				return 0x7FFFFFFF & readInt(-1596364088);
			else
				return readUnsignedShort((byte) 118);
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.L(" + guard + ')');
		}
	}

	/**
	 * Treats every byte from 0 up to position as one big-endian number. It then rewrites the
	 * buffer from 0 as a one-byte length followed by the modPow result, leaving position just
	 * after it.
	 */
	final void writeRsaBlock(byte guard, BigInteger exp, BigInteger mod) {
		try {
			int i = -1 / ((-50 - guard) / 51);
			rsaCalls++;
			int length = position;
			position = 0;
			byte plain[] = new byte[length];
			readBytes(plain, 0, length, false);
			// BigInteger reads plain as signed two's complement, and toByteArray may add a leading
			// sign byte.
			byte encrypted[] = (new BigInteger(plain)).modPow(exp, mod).toByteArray();
			position = 0;
			putByte(4, encrypted.length);
			putBytes(encrypted.length, 0, encrypted, (byte) -19);
			return;
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.W(" + guard + ',' + (exp != null ? "{...}" : "null") + ',' + (mod != null ? "{...}" : "null") + ')');
		}
	}

	final int readSignedShort(int maxValue) {
		try {
			position += 2;
			readSignedShortCalls++;
			int i = (data[position - 2] << 1007455176 & 0xff00) - -(0xFF & data[position - 1]);
			// Values above maxValue are moved down by 65536; with maxValue 32767, bytes FF FE give -2.
			if (maxValue >= i)
				return i;
			else
				return i - 65536;
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.O(" + maxValue + ')');
		}
	}

	/**
	 * Does nothing when there is no consumer. Otherwise it sends the whole ScratchData.imageWidth
	 * by Viewport.imageHeight frame from pixels[offset], using the image width as the row stride.
	 */
	static final void paintPixels(int offset, byte pixels[]) {
		try {
			paintPixelsCalls++;
			if (ServerConnection.consumer == null) {
				return;
			}
			ServerConnection.consumer.setPixels(0, 0, ScratchData.imageWidth, Viewport.imageHeight, CacheState.colorModel, pixels, offset, ScratchData.imageWidth);
			ServerConnection.consumer.imageComplete(3);
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.JA(" + offset + ',' + (pixels != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Uses one byte when i < 128 and j >= ~i. Otherwise values from 0 to 32767 get 32768 added so
	 * the top bit marks the two-byte form that readSmartSigned undoes. For example, 300 is written
	 * as 81 2C. Anything else throws.
	 */
	final void putSmart(int i, int j) {
		try {
			putSmartCalls++;
			if (j >= ~i && i < 128) {
				putByte(4, i);
				return;
			}
			if (i >= 0 && ~i > -32769) {
				putShort(2062674920, i + 32768);
				return;
			}
			throw new IllegalArgumentException();
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.Q(" + i + ',' + j + ')');
		}
	}

	/**
	 * Writes four bytes from most to least significant, mirroring readInt.
	 */
	final void putInt(int guard, int value) {
		try {
			putIntCalls++;
			data[position++] = (byte) (value >> -262991656);
			data[position++] = (byte) (value >> 1515493808);
			if (guard != 7923)
				readVersionedString(-59);
			data[position++] = (byte) (value >> 1605172904);
			data[position++] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.U(" + guard + ',' + value + ')');
		}
	}

	/**
	 * Each of these counters is increased by the matching method above.
	 */
	static int putIntCalls;
	static int readIntCalls;
	static int putByteCalls;
	static int copyDataCalls;
	static int putJStringCalls;
	static int putSmartCalls;
	static int verifyCrcCalls;
	static int putShortCalls;
	// CRC-32 lookup table
	static int[] crcTable = new int[256];
	static int readIntAtCalls;
	static int putCStringCalls;
	static int readVersionedStringCalls;
	/**
	 * Indexed directly at position with no bounds check of its own. Running past the end raises an
	 * array index exception, which ErrorReporter wraps.
	 */
	byte data[];
	int position;
	static int readUnsignedByteCalls;
	static int readBytesCalls;
	static int readSmartSignedCalls;
	static int rsaCalls;
	static int readCStringCalls;
	static int readSignedShortCalls;
	static int readSignedByteCalls;
	static int readUnsignedSmartCalls;
	static int putBytesRangeCalls;
	static int paintPixelsCalls;
	static int writeHeaderCalls;
	static int readLongCalls;
	static int readUnsignedShortCalls;
	static String textLabels[];
	static String optionNames[];
	static String stringCache[] = new String[200];
	static int spareCount;

	static {
		// Builds the standard reflected CRC-32 table. For each byte value there are eight rounds,
		// and each round shifts right by one and XORs in 0xedb88320 when the low bit was 1.
		for (int i = 0; i < 256; i++) {
			int j = i;
			for (int l = 0; l < 8; l++)
				if ((j & 1) == 1)
					j = 0xedb88320 ^ j >>> 617559681;
				else
					j >>>= 1;

			crcTable[i] = j;
		}

	}

	/**
	 * Static and works on any array, so it can read an int without going through a Renderable
	 * cursor.
	 */
	static final int readIntAt(byte bytes[], int guard, int offset) {
		try {
			readIntAtCalls++;
			if (guard != 13644) {
				crcTable = null;
			}
			// Uses the same big-endian layout as readInt but reads at index offset without moving any
			// position.
			return (bytes[offset] << 456073720 & ~0xffffff) - (-((0xFF & bytes[offset + 1]) << 1411924528) - ((bytes[offset + 2] & 0xFF) << 1944443528)) + (0xFF & bytes[offset + 3]);
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.KA(" + (bytes != null ? "{...}" : "null") + ',' + guard + ',' + offset + ')');
		}
	}

	/**
	 * Appends src[offset] through src[offset + length - 1] at the cursor. The cursor moves forward
	 * by length.
	 */
	final void putBytes(int length, int offset, byte src[], byte guard) {
		int flowFlag = client.flowFlag;
		try {
			putBytesRangeCalls++;
			int k = offset;
			boolean check;
			if (flowFlag != 0)
				check = false;
			else
				check = true;
			while (true) {
				if (check) {
					// ~k <= ~(offset + length) means k >= offset + length, so this copies length bytes starting at
					// src[offset].
					if (~k <= ~(offset + length)) {
						if (guard != -19) {
							crcTable = null;
							return;
						}
						return;
					}
					check = false;
				} else {
					data[position++] = src[k];
					k++;
					check = true;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "s.EA(" + length + ',' + offset + ',' + (src != null ? "{...}" : "null") + ',' + guard + ')');
		}
	}

}
