/**
 * Buffers random-access reads and writes over a RandomAccessStore, keeping a read cache (buffer)
 * and one pending write page (page) that both follow the same logical position. Short writes are
 * staged in the page and reach the store only inside a later writeRange call, when that write is
 * not contiguous with the page or would overflow it. Reads combine the cache, direct store reads
 * and the pending page, so callers see their own unflushed writes. storePosition mirrors the
 * store's file pointer so a seek is issued only when it differs, and is reset to -1 after an I/O
 * failure. A static unpack helper for a 6-byte-header format and a static textured span rasterizer
 * share no state with the buffer.
 */
final class MessageBuffer {
	/**
	 * Read cache: holds bufferFill bytes copied from the store, starting at file offset
	 * bufferStart.
	 */
	private byte[] buffer;
	/**
	 * Pending write page: its first dirtyLength bytes belong at file offset dirtyStart and are not
	 * yet in the store.
	 */
	private byte[] page;
	private RandomAccessStore store;
	/**
	 * Length the store is known to have; it grows whenever a flush or direct write ends past it.
	 */
	private long fileLength;
	private int dirtyLength = 0;
	/**
	 * -1 means no page is pending, and dirtyLength is then 0.
	 */
	private long dirtyStart = -1L;
	/**
	 * Largest end offset written so far, starting at the store length; getLength reports this, so
	 * it can exceed fileLength while bytes sit only in page.
	 */
	private long maxPosition;
	/**
	 * Logical read/write offset; seek only sets it, and store I/O follows it lazily.
	 */
	private long position;
	private int bufferFill;
	private long bufferStart;
	/**
	 * Where the store's own file pointer is believed to be; -1 forces the next access to seek.
	 */
	private long storePosition;
	/**
	 * Call counters raised by the methods below.
	 */
	static int auxCount;
	static int seekCount;
	static String[] stringTable;
	static byte[] scratchBytes;
	static int readCount;
	static int unpackCount;
	static int fileCount;
	static int writeCount;
	static int renderCount;
	static int fillCount;
	static int lengthCount;
	static int idleCount;
	static int blockWriteCount;
	static int flushCount;
	static int[] tableScratch;
	static int[] spanTable;

