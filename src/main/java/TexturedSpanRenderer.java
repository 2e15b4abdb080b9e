import java.net.URL;

final class TexturedSpanRenderer {
	static int drawCount;

	/**
	 * Checksums data from index 0 up to length. The wrapped error
	 * message records only whether data was null, not its contents.
	 */
	static final int checksum(int guard, int length, byte[] data) {
		try {
			hashCount++;
			if (guard > -46)
				resourceUrl = null;
			return ByteCodec.crc32(data, length, 64, 0);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "ka.B(" + guard + ',' + length + ',' + ((data != null) ? "{...}" : "null") + ')');
		}
	}

	// Draws a texture-mapped span, 16 pixels per block, adding each shaded texel to half of the target pixel.
	static final void drawTexturedSpan(boolean guard, int shade, int depth, int uAcc, int uStep, int vIdx, int dst,
			int[] texture, int depthStep, int span, int vAcc, int vStep, int[] target, int shadeStep, int xIdx) {
		int flowFlag = client.flowFlag;
		try {
			drawCount++;
			// ~span >= -1 means span <= 0, so an empty or negative span draws nothing.
			if (~span >= -1)
				return;
			int uNext = 0;
			int vNext = 0;
			int shift = 0;
			if (depth != 0) {
				// Shift counts use only their low five bits, so this is << 7; the odd shifts below
				// reduce to >> 4 for the block steps and >> 1 for the blend. With depth zero, the
				// caller's xIdx and vIdx are kept.
				xIdx = uAcc / depth << 269538535;
				vIdx = vAcc / depth << 1744792967;
			}
			vAcc += vStep;
			uAcc += uStep;
			// Clamps u to 0..16256, which is 127 << 7, so u >> 7 stays within one 128-texel row.
			if (~xIdx <= -1) {
				if (xIdx > 16256) {
					xIdx = 16256;
					if (flowFlag != 0)
						xIdx = 0;
				}
			} else
				xIdx = 0;
			depth += depthStep;
			// ~depth != -1 means depth != 0; a zero divisor leaves uNext and vNext at 0.
			if (~depth != -1) {
				vNext = vAcc / depth << 289373351;
				uNext = uAcc / depth << 68683079;
			}
			if (uNext >= 0) {
				if (~uNext < -16257) {
					uNext = 16256;
					if (flowFlag != 0)
						uNext = 0;
				}
			} else
				uNext = 0;
			// These are per-pixel steps across one 16-pixel block. For example, u going from 0 to
			// 2048 gives du 128, which is one texel per pixel after >> 7.
			int dv = -vIdx + vNext >> -126227932;
			int du = -xIdx + uNext >> 1006544292;
			// Draws span >> 4 whole blocks, then span & 15 leftover pixels; span 37 gives 2 blocks
			// and 5 pixels.
			int count = span >> -2029535964;
			int looping;
			if (guard) {
				drawTexturedSpan(true, -114, -15, 86, -95, 127, -70, null, -22, 22, -72, 104, null, -15, -60);
				if (flowFlag != 0)
					looping = 0;
				else
					looping = 1;
			} else
				looping = 1;
			while (true)
				if (looping != 0) {
					if (~count >= -1) {
						// remaining pixels that do not fill a whole block of 16
						int n = 0;
						int inner;
						if (flowFlag != 0)
							inner = 0;
						else
							inner = 1;
						while (true)
							if (inner != 0) {
								if ((0xf & span) <= n)
									return;
								inner = 0;
							} else {
								// The tail changes shade and texture area every 4 pixels, as the
								// unrolled block does.
								if (~(n & 3) == -1) {
									// shade >> 23 is the right shift applied to each texel. shade
									// & 0x600000, after >> 7, adds 0, 16384, 32768 or 49152 to the
									// index, choosing one of four 128x128 areas of texture.
									shift = shade >> -717335849;
									xIdx = (shade & 6291456) + (0x3fff & xIdx);
									shade += shadeStep;
								}
								// The destination is masked with 0xFEFEFE, 0xFEFEFF, or 0x7F7F7F
								// after the shift, before halving. This keeps a channel's low bit
								// from spilling into the channel below. The left index is taken
								// (and dst advanced) before the right side runs, so the pixel
								// being halved is target[dst - 1].
								target[dst++] = (texture[(xIdx >> -946206425) + BitMath.bitAnd(16256, vIdx)] >>> shift)
										+ (BitMath.bitAnd(16711422, target[dst - 1]) >> -1630070111);
								xIdx += du;
								vIdx += dv;
								n++;
								inner = 1;
							}
					}
					looping = 0;
				} else {
					// Draws sixteen unrolled pixels in four groups of four; each group takes a new
					// shift and texture area from shade.
					int shiftA = shade >> 852674743;
					xIdx += shade & 6291456;
					target[dst++] = (BitMath.bitAnd(target[dst - 1], 16711423) >> 2092098657)
							+ (texture[(xIdx >> 1673842375) + BitMath.bitAnd(vIdx, 16256)] >>> shiftA);
					shade += shadeStep;
					vIdx += dv;
					xIdx += du;
					target[dst++] = (texture[BitMath.bitAnd(vIdx, 16256) - -(xIdx >> 2127858759)] >>> shiftA)
							+ (BitMath.bitAnd(16711423, target[dst - 1]) >> 8677633);
					vIdx += dv;
					xIdx += du;
					target[dst++] = (texture[(xIdx >> -490709241) + BitMath.bitAnd(16256, vIdx)] >>> shiftA)
							- -BitMath.bitAnd(target[dst - 1] >> 432822625, 8355711);
					xIdx += du;
					vIdx += dv;
					target[dst++] = (BitMath.bitAnd(16711422, target[dst - 1]) >> 1002075425)
							+ (texture[(xIdx >> 1391992839) + BitMath.bitAnd(16256, vIdx)] >>> shiftA);
					int xNext = xIdx + du;
					vIdx += dv;
					xIdx = (shade & 6291456) + (0x3fff & xNext);
					int shiftB = shade >> 28116215;
					target[dst++] = (texture[BitMath.bitAnd(16256, vIdx) + (xIdx >> -1269256665)] >>> shiftB)
							- -BitMath.bitAnd(target[dst - 1] >> -251221855, 8355711);
					shade += shadeStep;
					vIdx += dv;
					xIdx += du;
					target[dst++] = (texture[(xIdx >> 1485315431) + BitMath.bitAnd(vIdx, 16256)] >>> shiftB)
							+ (BitMath.bitAnd(target[dst - 1], 16711422) >> 836728129);
					vIdx += dv;
					xIdx += du;
					target[dst++] = (texture[BitMath.bitAnd(vIdx, 16256) - -(xIdx >> -1949040761)] >>> shiftB)
							+ BitMath.bitAnd(target[dst - 1] >> -2085853919, 8355711);
					xIdx += du;
					vIdx += dv;
					target[dst++] = BitMath.bitAnd(8355711, target[dst - 1] >> 113602625)
							+ (texture[(xIdx >> -511912313) + BitMath.bitAnd(vIdx, 16256)] >>> shiftB);
					int xSum = xIdx + du;
					vIdx += dv;
					xIdx = (xSum & 0x3fff) - -(6291456 & shade);
					int shiftC = shade >> 207901431;
					target[dst++] = BitMath.bitAnd(8355711, target[dst - 1] >> -948134655)
							+ (texture[(xIdx >> 2063838151) + BitMath.bitAnd(16256, vIdx)] >>> shiftC);
					shade += shadeStep;
					xIdx += du;
					vIdx += dv;
					target[dst++] = BitMath.bitAnd(target[dst - 1] >> -314346527, 8355711)
							+ (texture[BitMath.bitAnd(16256, vIdx) + (xIdx >> 1366820967)] >>> shiftC);
					vIdx += dv;
					xIdx += du;
					target[dst++] = (BitMath.bitAnd(16711422, target[dst - 1]) >> 753402881)
							+ (texture[(xIdx >> 416201191) + BitMath.bitAnd(16256, vIdx)] >>> shiftC);
					xIdx += du;
					vIdx += dv;
					target[dst++] = (texture[BitMath.bitAnd(16256, vIdx) + (xIdx >> -1537339385)] >>> shiftC)
							- -(BitMath.bitAnd(16711423, target[dst - 1]) >> 1719804865);
					vIdx += dv;
					xIdx = (0x3fff & xIdx + du) + (shade & 6291456);
					shift = shade >> -221560745;
					shade += shadeStep;
					target[dst++] = BitMath.bitAnd(target[dst - 1] >> -102412991, 8355711)
							+ (texture[BitMath.bitAnd(vIdx, 16256) - -(xIdx >> 836859335)] >>> shift);
					xIdx += du;
					vIdx += dv;
					target[dst++] = (texture[(xIdx >> -1996286585) + BitMath.bitAnd(vIdx, 16256)] >>> shift)
							+ (BitMath.bitAnd(16711423, target[dst - 1]) >> -215891679);
					vIdx += dv;
					xIdx += du;
					target[dst++] = (BitMath.bitAnd(target[dst - 1], 16711422) >> -275316703)
							+ (texture[BitMath.bitAnd(vIdx, 16256) + (xIdx >> 1290362759)] >>> shift);
					xIdx += du;
					vIdx += dv;
					target[dst++] = BitMath.bitAnd(8355711, target[dst - 1] >> -1773984255)
							+ (texture[BitMath.bitAnd(16256, vIdx) - -(xIdx >> 653576935)] >>> shift);
					// Moves to the next block: its start is the old end, and the new end is
					// recomputed and clamped as above.
					vAcc += vStep;
					vIdx = vNext;
					depth += depthStep;
					uAcc += uStep;
					xIdx = uNext;
					if (depth != 0) {
						vNext = vAcc / depth << -1154622265;
						uNext = uAcc / depth << 141554343;
					}
					if (~uNext <= -1) {
						if (uNext > 16256) {
							uNext = 16256;
							if (flowFlag != 0)
								uNext = 0;
						}
					} else
						uNext = 0;
					dv = -vIdx + vNext >> -1023067900;
					du = -xIdx + uNext >> -1357006780;
					count--;
					looping = 1;
				}
		} catch (RuntimeException e) {
			throw ErrorWrapper
					.wrap(e, "ka.A(" + guard + ',' + shade + ',' + depth + ',' + uAcc + ',' + uStep + ',' + vIdx + ','
							+ dst + ',' + ((texture != null) ? "{...}" : "null") + ',' + depthStep + ',' + span + ','
							+ vAcc + ',' + vStep + ',' + ((target != null) ? "{...}" : "null") + ',' + shadeStep + ','
							+ xIdx + ')');
		}
	}

	static UiHolder source = null;
	static int[] palette;
	static int hashCount;
	static String[] labels;
	static URL resourceUrl;
}
