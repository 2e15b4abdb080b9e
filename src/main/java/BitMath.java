/**
 * Runs a background loop that services up to two SoundPlayer workers, and holds shared static
 * tables: fixed-point sine and cosine tables scaled by 32768, a 64-symbol encoding alphabet with
 * its reverse lookup, and a stereo flag read by the sound code. run repeats until stopped is set,
 * calling update on each non-null worker slot, then GameUtil.pollTimer and the owner's queue
 * processing. drawSpan writes one shaded, textured span into a pixel array, and computeVolume sums
 * clamped per-step volumes.
 */
final class BitMath implements Runnable {

	/**
	 * Encoding alphabet: indices 0-9 are digits, 10-35 uppercase letters, 36-61 lowercase letters,
	 * and 62 and 63 are set at the end of the initializer.
	 */
	private static byte[] base64Chars = new byte[64];
	/**
	 * Reverse of base64Chars, indexed by unsigned byte value; bytes outside the alphabet map to 0.
	 */
	static int[] base64Decode;
	static String[] messages;
	static boolean stereo;
	/**
	 * Entries 0-255 hold sine and 256-511 cosine, at 256 steps per full turn (0.02454369 is
	 * 2*pi/256), scaled so that 1.0 becomes 32768.
	 */
	static int[] sinCosTable;
	/**
	 * Entries 0-1023 hold sine and 1024-2047 cosine, at 1024 steps per turn, with the same 32768
	 * scale.
	 */
	static int[] sinTable;

	static {
		sinCosTable = new int[512];
		base64Decode = new int[256];
		for (int i = 0; ~i > -257; i++) {
			sinCosTable[i] = (int) (32768D * Math.sin(i * 0.02454369D));
			sinCosTable[i + 256] = (int) (32768D * Math.cos(0.02454369D * i));
		}
		sinTable = new int[2048];
		for (int j = 0; ~j > -1025; j++) {
			sinTable[j] = (int) (32768D * Math.sin(j * 0.00613592315D));
			sinTable[1024 + j] = (int) (Math.cos(0.00613592315D * j) * 32768D);
		}
		for (int k = 0; ~k > -11; k++)
			base64Chars[k] = (byte) (48 + k);
		for (int l = 0; l < 26; l++)
			base64Chars[10 + l] = (byte) (65 + l);
		for (int i = 0; ~i > -27; i++)
			base64Chars[36 + i] = (byte) (97 + i);
		// Byte -93 is 163 unsigned, which is why base64Decode[163] is set to 62 below.
		base64Chars[62] = -93;
		base64Chars[63] = 36;
		for (int i = 0; i < 10; i++)
			base64Decode[i + 48] = i;
		for (int i = 0; ~i > -27; i++)
			base64Decode[i + 65] = 10 + i;
		for (int i = 0; ~i > -27; i++)
			base64Decode[i + 97] = i + 36;
		base64Decode[36] = 63;
		base64Decode[163] = 62;
		stereo = false;
		mode = 0;
		messages = new String[] { "Enter number of items to offer and press enter" };
	}

	/**
	 * run skips null slots; because the field is volatile, the loop thread sees a replaced array.
	 */
	volatile SoundPlayer workers[];
	Toolkit owner;
	/**
	 * Setting this to true ends run's loop after its current pass; volatile, so the looping thread
	 * sees the change.
	 */
	volatile boolean stopped;
	/**
	 * True while run is executing; the finally block clears it even when the loop throws.
	 */
	volatile boolean running;
	static int frameCount;
	static int runCount;
	static int callCount;

