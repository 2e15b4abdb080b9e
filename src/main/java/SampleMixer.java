/**
 * Holds a Windows-1252 table for bytes 0x80 to 0x9F, and readClampedValue, which pulls the next
 * int from ConfigStore.integerData. Its main routine, drawSpan, fills a run of out entries from a
 * 128-wide table. Every 16 entries it finds exact column and row values by dividing the running
 * numerators by depth, then steps linearly between them. Columns are clamped to 0 to 127 while
 * rows wrap through the 0x3F80 mask, and the bits 21 to 22 and the shift taken from shade change
 * every four entries.
 */
final class SampleMixer {

	static int readClampedValueCalls;
	static char[] cp1252Chars;
	static String[] messageStrings = new String[] { "Enter number of items to remove and press enter" };
	static int drawSpanCalls;
	static int[][] sampleTables;

	// Windows-1252 characters for bytes 0x80 to 0x9F
	static {
		char[] chars = new char[32];
		chars[0] = '\u20ac';
		chars[2] = '\u201a';
		chars[3] = '\u0192';
		chars[4] = '\u201e';
		chars[5] = '\u2026';
		chars[6] = '\u2020';
		chars[7] = '\u2021';
		chars[8] = '\u02c6';
		chars[9] = '\u2030';
		chars[10] = '\u0160';
		chars[11] = '\u2039';
		chars[12] = '\u0152';
		chars[14] = '\u017d';
		chars[17] = '\u2018';
		chars[18] = '\u2019';
		chars[19] = '\u201c';
		chars[20] = '\u201d';
		chars[21] = '\u2022';
		chars[22] = '\u2013';
		chars[23] = '\u2014';
		chars[24] = '\u02dc';
		chars[25] = '\u2122';
		chars[26] = '\u0161';
		chars[27] = '\u203a';
		chars[28] = '\u0153';
		chars[30] = '\u017e';
		chars[31] = '\u0178';
		cp1252Chars = chars;
	}

