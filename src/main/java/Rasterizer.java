import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * The 2D surface: a pixel buffer of width x height shown on a component, with clip bounds,
 * sprites and text in the loaded fonts.
 */
class Rasterizer {
	int[] spriteWidths;
	int[] spriteHeights;
	// One int per pixel, 0xRRGGBB, row by row; a sprite pixel of 0 is transparent.
	int[][] spritePixels;
	int width;
	int height;
	// Row by row, 0xRRGGBB; the image below shares it, so show() needs no copy.
	int[] pixels;
	private BufferedImage image;
	private Component component;
	// Drawing stays inside left <= x < right and top <= y < bottom.
	int boundsLeft;
	int boundsTop;
	int boundsRight;
	int boundsBottom;

	Rasterizer(int width, int height, int spriteCount, Component component) {
		this.width = width;
		this.height = height;
		this.component = component;
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		resetBounds((byte) 0);
		spriteWidths = new int[spriteCount];
		spriteHeights = new int[spriteCount];
		spritePixels = new int[spriteCount][];
		// The panel's art (two scrollbar arrows, four frame corners, a background tile) is not in
		// the files: blank placeholders of the sizes the panel draws them at.
		int[] widths = {10, 10, 7, 7, 7, 7, 128};
		int[] heights = {11, 11, 7, 7, 7, 7, 128};
		for (int k = 0; k < widths.length; k++) {
			int id = SpriteIds.panelBase + k;
			// Ids outside the sprite table are skipped.
			if (id >= 0 && id < spriteCount) {
				spriteWidths[id] = widths[k];
				spriteHeights[id] = heights[k];
				spritePixels[id] = new int[widths[k] * heights[k]];
			}
		}
	}

	/**
	 * Copies the buffer onto the component with its top left corner at x, y; does nothing while
	 * the component is not on screen.
	 */
	final void show(int x, int y) {
		Graphics g = component.getGraphics();
		if (g != null) {
			g.drawImage(image, x, y, component);
			g.dispose();
		}
	}

	final void setBounds(int x1, int y1, boolean flag, int x2, int y2) {
		// Clamped to the buffer, so loops bounded by these stay inside pixels.
		boundsLeft = Math.max(0, x1);
		boundsTop = Math.max(0, y1);
		boundsRight = Math.min(width, x2);
		boundsBottom = Math.min(height, y2);
	}

	final void resetBounds(byte guard) {
		setBounds(0, 0, true, width, height);
	}

	final void fillBox(int height, int guard, int y, int color, int width, int x) {
		fillRect(x, y, 0, 256, width, height, color);
	}

	// Blends color over the box by alpha out of 256.
	final void fillRect(int x, int y, int guard, int alpha, int width, int height, int color) {
		int x1 = Math.max(x, boundsLeft);
		int x2 = Math.min(x + width, boundsRight);
		int y2 = Math.min(y + height, boundsBottom);
		// Red and blue are scaled in one int: blue times at most 256 stays below red's bits.
		int rb = (color & 0xff00ff) * alpha;
		int g = (color & 0xff00) * alpha;
		int keep = 256 - alpha;
		for (int row = Math.max(y, boundsTop); row < y2; row++) {
			for (int i = row * this.width + x1; i < row * this.width + x2; i++) {
				int dst = pixels[i];
				// Unsigned shift, as full red times 256 reaches the sign bit. Example: 0xff0000 at
				// alpha 128 over black gives 0x7f0000.
				pixels[i] = ((rb + (dst & 0xff00ff) * keep) >>> 8 & 0xff00ff) + ((g + (dst & 0xff00) * keep) >>> 8 & 0xff00);
			}
		}
	}

	final void drawBoxOutline(int color, int y, int x, byte guard, int height, int width) {
		// Corners are drawn twice, which changes nothing at alpha 256.
		drawLineHoriz(x, y, color, width, 0);
		drawLineHoriz(x, y + height - 1, color, width, 0);
		drawLineVert((byte) 0, y, height, x, color);
		drawLineVert((byte) 0, y, height, x + width - 1, color);
	}

	final void drawLineHoriz(int x, int y, int color, int width, int guard) {
		fillRect(x, y, 0, 256, width, 1, color);
	}

	final void drawLineVert(byte guard, int y, int height, int x, int color) {
		fillRect(x, y, 0, 256, 1, height, color);
	}

