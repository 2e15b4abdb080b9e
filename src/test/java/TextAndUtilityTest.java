/*
 * The tests check standalone helpers: name sanitizing, byte-to-text decoding, error printing and
 * text replacement. They also check that the key-stream cipher is deterministic, that NodeList
 * hands out the last linked node first, the bit helpers and mu-law table, and the monotonic clock
 * and pollTimer. clockNeverGoesBack writes a private static field through reflection, so the clock
 * keeps that changed state for later callers in the same run.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class TextAndUtilityTest {

	@Test
	void namesAreTrimmedFilteredAndNormalized() {
		// The name is trimmed and lowercased, and its trailing underscore is dropped.
		assertEquals("borvan", TextSanitizer.sanitize(-1, "  Borvan_ "));
		// Accented letters are folded to their base letters, and the inner space becomes an
		// underscore.
		assertEquals("ian_ian", TextSanitizer.sanitize(-1, "\u00ccan \u00ecan"));
		// The leading non-breaking space and the trailing hyphen are trimmed; the inner space and
		// hyphen each become an underscore.
		assertEquals("a__b", TextSanitizer.sanitize(-1, "\u00a0A -b-"));
		// Brackets and '#' are kept, '!', '@' and '.' are removed, and accented letters are
		// folded.
		assertEquals("[eca]#n", TextSanitizer.sanitize(-1, "[\u00c9\u00e7\u00c0]#!@.\u00f1"));
		assertEquals("abcdefghijkl", TextSanitizer.sanitize(-1, " abcdefghijkl "));
		// Twelve characters are allowed after trimming; thirteen give null.
		assertNull(TextSanitizer.sanitize(-1, "abcdefghijklm"));
		// A name left empty once separators or disallowed characters are removed gives null, and
		// so does a null name.
		assertNull(TextSanitizer.sanitize(-1, " _- "));
		assertNull(TextSanitizer.sanitize(-1, "!?!"));
		assertNull(TextSanitizer.sanitize(-1, null));
		assertFalse(ServerConnection.isAllowedChar((byte) 118, '\n'));
		assertFalse(ServerConnection.isAllowedChar((byte) 118, '\u20ac'));
		assertEquals('y', NameCipher.normalizeChar('\u0178', 111));
	}

	@Test
	void textIsDecodedAndErrorsPrintOnSeparateLines() {
		byte[] bytes = { 'A', 0, (byte) 0x80, (byte) 0x81, (byte) 0xE9, (byte) 0x9F, 'B' };
		// The zero byte is dropped and 0x81 becomes '?'.
		assertEquals("A\u20ac?\u00e9\u0178B", ByteCodec.readString(bytes, 0, 255, bytes.length));
		assertEquals("\u00e9\u0178", ByteCodec.readString(bytes, 4, 255, 2));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// Each "%0a" becomes a newline, the text gets "Error: " in front, and println adds the
			// line separator; false prints nothing.
			TextureRasterizer.printError("one%0atwo %0a%0a", true);
			TextureRasterizer.printError("not printed", false);
		} finally {
			System.setOut(out);
		}
		assertEquals("Error: one\ntwo \n\n" + System.lineSeparator(), printed.toString());
		// Replaced text is not scanned again, so "%0a" is doubled once rather than over and over.
		assertEquals("a%0a%0ab", WidgetManager.replaceText("a%0ab", "%0a", "%0a%0a", -121));
	}

	@Test
	void ciphersFromTheSameKeysGiveTheSameWords() {
		int[] keys = { 1, 2, 3, 4 };
		NameCipher one = new NameCipher(keys);
		NameCipher two = new NameCipher(keys);
		int[] words = new int[512];
		// 512 words run past the first refill, so both halves of the generator's cycle are
		// compared.
		for (int i = 0; i < 512; i++) {
			words[i] = one.nextKey((byte) -89);
			assertEquals(words[i], two.nextKey((byte) -89));
		}
		// Words of the ISAAC generator for these keys, before and after the first refill.
		assertEquals(-621246914, words[0]);
		assertEquals(681500538, words[255]);
		assertEquals(1010642953, words[256]);
		assertEquals(-962902924, words[511]);
	}

	@Test
	void listsGiveTheLastLinkedFirst() {
		NodeList list = new NodeList();
		assertNull(list.takeNext(-1));
		Linkable a = new Linkable(), b = new Linkable(), c = new Linkable();
		list.linkBefore(a, 65536);
		list.linkBefore(b, 65536);
		list.linkBefore(c, 65536);
		// Linking a again moves it to the end; after b is unlinked, takeNext gives a, the last one
		// linked, and stepNext then walks back to c.
		list.linkBefore(a, 65536);
		b.unlink(0);
		assertSame(a, list.takeNext(-1));
		assertSame(c, list.stepNext((byte) 40));
		assertNull(list.stepNext((byte) 40));
	}

	@Test
	void bitHelpers() {
		assertEquals(0, ShopItem.bitCount(0, 11189));
		assertEquals(8, ShopItem.bitCount(0xFF, 11189));
		// 0x12345678 has 1+1+2+1+2+2+3+1 = 13 set bits.
		assertEquals(13, ShopItem.bitCount(0x12345678, 11189));
		assertEquals(32, ShopItem.bitCount(-1, 11189));
		// The value is rounded up to a power of two; an exact power such as 1 or 256 stays the
		// same.
		assertEquals(1, ServerConnection.nextPowerOfTwo((byte) -121, 1));
		assertEquals(8, ServerConnection.nextPowerOfTwo((byte) -121, 5));
		assertEquals(256, ServerConnection.nextPowerOfTwo((byte) -121, 256));
		assertEquals(512, ServerConnection.nextPowerOfTwo((byte) -121, 257));
		// The mu-law table: 16-bit samples divided by 256.
		byte[] table = ServerConnection.buildTable(5438);
		assertEquals(-125, table[0]);
		assertEquals(-65, table[0x0F]);
		assertEquals(0, table[0x7F]);
		assertEquals(125, table[0x80]);
		assertEquals(0, table[0xFF]);
	}

	@Test
	void clockNeverGoesBack() throws Exception {
		// The private field holding the last reading is opened through reflection.
		Field last = ClockSource.class.getDeclaredField("lastTime");
		last.setAccessible(true);
		long before = ClockSource.getMonotonicTime(-17978);
		// As if the system clock had been 5 seconds ahead when last read; the offset stays.
		last.setLong(null, System.currentTimeMillis() + 5000);
		// Since the stored reading is 5 s ahead of the system clock, the result carries that 5 s
		// offset and does not drop below before + 5000.
		long after = ClockSource.getMonotonicTime(-17978);
		assertTrue(after >= before + 5000);
		assertTrue(ClockSource.getMonotonicTime(-17978) >= after);
	}

	@Test
	void pollTimerSleepsOnlyForTheBackgroundTick() {
		long start = System.nanoTime();
		GameUtil.pollTimer((byte) -123, 2000L);
		// With these arguments the first two calls return almost at once, well under a second
		// together.
		GameUtil.pollTimer((byte) 95, -5L);
		assertTrue(System.nanoTime() - start < 1_000_000_000L);
		start = System.nanoTime();
		// With these arguments the call waits about 20 ms, at least 19 ms.
		GameUtil.pollTimer((byte) 95, 20L);
		assertTrue(System.nanoTime() - start >= 19_000_000L);
	}
}