	/**
	 * Fills buf[offset..offset+length) from the current position and advances it, throwing
	 * EOFException if neither the store nor the pending page can supply every byte. floor is
	 * passed to the store seek and compared with dirtyStart; readFully passes -1.
	 */
	final void readBytes(int floor, int offset, byte[] buf, int length)
			throws java.io.IOException {
		try {
			readCount++;
			try {
				// Checked before any store I/O; the exception value is how far the range overruns
				// buf.
				if (offset + length > buf.length) {
					throw new java.lang.ArrayIndexOutOfBoundsException(
							length + (offset - buf.length));
				}
				// The page-only branch runs when the whole range lies inside the pending page,
				// e.g. dirtyStart 100, dirtyLength 50, position 110, length 20 ends at 130, within
				// 150. With no page, -1 + 0 falls short of the range end, so the store path runs;
				// floor equal to dirtyStart also forces it.
				if (floor == dirtyStart || this.position < dirtyStart
						|| dirtyStart + dirtyLength < this.position + length) {
					// The original request is kept so pending page bytes can be laid over it after
					// the store reads.
					long originalPos = this.position;
					int origLength = length;
					int origOffset = offset;
					// First serve whatever prefix is already in the read cache.
					if (this.position >= bufferStart
							&& this.position < bufferStart + bufferFill) {
						int remaining = (int) (bufferFill + (bufferStart - this.position));
						if (remaining > length) {
							remaining = length;
						}
						ArrayOps.copyBytes(buffer, (int) (this.position - bufferStart),
								buf, offset, remaining);
						this.position += remaining;
						length -= remaining;
						offset += remaining;
					}
					if (length > this.buffer.length) {
						// Too large for the read buffer: read straight from the store.
						this.store.seek(this.position, floor);
						// Tracked so a later fillBuffer or write can skip its own seek when the
						// pointer already matches.
						this.storePosition = this.position;
						while (length > 0) {
							int count = this.store.read(false, offset, buf,
									length);
							// -1 marks the end of the store; the shortfall is then settled by the
							// page overlay or EOFException.
							if (count == -1) {
								break;
							}
							offset += count;
							this.position += count;
							length -= count;
							this.storePosition += count;
						}
					} else if (length > 0) {
						// Refills the cache at position, which is now past any cached prefix, then
						// takes at most what was read.
						fillBuffer(true);
						int remainingLen = length;
						if (bufferFill < remainingLen) {
							remainingLen = bufferFill;
						}
						ArrayOps.copyBytes(buffer, 0, buf, offset, remainingLen);
						offset += remainingLen;
						this.position += remainingLen;
						length -= remainingLen;
					}
					if (dirtyStart != -1L) {
						// The store ended before the pending page begins, so the gap up to
						// dirtyStart is returned as zeros; e.g. store ends at 95, request 90..120,
						// page at 100: five zeros fill 95..99.
						if (this.position < dirtyStart && length > 0) {
							int toClear = (int) (dirtyStart - this.position) + offset;
							if (toClear > offset + length) {
								toClear = offset + length;
							}
							while (offset < toClear) {
								buf[offset++] = (byte) 0;
								--length;
								this.position++;
							}
						}
						long overlapStart = -1L;
						long overlapEnd = -1L;
						// Intersection of the original request with the pending page; continuing
						// the example, request 90..120 and page 100..150 give 100..120, copied
						// from page[0] to buf[origOffset+10].
						if (dirtyStart >= originalPos
								&& dirtyStart < originalPos + origLength) {
							overlapStart = dirtyStart;
						} else if (originalPos >= dirtyStart
								&& originalPos < dirtyStart + dirtyLength) {
							overlapStart = originalPos;
						}
						if (dirtyStart + dirtyLength > originalPos
								&& dirtyStart + dirtyLength <= originalPos + origLength) {
							overlapEnd = dirtyStart + dirtyLength;
						} else if (originalPos + origLength > dirtyStart
								&& originalPos + origLength <= dirtyStart + dirtyLength) {
							overlapEnd = originalPos + origLength;
						}
						// Pending writes take precedence over what was read.
						if (overlapStart > -1L && overlapEnd > overlapStart) {
							int srcOff = (int) (overlapStart - dirtyStart);
							int dstOff = (int) (overlapStart - originalPos);
							int copyLen = (int) (overlapEnd - overlapStart);
							ArrayOps.copyBytes(page, srcOff, buf, origOffset + dstOff,
									copyLen);
							// When the store came up short, bytes taken from the page count as
							// read: in the example position moves from 100 to 120 and length from
							// 20 to 0.
							if (overlapEnd > this.position) {
								length -= (int) (overlapEnd - this.position);
								this.position = overlapEnd;
							}
						}
					}
				} else {
					// The requested range lies entirely inside the pending write page.
					ArrayOps.copyBytes(page, (int) (this.position - dirtyStart),
							buf, offset, length);
					this.position += length;
					return;
				}
			} catch (java.io.IOException ex) {
				// The store pointer is unknown after a failed call, so -1 makes the next access
				// seek again.
				storePosition = -1L;
				throw ex;
			}
			if (length > 0) {
				// Bytes neither the store nor the page could supply.
				throw new java.io.EOFException();
			}
		} catch (RuntimeException ex) {
			// The message carries offset and length as already advanced by this call, not as
			// passed.
			throw ErrorWrapper.wrap(ex, "jb.J(" + floor + ',' + offset + ','
					+ (buf != null ? "{...}" : "null") + ',' + length + ')');
		}
	}

	/**
	 * Returns maxPosition, so bytes still staged in the page count toward the length; a guard
	 * below 11 makes one extra call that does not change the result.
	 */
	final long getLength(int guard) {
		try {
			lengthCount++;
			if (guard < 11) {
				getLength(113);
			}
			return maxPosition;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrap(ex,
					"jb.G(" + guard + ')');
		}
	}

