import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// Each filler draws N = 16 + 5 pixels from OFF. The depth is 1 and the coordinates advance by 16
// per block, so pixel p reads column COL + p of row ROW + p in the second of the four copies of
// the texture, shifted right by 1 + p / 4 (the shade steps once per 4 pixels).
class SpanFillerTest {

	/**
	 * ZERO_AT is the pixel whose texel one test sets to 0.
	 */
	static final int N = 21, OFF = 2, COL = 3, ROW = 5, ZERO_AT = 6;

	static int[] texture(int size) {
		// Four copies of a size x size texture; the second starts at size * size.
		int[] t = new int[4 * size * size];
		for (int i = 0; i < t.length; i++)
			t[i] = 0x808080 + i * 977;
		return t;
	}

	static int[] background() {
		int[] b = new int[N + 2 * OFF];
		// Every pixel differs, and OFF spare pixels on each side show any write outside the span.
		for (int i = 0; i < b.length; i++)
			b[i] = 0x10203 * 7 * (i + 1);
		return b;
	}

	// mode 0 writes the texel, 1 skips texels that are 0, 2 adds it to half of the pixel.
	static int[] expected(int[] texture, int size, int mode) {
		int[] e = background();
		for (int p = 0; p < N; p++) {
			// For p = 5 the shift is 1 + 5 / 4 = 2.
			int texel = texture[size * size + (ROW + p) * size + COL + p] >>> (1 + p / 4);
			int old = e[OFF + p];
			// The mask keeps each halved channel from taking the low bit of the channel above.
			e[OFF + p] = mode == 2 ? (old >> 1 & 0x7f7f7f) + texel : mode == 1 && texel == 0 ? old : texel;
		}
		return e;
	}

	@Test
	void drawSpanWritesTexels() {
		int[] t = texture(64), dst = background();
		BitMath.drawSpan(N, 0, t, COL, 1, 0, OFF, dst, 16, 1 << 18, -19230, 1 << 20 | 1 << 18, 16, ROW, 0);
		assertArrayEquals(expected(t, 64, 0), dst);
	}

	@Test
	void resamplerBlendedSpanAddsTexelsToHalfThePixels() {
		int[] t = texture(64), dst = background();
		Resampler.drawBlendedSpan(0, 0, OFF, N, 100, 0, 1, COL, t, 1 << 20 | 1 << 18, 16, ROW, 16, dst, 1 << 18);
		assertArrayEquals(expected(t, 64, 2), dst);
	}

	@Test
	void sampleMixerSpanWritesTexels() {
		int[] t = texture(128), dst = background();
		SampleMixer.drawSpan(0, false, N, OFF, 0, t, 1, 16, 1 << 23 | 1 << 21, 0, ROW, 16, dst, 1 << 23, COL);
		assertArrayEquals(expected(t, 128, 0), dst);
	}

	@Test
	void drawSpanLeavesThePixelsUnderTexelZero() {
		int[] t = texture(128), dst = background();
		t[128 * 128 + (ROW + ZERO_AT) * 128 + COL + ZERO_AT] = 0;
		MessageBuffer.drawSpan(COL, 0, OFF, (byte) -40, 0, 0, ROW, 1 << 23 | 1 << 21, t, dst, N, 16, 1, 1 << 21, 16, 0);
		assertArrayEquals(expected(t, 128, 1), dst);
		// The pixel under the zero texel keeps its own background.
		assertEquals(background()[OFF + ZERO_AT], dst[OFF + ZERO_AT]);
	}

	@Test
	void drawTexturedSpanAddsTexelsToHalfThePixels() {
		int[] t = texture(128), dst = background();
		TexturedSpanRenderer.drawTexturedSpan(false, 1 << 23 | 1 << 21, 1, COL, 16, 0, OFF, t, 0, N, ROW, 16, dst, 1 << 23, 0);
		assertArrayEquals(expected(t, 128, 2), dst);
	}
}