	// Each row takes its colour between topColor and bottomColor by its place in the height.
	final void drawGradient(int y, int topColor, byte guard, int bottomColor, int width, int x, int height) {
		for (int row = 0; row < height; row++) {
			int color = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				int top = topColor >> shift & 0xff;
				int bottom = bottomColor >> shift & 0xff;
				// Channel by channel, so one channel's difference cannot carry into the next.
				// Example: top 0, bottom 100, height 10 give 0, 10 and so on to 90.
				color |= top + (bottom - top) * row / height << shift;
			}
			drawLineHoriz(x, y + row, color, width, 0);
		}
	}

	final void drawSprite(int id, byte guard, int x, int y) {
		drawSprite(false, id, x, y, spriteWidths[id], spriteHeights[id]);
	}

	// The sprite scaled into the box; pixels of 0 are transparent.
	final void drawSprite(boolean flag, int id, int x, int y, int width, int height) {
		int[] src = spritePixels[id];
		int w = spriteWidths[id];
		// A sprite without pixels, or a box with no area, draws nothing.
		if (src == null || width <= 0 || height <= 0) {
			return;
		}
		for (int row = Math.max(y, boundsTop); row < Math.min(y + height, boundsBottom); row++) {
			// Nearest neighbour: row 5 of a 10-high box over a 20-high sprite reads sprite row 10.
			int srcRow = (row - y) * spriteHeights[id] / height * w;
			for (int col = Math.max(x, boundsLeft); col < Math.min(x + width, boundsRight); col++) {
				int color = src[srcRow + (col - x) * w / width];
				if (color != 0) {
					pixels[row * this.width + col] = color;
				}
			}
		}
	}

	// Covers the size x size square at x, y with copies of the sprite.
	final void drawTile(int x, int size, int guard, int y, int spriteId) {
		int w = spriteWidths[spriteId];
		int h = spriteHeights[spriteId];
		// A zero-size sprite would never advance the loops below, so it draws nothing.
		if (w <= 0 || h <= 0) {
			return;
		}
		int left = boundsLeft;
		int top = boundsTop;
		int right = boundsRight;
		int bottom = boundsBottom;
		// Narrows the bounds to the square so copies at its edges are cut off; they are put back
		// after.
		setBounds(Math.max(x, left), Math.max(y, top), true, Math.min(x + size, right), Math.min(y + size, bottom));
		for (int ty = y; ty < y + size; ty += h) {
			for (int tx = x; tx < x + size; tx += w) {
				drawSprite(spriteId, (byte) 0, tx, ty);
			}
		}
		setBounds(left, top, true, right, bottom);
	}

	/**
	 * Draws text with its baseline at y. "@gre@", "@cya@" and "@whi@" switch to green, cyan and
	 * white for the rest of the text.
	 */
	final void drawString(int y, int color, byte guard, int font, String text, int x) {
		byte[] data = FontStore.fontData[font];
		for (int i = 0; i < text.length(); i++) {
			int tag = tagColor(text, i);
			if (tag != -1) {
				color = tag;
				// Skips the rest of the five-character tag; the loop's increment takes the last
				// '@'.
				i += 4;
				continue;
			}
			int record = GlyphRenderer.glyphIndex(text.charAt(i)) * 9;
			// The 24-bit start that GlyphRenderer.renderGlyph wrote into the record.
			int start = (data[record] & 0xff) << 16 | (data[record + 1] & 0xff) << 8 | data[record + 2] & 0xff;
			int w = data[record + 3] & 0xff;
			// Offsets are signed bytes, so a glyph can start left of the pen or above the
			// baseline.
			int left = x + data[record + 5];
			int top = y + data[record + 6];
			for (int row = Math.max(top, boundsTop); row < Math.min(top + (data[record + 4] & 0xff), boundsBottom); row++) {
				for (int col = Math.max(left, boundsLeft); col < Math.min(left + w, boundsRight); col++) {
					if (data[start + (row - top) * w + col - left] != 0) {
						pixels[row * width + col] = color;
					}
				}
			}
			// The advance is unsigned, up to 255.
			x += data[record + 7] & 0xff;
		}
	}

	final int textWidth(String text, boolean flag, int font) {
		byte[] data = FontStore.fontData[font];
		int total = 0;
		for (int i = 0; i < text.length(); i++) {
			if (tagColor(text, i) != -1) {
				i += 4;
			} else {
				total += data[GlyphRenderer.glyphIndex(text.charAt(i)) * 9 + 7] & 0xff;
			}
		}
		return total;
	}

	// The font's line height, ascent plus descent.
	final int textHeight(int guard, int font) {
		// Every record carries the same line height, so the first one's is read.
		return FontStore.fontData[font][8] & 0xff;
	}

	// The colour of the tag that starts at i, or -1 when none does.
	private static int tagColor(String text, int i) {
		// The closing '@' must be a real index, so a tag cut off at the end is plain text; unknown
		// names also stay text.
		if (text.charAt(i) != '@' || i + 4 >= text.length() || text.charAt(i + 4) != '@') {
			return -1;
		}
		String name = text.substring(i + 1, i + 4);
		return name.equals("gre") ? 0x00ff00 : name.equals("cya") ? 0x00ffff : name.equals("whi") ? 0xffffff : -1;
	}
}