	/**
	 * capacity sizes the read cache and pageSize the write page; a write longer than pageSize
	 * bypasses the page. Both lengths start at the store's length and position at 0.
	 */
	MessageBuffer(RandomAccessStore store, int capacity, int pageSize)
			throws java.io.IOException {
		// With bufferFill still 0 the cache covers no offsets, so the first read refills it.
		this.bufferStart = -1L;
		try {
			this.store = store;
			maxPosition = fileLength = store.length((byte) -88);
			this.buffer = new byte[capacity];
			this.position = 0L;
			page = new byte[pageSize];
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrap(ex, "jb.<init>("
					+ (store != null ? "{...}" : "null") + ',' + capacity + ','
					+ pageSize + ')');
		}
	}

	/**
	 * Writes the pending page to the store and clears it; with nothing pending it only counts the
	 * call.
	 */
	private final void flushDirty(boolean guard) throws java.io.IOException {
		try {
			if (guard) {
				this.position = 123L;
			}
			if (dirtyStart != -1L) {
				// Seeks only when the tracked pointer is elsewhere, so adjacent pages flush
				// without a seek.
				if (dirtyStart != storePosition) {
					this.store.seek(dirtyStart, -1);
					storePosition = dirtyStart;
				}
				this.store.write(0, page, dirtyLength, 0);
				storePosition += dirtyLength;
				if (storePosition > fileLength) {
					fileLength = storePosition;
				}
				long overlapStart = -1L;
				long overlapEnd = -1L;
				// Intersection of the cache range with the page range; e.g. cache 0..500 and page
				// 400..600 give 400..500, so page[0..100) is copied into buffer[400..500).
				if (dirtyStart >= bufferStart
						&& dirtyStart < bufferStart + bufferFill) {
					overlapStart = dirtyStart;
				} else if (bufferStart >= dirtyStart
						&& bufferStart < dirtyStart + dirtyLength) {
					overlapStart = bufferStart;
				}
				if (dirtyStart + dirtyLength > bufferStart
						&& dirtyStart + dirtyLength <= bufferStart + bufferFill) {
					overlapEnd = dirtyStart + dirtyLength;
				} else if (bufferStart + bufferFill > dirtyStart
						&& bufferStart + bufferFill <= dirtyStart + dirtyLength) {
					overlapEnd = bufferStart + bufferFill;
				}
				// Keep the read buffer in sync with the flushed page.
				if (overlapStart > -1L && overlapEnd > overlapStart) {
					int srcOff = (int) (overlapStart - dirtyStart);
					int dstOff = (int) (overlapStart - bufferStart);
					int copyLen = (int) (overlapEnd - overlapStart);
					ArrayOps.copyBytes(page, srcOff, buffer, dstOff, copyLen);
				}
				// Cleared only after the write succeeded; if the store throws, the page stays
				// pending.
				dirtyStart = -1L;
				dirtyLength = 0;
			}
			flushCount++;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrap(ex, "jb.F(" + guard + ')');
		}
	}

	/**
	 * Reads from offset to the end of data, so it throws EOFException unless all those bytes
	 * exist.
	 */
	final void readFully(byte[] data, int offset) throws java.io.IOException {
		try {
			readBytes(-1, offset, data, data.length - offset);
			writeCount++;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrap(ex, "jb.I("
					+ (data != null ? "{...}" : "null") + ',' + offset + ')');
		}
	}