	// Fills a span of dst with texels from src, re-deriving the texture coordinates every 16 pixels.
	static final void drawSpan(int count, int texV, int[] src, int uDepth,
			int depth, int depthStep, int offset, int[] dst, int uDepthStep, int shadeStep,
			int check, int shade, int vDepthStep, int vDepth, int texU) {
		int flowFlag = client.flowFlag;
		try {
			frameCount++;
			// Writes exactly count pixels starting at dst[offset], and nothing when count <= 0.
			if (~count >= -1)
				return;
			int nextU = 0;
			if (check != -19230)
				drawSpan(93, -34, null, 62, -51, 91, -42, null, -25, 46, 71, 66, 43, 117, 86);
			int nextV = 0;
			// shade advances once per four pixels, so the per-pixel step is multiplied by 4 here.
			shadeStep <<= 2;
			if (~depth != -1) {
				// Shift distances use only their low five bits, so this is << 6: u/depth becomes a
				// texel coordinate with six fraction bits.
				nextU = uDepth / depth << -892237242;
				nextV = vDepth / depth << -1241721850;
			}
			// Clamps u to 0..4032, which is texel 0..63 with six fraction bits; v is not clamped
			// here but is masked with 4032 when sampled.
			if (~nextU > -1)
				nextU = 0;
			else if (nextU > 4032)
				nextU = 4032;
			// Each pass computes the exact coordinates 16 pixels ahead and steps linearly toward
			// them. Example: count 20 gives one unrolled 16-pixel pass, then a pass with remaining
			// 4 that draws 4 tail pixels.
			for (int remaining = count; remaining > 0; remaining -= 16) {
				uDepth += uDepthStep;
				depth += depthStep;
				texU = nextU;
				texV = nextV;
				vDepth += vDepthStep;
				if (~depth != -1) {
					nextV = vDepth / depth << -172975002;
					nextU = uDepth / depth << 1493201926;
				}
				if (~nextU > -1)
					nextU = 0;
				else if (nextU > 4032)
					nextU = 4032;
				// >> 4 divides the coordinate change across 16 pixels into a per-pixel step.
				int vStep = -texV + nextV >> -1610221852;
				int uStep = nextU + -texU >> 1467186660;
				// Bits 18-19 of shade ride in u; after >> 6 they add 0, 4096, 8192 or 12288 to the
				// index, choosing one 4096-texel block of src.
				texU += 0xc0000 & shade;
				// >> 20; each texel in this group of four is shifted right logically by this
				// amount.
				int shift = shade >> -746912716;
				shade += shadeStep;
				// At least 16 pixels left: draws 16 pixels as four unrolled groups of four,
				// refreshing the shift and block bits between groups.
				if (~remaining <= -17) {
					dst[offset++] = src[(texU >> -971404570) + bitAnd(texV, 4032)] >>> shift;
					texU += uStep;
					texV += vStep;
					dst[offset++] = src[bitAnd(texV, 4032) + (texU >> -697123258)] >>> shift;
					texU += uStep;
					texV += vStep;
					dst[offset++] = src[(texU >> 739984646) + bitAnd(4032, texV)] >>> shift;
					texU += uStep;
					texV += vStep;
					dst[offset++] = src[(texU >> 1160712902) + bitAnd(4032, texV)] >>> shift;
					texV += vStep;
					texU += uStep;
					int shift2 = shade >> 459485588;
					// Masking with 0xfff wraps u at 64 texels and drops the old block bits before
					// the current ones are added.
					texU = (texU & 0xfff) - -(shade & 0xc0000);
					shade += shadeStep;
					dst[offset++] = src[(texU >> 473027750) + bitAnd(texV, 4032)] >>> shift2;
					texV += vStep;
					texU += uStep;
					dst[offset++] = src[(texU >> -1579758234) + bitAnd(4032, texV)] >>> shift2;
					texU += uStep;
					texV += vStep;
					dst[offset++] = src[(texU >> 527898790) + bitAnd(4032, texV)] >>> shift2;
					texU += uStep;
					texV += vStep;
					dst[offset++] = src[bitAnd(4032, texV) - -(texU >> 1976494022)] >>> shift2;
					texU += uStep;
					texV += vStep;
					texU = (texU & 0xfff) - -(0xc0000 & shade);
					int shift3 = shade >> -1615313708;
					shade += shadeStep;
					dst[offset++] = src[bitAnd(texV, 4032) + (texU >> -948662650)] >>> shift3;
					texV += vStep;
					texU += uStep;
					dst[offset++] = src[bitAnd(texV, 4032) - -(texU >> 104882246)] >>> shift3;
					texV += vStep;
					texU += uStep;
					dst[offset++] = src[bitAnd(4032, texV) - -(texU >> -1653848890)] >>> shift3;
					texV += vStep;
					texU += uStep;
					dst[offset++] = src[bitAnd(texV, 4032) + (texU >> -892485786)] >>> shift3;
					texU += uStep;
					texV += vStep;
					texU = (texU & 0xfff) - -(shade & 0xc0000);
					shift = shade >> 782301684;
					dst[offset++] = src[bitAnd(texV, 4032) - -(texU >> 821141798)] >>> shift;
					shade += shadeStep;
					texV += vStep;
					texU += uStep;
					dst[offset++] = src[(texU >> 1914925862) + bitAnd(4032, texV)] >>> shift;
					texV += vStep;
					texU += uStep;
					dst[offset++] = src[(texU >> 945001030) + bitAnd(texV, 4032)] >>> shift;
					texV += vStep;
					texU += uStep;
					dst[offset++] = src[(texU >> 1814699078) + bitAnd(texV, 4032)] >>> shift;
				}
				// Fewer than 16 pixels left: draws them one at a time, refreshing the shift every
				// fourth pixel as the unrolled path does; remaining then drops to zero or below
				// and the loop ends.
				if (~remaining > -17 || flowFlag != 0) {
					for (int k = 0; flowFlag != 0 && k == 0 || ~k > ~remaining; k++) {
						dst[offset++] = src[bitAnd(texV, 4032)
								+ (texU >> -1465766778)] >>> shift;
						texU += uStep;
						texV += vStep;
						if ((k & 3) == 3) {
							texU = (0xfff & texU) + (shade & 0xc0000);
							shift = shade >> 1517088116;
							shade += shadeStep;
						}
					}
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "v.C(" + count + ',' + texV + ','
					+ (src != null ? "{...}" : "null") + ',' + uDepth + ','
					+ depth + ',' + depthStep + ',' + offset + ','
					+ (dst != null ? "{...}" : "null") + ',' + uDepthStep + ','
					+ shadeStep + ',' + check + ',' + shade + ',' + vDepthStep + ','
					+ vDepth + ',' + texU + ')');
		}
	}

	/**
	 * For step i, delta = (base ± i - offset) * slope is clamped to -100..100, added to bias,
	 * floored at 10 and scaled by scale/100. Example: base 5, offset 3, slope 20, bias 50, scale
	 * 200, i = 0: delta 40, volume 90, term 180. A count of zero or less gives 0.
	 */
	static final int computeVolume(int base, int count, int check,
			boolean ascending, int scale, int slope, int offset, int bias) {
		int flowFlag = client.flowFlag;
		try {
			mixCount++;
			if (check != -172975002)
				base64Decode = null;
			int total = 0;
			for (int i = 0; flowFlag != 0 && i == 0 || i < count; i++) {
				int delta = base + (ascending ? i : -i) - offset;
				int clamped;
				if ((delta *= slope) < -100)
					clamped = -100;
				else if (delta > 100) {
					clamped = 100;
					if (flowFlag != 0)
						clamped = -100;
				} else
					clamped = delta;
				int volume = bias + clamped;
				// ~volume > -11 means volume < 10.
				if (~volume > -11)
					volume = 10;
				total += scale * volume / 100;
			}
			return total;
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e,
					("v.B(" + base + ',' + count + ',' + check + ',')
							+ ascending + ',' + scale + ',' + slope + ','
							+ offset + ',' + bias + ')');
		}
	}

	static int mixCount;
	static int counter;
	static int mode;

	public final void run() {
		int flowFlag = client.flowFlag;
		try {
			running = true;
			runCount++;
			try {
				for (boolean first = flowFlag != 0; first || !stopped; first = false) {
					for (int i = 0; i < 2; i++) {
						SoundPlayer player = workers[i];
						if (player != null) {
							player.update(-115);
						}
					}
					GameUtil.pollTimer((byte) 95, 10L);
					Linkable.processQueue(null, owner, -7921);
				}
			} catch (Exception e) {
				// Any exception ends the loop and is logged; the finally block still clears
				// running.
				ErrorLogger.log(e, null, 97);
			} finally {
				running = false;
			}
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "v.run(" + ')');
		}
	}

	static int bitAnd(int a, int b) {
		try {
			return a & b;
		} catch (RuntimeException e) {
			throw ErrorHandler.wrap(e, "v.A(" + a + ',' + b + ')');
		}
	}

	BitMath() {
		stopped = false;
		running = false;
		workers = new SoundPlayer[2];
	}
}
