/*
 * Checks the buffer classes: Renderable writes and reads numbers big-endian, and smart values take
 * one byte below 128 and two up to 32767. Strings go out as Windows-1252, and an RSA block sealed
 * with the public key opens with the private one. BitStream reads bits most significant first,
 * buffers come from the shared pool, and ArrayOps copies handle overlap. Failures inside the
 * buffer code surface as ErrorReporter with the real exception as cause, which causeOf unwraps.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class BufferTest {

	/**
	 * Runs r, expects an ErrorReporter, and returns the class of its cause.
	 */
	static Class<?> causeOf(Runnable r) {
		return assertThrows(ErrorReporter.class, r::run).getCause().getClass();
	}

	@Test
	void numbersAreBigEndian() {
		Renderable p = new Renderable(new byte[32]);
		p.putByte(4, 0xAB);
		// putShort keeps the low 16 bits: 0xFFFE gives bytes FF FE, read back signed as -2.
		p.putShort(2062674920, 0xFFFE);
		p.putInt(7923, 0x12345678);
		p.putInt(7923, 0x9ABCDEF0);
		p.putInt(7923, -2);
		// Only the first 7 bytes are compared: 0xAB, then FF FE, then 12 34 56 78 from the first
		// int.
		assertArrayEquals(new byte[] { (byte) 0xAB, -1, -2, 0x12, 0x34, 0x56, 0x78 }, Arrays.copyOf(p.copyData(-100), 7));
		// readIntAt takes an absolute index; 3 is where the first int starts after the 1-byte and
		// 2-byte writes.
		assertEquals(0x12345678, Renderable.readIntAt(p.data, 13644, 3));

		p.position = 0;
		// 0xAB read as a signed byte is 171 - 256 = -85.
		assertEquals(-85, p.readSignedByte(80));
		assertEquals(-2, p.readSignedShort(32767));
		// readLong joins the two ints written at 3 and 7, high first, into 0x123456789ABCDEF0.
		assertEquals(0x123456789ABCDEF0L, p.readLong(-668550304));
		assertEquals(-2, p.readInt(-1596364088));
		// 1 + 2 + 8 + 4 bytes read leave the position at 15.
		assertEquals(15, p.position);
	}

	@Test
	void smartValuesTakeOneOrTwoBytes() {
		Renderable p = new Renderable(new byte[16]);
		for (int v : new int[] { 0, 127, 128, 32767 }) {
			// 0 and 127 take one byte each and 128 and 32767 take two each, so the four values
			// fill 6 bytes.
			p.putSmart(v, -1);
		}
		assertEquals(6, p.position);
		// Values above 32767 or below 0 are refused with IllegalArgumentException.
		assertEquals(IllegalArgumentException.class, causeOf(() -> p.putSmart(32768, -1)));
		assertEquals(IllegalArgumentException.class, causeOf(() -> p.putSmart(-1, -1)));
		p.position = 0;
		for (int v : new int[] { 0, 127, 128, 32767 }) {
			assertEquals(v, p.readSmartSigned((byte) 62));
		}

		Renderable u = new Renderable(new byte[] { 1, 2, (byte) 0x80, 0, 1, 0 });
		// 258 is bytes 01 02 as a short; 256 is 80 00 01 00 with the top bit dropped, so a set top
		// bit marks a four-byte value.
		assertEquals(258, u.readUnsignedSmart((byte) 100));
		assertEquals(256, u.readUnsignedSmart((byte) 100));
	}

	@Test
	void stringsAreWindows1252() {
		Charset cp1252 = Charset.forName("windows-1252");
		// Mixes ASCII, Latin-1 é and characters from Windows-1252's 0x80-0x9F range: euro, Y with
		// diaeresis and trade mark.
		String text = "A\u20ac\u0178\u00e9\u2122~";
		Renderable p = new Renderable(new byte[32]);
		p.putCString(0, text);
		p.putCString(0, "");
		int end = p.position;
		p.putJString(text + "\u4e00\u0081", -263);
		byte[] jstr = Arrays.copyOfRange(p.data, end, p.position);
		assertArrayEquals((text + "??\0").getBytes(cp1252), jstr);

		p.position = 0;
		// readVersionedString reads back what putCString wrote, empty string included, and stops
		// exactly where the writes ended.
		assertEquals(text, p.readVersionedString(127));
		assertEquals("", p.readVersionedString(127));
		assertEquals(end, p.position);

		// An embedded NUL would end a C string early, so putCString refuses it.
		assertEquals(IllegalArgumentException.class, causeOf(() -> p.putCString(0, "a\0b")));
		p.position = 0;
		// The first byte read is checked; with 5 there the read is refused with
		// IllegalStateException.
		p.data[0] = 5;
		assertEquals(IllegalStateException.class, causeOf(() -> p.readVersionedString(127)));
	}

	@Test
	void rsaBlockDecryptsWithThePrivateKey() {
		// A fixed seed gives the same 512-bit modulus on every run.
		Random random = new Random(10);
		BigInteger p = BigInteger.probablePrime(256, random);
		BigInteger q = BigInteger.probablePrime(256, random);
		BigInteger mod = p.multiply(q);
		BigInteger exp = BigInteger.valueOf(65537);
		// priv is the inverse of 65537 mod (p-1)(q-1), the RSA private exponent.
		BigInteger priv = exp.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));

		Renderable block = new Renderable(new byte[80]);
		block.putByte(4, 10);
		block.putInt(7923, 123456789);
		block.putCString(0, "password");
		byte[] plain = block.copyData(-100);
		// Afterwards the buffer holds a length byte at index 0 and then that many sealed bytes,
		// with the position just past them.
		block.writeRsaBlock((byte) 1, exp, mod);

		int length = block.data[0] & 0xFF;
		assertEquals(1 + length, block.position);
		byte[] sealed = Arrays.copyOfRange(block.data, 1, 1 + length);
		// Raising the sealed number to priv mod n gives back the plain bytes; the leading byte 10
		// keeps toByteArray from adding or dropping a zero byte.
		assertArrayEquals(plain, new BigInteger(sealed).modPow(priv, mod).toByteArray());
	}

	@Test
	void bitsAreReadMostSignificantFirst() {
		BitStream s = new BitStream(8);
		s.putInt(7923, 0xB35CFF12);
		s.position = 0;
		s.seekBytes(8);
		assertEquals(1, s.readBits(1, true));
		// 0xB35CFF12 begins 1 011 00110 1011100, so reads of 1, 3, 5 and 7 bits give 1, 3, 6 and
		// 92 and leave 0xFF12.
		assertEquals(3, s.readBits(3, true));
		assertEquals(6, s.readBits(5, true));
		assertEquals(92, s.readBits(7, true));
		assertEquals(0xFF12, s.readBits(16, true));
		s.position = 1;
		s.seekBytes(8);
		// From byte 1 the next 20 bits are 0x5C, 0xFF and the high nibble of 0x12: 0x5CFF1.
		assertEquals(0x5CFF1, s.readBits(20, true));
		s.updateByteOffset(60);
		// The read ended at bit 8 + 20 = 28, which rounds up to byte 4.
		assertEquals(4, s.position);
		s.position = 0;
		s.seekBytes(8);
		// A 32-bit read returns the whole int unchanged, sign bit included.
		assertEquals(0xB35CFF12, s.readBits(32, true));
	}

	@Test
	void buffersComeFromThePoolWhileItHoldsOne() {
		byte[] pooled = new byte[100];
		// The pool holds one 100-byte buffer; the first Renderable(100) takes it and empties its
		// slot.
		Utf8Codec.smallBuffers = new byte[][] { pooled };
		ByteTables.smallCount = 1;
		assertSame(pooled, new Renderable(100).data);
		assertNull(Utf8Codec.smallBuffers[0]);
		// With the slot empty, a fresh array of the requested size is made.
		assertEquals(100, new Renderable(100).data.length);
		// acquireBuffer gives null once the pool has nothing left.
		assertNull(ByteCodec.acquireBuffer(100, false));
	}

	@Test
	void copiesOverlapBothWays() {
		byte[] src = new byte[40];
		new Random(3).nextBytes(src);
		// Each case is {from, to, length}: a forward and a backward overlap, a shift by one, and a
		// copy onto itself, each checked against System.arraycopy.
		for (int[] c : new int[][] { { 2, 7, 30 }, { 7, 2, 30 }, { 0, 1, 5 }, { 5, 5, 9 } }) {
			byte[] got = src.clone();
			byte[] want = src.clone();
			System.arraycopy(want, c[0], want, c[1], c[2]);
			ArrayOps.copyBytes(got, c[0], got, c[1], c[2]);
			assertArrayEquals(want, got);
		}
		int[] ints = new int[30];
		Arrays.fill(ints, 7);
		// fillZero takes a start and a count, so 3, 20 clears indexes 3 to 22; a negative count
		// changes nothing.
		ArrayOps.fillZero(ints, 3, 20);
		ArrayOps.fillZero(ints, 0, -2);
		int[] want = new int[30];
		Arrays.fill(want, 7);
		Arrays.fill(want, 3, 23, 0);
		assertArrayEquals(want, ints);
	}
}