	/**
	 * Writes data[offset..offset+length) at position and advances it; writes up to the page size
	 * are staged, longer ones go straight to the store. dryRun returns after only counting the
	 * call.
	 */
	final void writeRange(byte[] data, int offset, int length, boolean dryRun)
			throws java.io.IOException {
		try {
			blockWriteCount++;
			try {
				if (dryRun) {
					return;
				}
				if (position + length > maxPosition) {
					maxPosition = position + length;
				}
				// A pending page must stay one contiguous run from dirtyStart, so a write starting
				// before it or past its end flushes it first; a write starting exactly at its end
				// appends.
				if (dirtyStart != -1L
						&& (position < dirtyStart || position > dirtyStart
								+ dirtyLength)) {
					flushDirty(false);
				}
				// A write that would pass the page's capacity fills the page to its end and
				// flushes it; e.g. a 4096-byte page at 0, position 4000, length 200: 96 bytes go
				// into the page, and 104 remain at position 4096.
				if (dirtyStart != -1L && dirtyStart + page.length < position
						+ length) {
					int space = (int) (page.length - (position - dirtyStart));
					ArrayOps.copyBytes(data, offset, page,
							(int) (position - dirtyStart), space);
					offset += space;
					position += space;
					length -= space;
					dirtyLength = page.length;
					flushDirty(false);
				}
				// No page is pending here, because a write longer than the page always fails the
				// capacity test above, so this direct write has nothing to merge.
				if (page.length < length) {
					if (storePosition != position) {
						this.store.seek(position, -1);
						storePosition = position;
					}
					this.store.write(offset, data, length, 0);
					storePosition += length;
					if (storePosition > fileLength) {
						fileLength = storePosition;
					}
					// The overlapping part of the read cache is patched so later reads see the new
					// bytes; e.g. cache 1000..1500 and write 1200..6200 copy
					// data[offset..offset+300) into buffer[200..500).
					long overlapStart = -1L;
					long overlapEnd = -1L;
					if (position >= bufferStart && position < bufferStart + bufferFill) {
						overlapStart = position;
					} else if (position <= bufferStart
							&& position + length > bufferStart) {
						overlapStart = bufferStart;
					}
					if (bufferStart < position + length
							&& bufferStart + bufferFill >= position + length) {
						overlapEnd = position + length;
					} else if (position < bufferStart + bufferFill
							&& position + length >= bufferStart + bufferFill) {
						overlapEnd = bufferStart + bufferFill;
					}
					if (overlapStart > -1L && overlapEnd > overlapStart) {
						int srcOff = (int) (overlapStart - position + offset);
						int dstOff = (int) (overlapStart - bufferStart);
						int copyLen = (int) (overlapEnd - overlapStart);
						ArrayOps.copyBytes(data, srcOff, buffer, dstOff, copyLen);
					}
					position += length;
				} else {
					if (length > 0) {
						// A new page starts at the current position; otherwise the checks above
						// guarantee position lies within the page and the data fits.
						if (dirtyStart == -1L) {
							dirtyStart = position;
						}
						ArrayOps.copyBytes(data, offset, page, (int) (position - dirtyStart),
								length);
						position += length;
						// dirtyLength only grows, so rewriting bytes inside the page keeps later
						// staged bytes.
						if (position - dirtyStart > dirtyLength) {
							dirtyLength = (int) (position - dirtyStart);
						}
					}
				}
			} catch (java.io.IOException ex) {
				// Same pointer reset as in readBytes.
				storePosition = -1L;
				throw ex;
			}
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrap(ex, "jb.B("
					+ (data != null ? "{...}" : "null") + ',' + offset + ','
					+ length + ',' + dryRun + ')');
		}
	}

	/**
	 * Moves the logical position only; the next read, refill or write seeks the store. A pos below
	 * floor throws an IOException naming the store's file.
	 */
	final void seek(int floor, long pos) throws java.io.IOException {
		try {
			seekCount++;
			if (pos < floor) {
				throw new java.io.IOException("Invalid seek to " + pos + " in file "
						+ getFile((byte) 107));
			}
			this.position = pos;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrap(ex, "jb.A(" + floor + ',' + pos + ')');
		}
	}

	/**
	 * Reloads the read cache from position until it is full or the store ends; a short fill near
	 * the end of the store is normal.
	 */
	private final void fillBuffer(boolean guard) throws java.io.IOException {
		try {
			// Cleared first, so if the seek throws the cache claims no range instead of old bytes.
			this.bufferFill = 0;
			fillCount++;
			if (!guard) {
				drawSpan(-71, 13, 60, (byte) 37, 123, -16, 10, 122, null,
						null, 33, -73, -42, 52, -126, 33);
			}
			if (this.position != storePosition) {
				this.store.seek(this.position, -1);
				storePosition = this.position;
			}
			bufferStart = this.position;
			while (bufferFill < buffer.length) {
				int space = buffer.length - bufferFill;
				// Each read request is capped, so a larger cache is filled over several reads.
				if (space > 200000000) {
					space = 200000000;
				}
				int count = this.store.read(false, bufferFill, buffer, space);
				if (count == -1) {
					return;
				}
				bufferFill += count;
				storePosition += count;
			}
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrap(ex, "jb.C(" + guard + ')');
		}
	}