	/**
	 * Fills count entries of out from a 128x128 table in samplesP. It moves linearly between a
	 * start and an end row/column point in blocks of 16. Each entry is a table value shifted right
	 * by shade >> 23, and that shift is refreshed every 4 entries.
	 */
	static final void drawSpan(int lastMantissaP, boolean guard, int count, int outOffset, int depthStep, int[] samplesP, int depth, int vNumeratorStep, int shade,
			int currentPos, int vNumerator, int uNumeratorStep, int[] out, int shadeStep, int uNumerator) {
		int flowFlag = client.flowFlag;
		try {
			drawSpanCalls++;
			// A count of zero or less writes nothing.
			if (count <= 0) {
				return;
			}
			int nextPos = 0;
			int nextMantissa = 0;
			// A zero depth keeps the row and column passed in, which avoids a divide by
			// zero.
			if (depth != 0) {
				// Both values carry a factor of 128. The row is used through the 0x3F80 mask as
				// row * 128, and the column is recovered with >> 7. For example, uNumerator 640
				// with depth 10 gives 64 << 7 = 8192, which is column 64.
				lastMantissaP = vNumerator / depth << 7;
				currentPos = uNumerator / depth << 7;
			}
			int shift = 0;
			if (guard)
				readClampedValue((byte) -113);

			// Moves the numerators and depth to the end of the first 16-entry block. That end
			// point is what nextPos and nextMantissa are computed from.
			depth += depthStep;
			uNumerator += uNumeratorStep;
			vNumerator += vNumeratorStep;

			// Keeps the starting column between 0 and 0x3F80, which is column 127. The row is not
			// clamped here because its mask wraps it later.
			if (currentPos >= 0) {
				if (currentPos > 0x3F80) {
					currentPos = 0x3F80;
					if (flowFlag != 0) {
						currentPos = 0;
					}
				}
			} else {
				currentPos = 0;
			}

			if (depth != 0) {
				nextMantissa = vNumerator / depth << 7;
				nextPos = uNumerator / depth << 7;
			}

			if (nextPos >= 0) {
				if (nextPos > 0x3F80) {
					nextPos = 0x3F80;
					if (flowFlag != 0) {
						nextPos = 0;
					}
				}
			} else {
				nextPos = 0;
			}

			// Each step is one sixteenth of the gap, and the arithmetic shift rounds toward
			// negative. For example, going from 0 to 0x3F80 gives a posStep of 16256 >> 4 = 1016.
			int posStep = nextPos - currentPos >> 4;
			int mantissaStep = nextMantissa - lastMantissaP >> 4;
			// Full 16-entry blocks come first. The count & 0xF entries left over are written in
			// the tail loop.
			int blocks = count >> 4;
			boolean checkBlocks;
			if (flowFlag != 0)
				checkBlocks = false;
			else
				checkBlocks = true;

			// Blocks of 16 entries, the shift is refreshed every 4 entries
			while (true) {
				if (checkBlocks) {
					if (blocks <= 0) {
						int index = 0;
						boolean checkIndex;
						if (flowFlag != 0)
							checkIndex = false;
						else
							checkIndex = true;

						while (true) {
							if (checkIndex) {
								if (index >= (count & 0xF))
									return;

								checkIndex = false;
							} else {
								// In the tail, the shift and table selection are refreshed at
								// indices 0, 4, 8 and 12, matching the four groups of a full
								// block.
								if ((index & 0x3) == 0) {
									// Bits 21-22 of shade, after >> 7, add 0, 0x4000, 0x8000
									// or 0xC000. This picks one of four 128x128 tables, so
									// samplesP may need 65536 entries.
									currentPos = (shade & 0x600000) + (currentPos & 0x3FFF);
									shift = shade >> 23;
									shade += shadeStep;
								}

								out[outOffset++] = samplesP[(currentPos >> 7) + BitMath.bitAnd(lastMantissaP, 0x3F80)] >>> shift;

								currentPos += posStep;
								lastMantissaP += mantissaStep;
								index++;

								checkIndex = true;
							}
						}
					}
					checkBlocks = false;
				} else {
					// No 0x3FFF mask is needed here because the column was just clamped and
					// carries no table bits.
					currentPos += shade & 0x600000;
					int firstShift = shade >> 23;
					shade += shadeStep;
					out[outOffset++] = samplesP[(currentPos >> 7) + BitMath.bitAnd(lastMantissaP, 0x3F80)] >>> firstShift;
					lastMantissaP += mantissaStep;
					currentPos += posStep;
					out[outOffset++] = samplesP[(currentPos >> 7) + BitMath.bitAnd(lastMantissaP, 0x3F80)] >>> firstShift;
					lastMantissaP += mantissaStep;
					currentPos += posStep;
					out[outOffset++] = samplesP[(currentPos >> 7) + BitMath.bitAnd(lastMantissaP, 0x3F80)] >>> firstShift;
					currentPos += posStep;
					lastMantissaP += mantissaStep;
					out[outOffset++] = samplesP[(currentPos >> 7) + BitMath.bitAnd(lastMantissaP, 0x3F80)] >>> firstShift;
					lastMantissaP += mantissaStep;

					// The 0x3FFF mask removes the previous group's table bits before the new shade
					// bits are added, so selections never build up on each other.
					currentPos = (currentPos + posStep & 0x3FFF) + (shade & 0x600000);
					int secondShift = shade >> 23;
					shade += shadeStep;
					out[outOffset++] = samplesP[(currentPos >> 7) + BitMath.bitAnd(lastMantissaP, 0x3F80)] >>> secondShift;
					currentPos += posStep;
					lastMantissaP += mantissaStep;
					out[outOffset++] = samplesP[BitMath.bitAnd(lastMantissaP, 0x3F80) + (currentPos >> 7)] >>> secondShift;
					lastMantissaP += mantissaStep;
					currentPos += posStep;
					out[outOffset++] = samplesP[(currentPos >> 7) + BitMath.bitAnd(lastMantissaP, 0x3F80)] >>> secondShift;
					currentPos += posStep;
					lastMantissaP += mantissaStep;
					out[outOffset++] = samplesP[BitMath.bitAnd(lastMantissaP, 0x3F80) + (currentPos >> 7)] >>> secondShift;
					int advancedPos = currentPos + posStep;
					lastMantissaP += mantissaStep;

					currentPos = (advancedPos & 0x3FFF) + (shade & 0x600000);
					int thirdShift = shade >> 23;
					shade += shadeStep;
					out[outOffset++] = samplesP[(currentPos >> 7) + BitMath.bitAnd(lastMantissaP, 0x3F80)] >>> thirdShift;
					lastMantissaP += mantissaStep;
					currentPos += posStep;
					out[outOffset++] = samplesP[BitMath.bitAnd(lastMantissaP, 0x3F80) + (currentPos >> 7)] >>> thirdShift;
					lastMantissaP += mantissaStep;
					currentPos += posStep;
					out[outOffset++] = samplesP[(currentPos >> 7) + BitMath.bitAnd(0x3F80, lastMantissaP)] >>> thirdShift;
					currentPos += posStep;
					lastMantissaP += mantissaStep;
					out[outOffset++] = samplesP[BitMath.bitAnd(lastMantissaP, 0x3F80) + (currentPos >> 7)] >>> thirdShift;
					lastMantissaP += mantissaStep;

					int finalAdvancedPos = currentPos + posStep;
					shift = shade >> 23;
					currentPos = (shade & 0x600000) + (finalAdvancedPos & 0x3FFF);
					out[outOffset++] = samplesP[(currentPos >> 7) + BitMath.bitAnd(lastMantissaP, 0x3F80)] >>> shift;
					shade += shadeStep;
					lastMantissaP += mantissaStep;
					currentPos += posStep;
					out[outOffset++] = samplesP[(currentPos >> 7) + BitMath.bitAnd(lastMantissaP, 0x3F80)] >>> shift;
					lastMantissaP += mantissaStep;
					currentPos += posStep;
					out[outOffset++] = samplesP[BitMath.bitAnd(lastMantissaP, 0x3F80) + (currentPos >> 7)] >>> shift;
					currentPos += posStep;
					lastMantissaP += mantissaStep;
					out[outOffset++] = samplesP[BitMath.bitAnd(0x3F80, lastMantissaP) + (currentPos >> 7)] >>> shift;

					// Jumps to the exact end point rather than keeping the stepped value, so
					// rounding errors from the >> 4 steps do not carry into the next block.
					depth += depthStep;
					currentPos = nextPos;
					lastMantissaP = nextMantissa;
					vNumerator += vNumeratorStep;
					uNumerator += uNumeratorStep;

					// With a depth of 0 the previous end point is kept, which avoids dividing by
					// zero.
					if (depth != 0) {
						nextPos = uNumerator / depth << 7;
						nextMantissa = vNumerator / depth << 7;
					}

					// Applies the same 0 to 0x3F80 column limit to the new end point, using a
					// labelled block.
					clamp: {
						if (nextPos < 0) {
							nextPos = 0;
							if (flowFlag == 0) {
								break clamp;
							}
						}
						if (nextPos > 0x3F80) {
							nextPos = 0x3F80;
						}
					}

					// The steps are rebuilt from the fresh pair of points for the next 16 entries.
					mantissaStep = nextMantissa - lastMantissaP >> 4;
					posStep = nextPos - currentPos >> 4;
					blocks--;
					checkBlocks = true;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "r.A(" + lastMantissaP + ',' + guard + ',' + count + ',' + outOffset + ',' + depthStep + ',' + (samplesP != null ? "{...}" : "null") + ',' + depth + ','
					+ vNumeratorStep + ',' + shade + ',' + currentPos + ',' + vNumerator + ',' + uNumeratorStep + ',' + (out != null ? "{...}" : "null") + ',' + shadeStep + ','
					+ uNumerator + ')');
		}
	}

	/**
	 * Reads the big-endian int at GlyphBuffer.integerOffset in ConfigStore.integerData.
	 */
	static final int readClampedValue(byte guard) {
		try {
			readClampedValueCalls++;
			if (guard != -41) {
				return -104;
			}
			int value = Renderable.readIntAt(ConfigStore.integerData, 13644, GlyphBuffer.integerOffset);
			// Values above 99999999 are turned into negatives, so 100000005 becomes -6.
			if (value > 99999999) {
				value = 99999999 - value;
			}
			// GlyphBuffer.integerOffset advances by 4 whatever the value.
			GlyphBuffer.integerOffset += 4;
			return value;
		} catch (RuntimeException e) {
			throw ErrorReporter.wrap(e, "r.B(" + guard + ')');
		}
	}

}
