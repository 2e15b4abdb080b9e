import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * A font's data: for each of the 95 characters of loadFont a 9-byte record at index * 9 (where
 * its pixels start, 3 bytes; width; height; x offset from the pen; y offset of the top row from
 * the baseline; advance; the font's line height), then the pixels of each, one byte each, row by
 * row, nonzero where the character is drawn.
 */
final class GlyphRenderer {
	static int propCount;
	static final String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00a3$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";

	static final boolean renderGlyph(char c, boolean flag, int guard, int index, FontMetrics metrics, Profiler component, Font font, int fontIndex) {
		// Padding around the pen, so ink drawn left of it or above the ascent still lands in the
		// image.
		int pad = font.getSize() / 2 + 2;
		int ascent = metrics.getAscent();
		int lineHeight = ascent + metrics.getDescent();
		int advance = metrics.charWidth(c);
		// Component.createImage gives null on a headless machine.
		BufferedImage image = new BufferedImage(advance + 2 * pad, lineHeight + 2 * pad, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setColor(Color.WHITE);
		g.setFont(font);
		g.drawString(String.valueOf(c), pad, pad + ascent);
		g.dispose();
		int left = image.getWidth();
		int top = image.getHeight();
		int right = 0;
		int bottom = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Ink is a channel above half; antialiasing is off, so pixels come out white or
				// black.
				if ((image.getRGB(x, y) & 0xff) > 127) {
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x + 1);
					bottom = Math.max(bottom, y + 1);
				}
			}
		}
		// A glyph with no ink, such as the space, gets a zero-size box and keeps its advance.
		if (right == 0) {
			left = top = right = bottom = 0;
		}
		int start = GlyphTable.glyphDataSize;
		// Fails when the pixels would pass the buffer's end or a size would not fit its single
		// byte.
		if (start + (right - left) * (bottom - top) > GlyphBuffer.glyphPixels.length || image.getWidth() > 255 || image.getHeight() > 255) {
			return false;
		}
		// Example: a start of 70000 is stored as the bytes 1, 17, 112.
		byte[] record = {(byte) (start >> 16), (byte) (start >> 8), (byte) start, (byte) (right - left),
				(byte) (bottom - top), (byte) (left - pad), (byte) (top - pad - ascent), (byte) advance, (byte) lineHeight};
		System.arraycopy(record, 0, GlyphBuffer.glyphPixels, index * 9, 9);
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				// Advances glyphDataSize, so the next glyph's pixels follow these.
				GlyphBuffer.glyphPixels[GlyphTable.glyphDataSize++] = (byte) ((image.getRGB(x, y) & 0xff) > 127 ? 1 : 0);
			}
		}
		return true;
	}

	// A character outside the 95 that loadFont renders draws as a space.
	static final int glyphIndex(char c) {
		int index = characters.indexOf(c);
		// The last of the characters is the space.
		return index < 0 ? characters.length() - 1 : index;
	}
}