	/**
	 * Returns the payload after a 6-byte header: copied as is when both header lengths match,
	 * otherwise expanded by Decompressor into a new array of the first length. byteMask applies
	 * only to the last header byte.
	 */
	static final byte[] unpack(boolean debugLogging, byte[] packed,
			int byteMask) {
		try {
			unpackCount++;
			// Header: 3-byte unpacked length followed by 3-byte packed length.
			int origLen = ((packed[1] & 0xff) << 734923368) + ((packed[0] & 0xff) << 1020572752)
					+ (packed[2] & 0xff);
			// Same layout for bytes 3..5, with the last byte masked by byteMask.
			int packedLen = ((packed[4] & 0xff) << -575088248)
					+ ((packed[3] & 0xff) << -941601296) + (packed[5] & byteMask);
			// Equal lengths mean the payload is stored unpacked.
			if (packedLen == origLen) {
				byte[] result = new byte[packed.length - 6];
				ArrayOps.copyBytes(packed, 6, result, 0, result.length);
				return result;
			}
			if (debugLogging) {
				ChatMessages.drawProgress(101, "Unpacking ", 0);
			}
			byte[] unpacked = new byte[origLen];
			Decompressor.unpack(unpacked, origLen, packed, packedLen, 6);
			return unpacked;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrap(ex, "jb.H(" + debugLogging + ','
					+ (packed != null ? "{...}" : "null") + ',' + byteMask
					+ ')');
		}
	}

	/**
	 * Returns the store's file for error messages; a check of 46 or less also makes a getLength
	 * call whose result is discarded.
	 */
	private final java.io.File getFile(byte check) {
		try {
			if (check <= 46) {
				getLength(43);
			}
			fileCount++;
			return store.getPath((byte) -119);
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrap(ex, "jb.E(" + check + ')');
		}
	}

	/**
	 * Draws count pixels of one textured row into dest from destIndex. Coordinates come from
	 * dividing u and wpart by w at each 16-pixel boundary and are stepped linearly in between; sw
	 * supplies both a shading shift and high bits of sv. Zero texels leave dest unchanged.
	 */
	static final void drawSpan(int u, int wAdvance, int destIndex,
			byte guard, int v, int sv, int wpart, int sw, int[] texture,
			int[] dest, int count, int vAdvance, int w, int wAdv2, int uAdv,
			int output) {
		try {
			renderCount++;
			// A non-positive count draws nothing; this also ends the guard call below at once,
			// since it passes count -41.
			if (count <= 0) {
				return;
			}
			int u2 = 0;
			int v2 = 0;
			// sw is advanced once per four pixels, so its step is quadrupled once here.
			wAdv2 <<= 2;
			if (guard > -38) {
				drawSpan(-44, -24, 32, (byte) 36, 79, 29, 87, 70, null, null,
						-41, -79, -119, -30, -87, 105);
			}
			// A w of 0 skips the division, leaving the start coordinates at 0.
			if (w != 0) {
				v2 = wpart / w << 498407943;
				u2 = u / w << 1117463751;
			}
			// Only u2 is clamped, to 0..16256; v is bounded at lookup by the 0x3f80 mask.
			if (u2 < 0) {
				u2 = 0;
			} else if (u2 > 16256) {
				u2 = 16256;
			}
			int pixelsLeft = count;
			// Perspective is corrected once per 16 pixels, shading once per 4.
			while (pixelsLeft > 0) {
				wpart += vAdvance;
				u += uAdv;
				v = v2;
				w += wAdvance;
				sv = u2;
				if (w != 0) {
					// Java keeps only the low five bits of each shift count here and in every
					// texel lookup.
					u2 = u / w << -1612411641;
					v2 = wpart / w << -386316697;
				}
				if (u2 < 0) {
					u2 = 0;
				} else if (u2 > 16256) {
					u2 = 16256;
				}
				// Per-pixel increments are the change across the span, shifted right; vStep is
				// added to sv and uStep to v.
				int vStep = (u2 - sv) >> 433939140;
				int uStep = (v2 - v) >> -1794217596;
				int wShift = sw >> 1655601751;
				// sv keeps its own low bits and gains the bits of sw selected by 0x600000.
				sv += sw & 0x600000;
				sw += wAdv2;
				// Fewer than 16 pixels left: draw only those, refreshing shading every fourth
				// pixel; e.g. count 20 draws 16 unrolled, then 4 here.
				if (pixelsLeft < 16) {
					for (int j = 0; j < pixelsLeft; j++) {
						// The texel shifted right by wShift is darker; a result of 0 is skipped,
						// so that pixel keeps its old value.
						output = texture[(sv >> 176980647) + (v & 0x3f80)] >>> wShift;
						if (output != 0) {
							dest[destIndex] = output;
						}
						destIndex++;
						sv += vStep;
						v += uStep;
						if ((j & 0x3) == 3) {
							wShift = sw >> -449336169;
							sv = (sv & 0x3fff) + (sw & 0x600000);
							sw += wAdv2;
						}
					}
				} else {
					// Sixteen pixels unrolled, with the shading update after each group of four.
					output = texture[(sv >> 1660599399) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					v += uStep;
					destIndex++;
					sv += vStep;
					output = texture[(sv >> 1707318791) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					v += uStep;
					destIndex++;
					sv += vStep;
					output = texture[(sv >> 200440007) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					v += uStep;
					sv += vStep;
					destIndex++;
					output = texture[(sv >> 234026471) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					destIndex++;
					sv += vStep;
					v += uStep;
					wShift = sw >> -1870351081;
					sv = (sv & 0x3fff) + (sw & 0x600000);
					sw += wAdv2;
					output = texture[(sv >> 642133063) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					sv += vStep;
					v += uStep;
					destIndex++;
					output = texture[(sv >> -1210325497) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					destIndex++;
					v += uStep;
					sv += vStep;
					output = texture[(sv >> -634834297) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					v += uStep;
					destIndex++;
					sv += vStep;
					output = texture[(sv >> 301250727) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					sv += vStep;
					destIndex++;
					v += uStep;
					wShift = sw >> -446750473;
					sv = (sv & 0x3fff) + (sw & 0x600000);
					sw += wAdv2;
					output = texture[(sv >> 1372656551) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					sv += vStep;
					destIndex++;
					v += uStep;
					output = texture[(sv >> -690738393) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					v += uStep;
					destIndex++;
					sv += vStep;
					output = texture[(sv >> 839397063) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					sv += vStep;
					v += uStep;
					destIndex++;
					output = texture[(sv >> 1727618151) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					v += uStep;
					destIndex++;
					sv += vStep;
					wShift = sw >> -920187241;
					sv = (sw & 0x600000) + (sv & 0x3fff);
					output = texture[(sv >> -567056185) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					sw += wAdv2;
					v += uStep;
					sv += vStep;
					destIndex++;
					output = texture[(sv >> 253272839) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					v += uStep;
					destIndex++;
					sv += vStep;
					output = texture[(sv >> -946574809) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					v += uStep;
					sv += vStep;
					destIndex++;
					output = texture[(sv >> 1599095943) + (v & 0x3f80)]
							>>> wShift;
					if (output != 0) {
						dest[destIndex] = output;
					}
					destIndex++;
				}
				// Goes to zero or below after the last pass, which ends the loop.
				pixelsLeft -= 16;
			}
		} catch (RuntimeException ex) {
			// The message shows the parameters as modified by the loop, not as passed.
			throw ErrorWrapper.wrap(ex,
					"jb.D(" + u + ',' + wAdvance + ',' + destIndex + ','
							+ guard + ',' + v + ',' + sv + ',' + wpart + ','
							+ sw + ',' + (texture != null ? "{...}" : "null")
							+ ',' + (dest != null ? "{...}" : "null") + ','
							+ count + ',' + vAdvance + ',' + w + ',' + wAdv2
							+ ',' + uAdv + ',' + output + ')');
		}
	}

	static ArraySorter scratchBuffer = new ArraySorter();
	static String[] nameCache = new String[5000];
	static String[] tagCache = new String[100];
}
