/*
 * Checks TextureRasterizer drawing on a 40x30 surface whose sprite 9 is 2x1 pixels, red then 0. It
 * covers clipped fills, blended rectangles, gradients and sprites, plus fonts loaded by
 * BlockDecoder.loadFont and their measures. It also checks colour tags in drawString,
 * drawSpriteById's routing through client by id range, and ChatMessages.drawProgress on the
 * loading screen. Pixels are checked at index y * 40 + x.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DrawingTest {

	static TextureRasterizer surface() {
		TextureRasterizer surface = new TextureRasterizer(40, 30, 16, null);
		surface.spriteWidths[9] = 2;
		surface.spriteHeights[9] = 1;
		surface.spritePixels[9] = new int[] { 0xff0000, 0 };
		return surface;
	}

	static boolean has(int[] pixels, int color) {
		return Arrays.stream(pixels).anyMatch(p -> p == color);
	}

	@Test
	void primitivesDrawInsideTheBounds() {
		TextureRasterizer s = surface();
		// The clip spans x 2 to 9 and y 3 to 7: the fill reaches (2,3) and (9,7) but not row 2,
		// column 10 or row 8.
		s.setBounds(2, 3, true, 10, 8);
		s.fillBox(30, 0, 0, 0x808080, 40, 0);
		assertEquals(0x808080, s.pixels[3 * 40 + 2]);
		assertEquals(0x808080, s.pixels[7 * 40 + 9]);
		assertEquals(0, s.pixels[2 * 40 + 2]);
		assertEquals(0, s.pixels[3 * 40 + 10]);
		assertEquals(0, s.pixels[8 * 40 + 5]);
		s.resetBounds((byte) 0);
		// White blended at 64/256 over 0x80 gives (128 * 192 + 255 * 64) >> 8 = 159 = 0x9f; over 0
		// it gives 63 = 0x3f.
		s.fillRect(0, 0, 0, 64, 40, 30, 0xffffff);
		assertEquals(0x9f9f9f, s.pixels[5 * 40 + 5]);
		assertEquals(0x3f3f3f, s.pixels[0]);
		s.drawGradient(10, 0x000000, (byte) 0, 0x0000ff, 4, 20, 4);
		assertEquals(0x3f, s.pixels[11 * 40 + 20]);
		s.drawSprite(9, (byte) 0, 30, 20);
		assertEquals(0xff0000, s.pixels[20 * 40 + 30]);
		// The sprite's 0 pixel is left undrawn, so (31,20) keeps the blended grey.
		assertEquals(0x3f3f3f, s.pixels[20 * 40 + 31]);
	}

	@Test
	void fontsLoadAndMeasure() {
		Profiler component = new Profiler();
		assertTrue(BlockDecoder.loadFont((byte) -50, "h12p", 0, component));
		assertTrue(BlockDecoder.loadFont((byte) -50, "h14b", 1, component));
		assertNotNull(FontStore.fontData[1]);
		TextureRasterizer s = surface();
		int small = s.textWidth("Hello", true, 0);
		assertTrue(small > 10 && small < s.textWidth("Hello", true, 1), small + "");
		assertTrue(s.textHeight(0, 0) < s.textHeight(0, 1));
		// The euro sign measures as wide as a space in this font.
		assertEquals(s.textWidth("~", true, 0) + s.textWidth(" ", true, 0), s.textWidth("~\u20ac", true, 0));
		// "b" is stripped before "p", so "12bp" leaves "12b" for parseInt.
		ErrorReporter e = assertThrows(ErrorReporter.class, () -> BlockDecoder.loadFont((byte) -50, "12bp", 2, component));
		assertInstanceOf(NumberFormatException.class, e.getCause());
	}

	@Test
	void drawStringColoursByTag() {
		assertTrue(BlockDecoder.loadFont((byte) -50, "h12p", 0, new Profiler()));
		TextureRasterizer s = surface();
		// Text before @gre@ is drawn in 0xff00ff and text after it in green.
		s.drawString(20, 0xff00ff, (byte) 0, 0, "HH@gre@HH", 1);
		int split = 1 + s.textWidth("HH", true, 0);
		for (int i = 0; i < s.pixels.length; i++) {
			int x = i % 40;
			if (s.pixels[i] != 0) {
				assertEquals(x < split ? 0xff00ff : 0x00ff00, s.pixels[i], "x " + x);
			}
		}
		assertTrue(has(s.pixels, 0xff00ff) && has(s.pixels, 0x00ff00));
		// The tag itself adds no width.
		assertEquals(s.textWidth("HHHH", true, 0), s.textWidth("HH@gre@HH", true, 0));
	}

	@Test
	void drawSpriteByIdRoutesEachIdRange() {
		TextureRasterizer s = surface();
		client host = new client();
		s.host = host;
		host.surface = s;
		ImageTable.itemImages = new int[] { 0, 9 };
		SlotTable.characterSlots = new int[][] { { -1, 9, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 } };
		// 9 is drawn directly, 20000 is character 0 whose one layer is sprite 9, and 40001 is item
		// 1 whose image is 9; 5000 and 50000 draw nothing.
		int[] ids = { 9, 5000, 20000, 40001, 50000 };
		boolean[] drawn = { true, false, true, true, false };
		for (int k = 0; k < ids.length; k++) {
			Arrays.fill(s.pixels, 0);
			// The box: x 4, y 6, width 8, height 2; the sprite's left half is red.
			s.drawSpriteById(8, 0, -110, 0, 4, 6, ids[k], 2);
			// Scaled to 8x2, the red left pixel covers x 4 to 7 and the empty right one x 8 to 11,
			// on rows 6 and 7.
			assertEquals(drawn[k] ? 0xff0000 : 0, s.pixels[7 * 40 + 7], "id " + ids[k]);
			assertEquals(0, s.pixels[7 * 40 + 8], "id " + ids[k]);
		}
	}

	@Test
	void drawProgressDrawsOnTheLoadingScreen() {
		Profiler screen = new Profiler();
		screen.setSize(200, 40);
		Display.loadingScreen = screen;
		Styles.defaultStyle = new Font("Helvetica", Font.BOLD, 13);
		Labels.progressText = "config";
		// A check below 74 draws once more, then returns.
		ChatMessages.drawProgress(73, "Loading ", 10);
		ChatMessages.drawProgress(80, "Loading ", 10);
		// The message joins "Loading ", the progress text, " - ", the percent and "%".
		assertEquals("Loading config - 10%", screen.message);
		BufferedImage image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB);
		screen.paint(image.getGraphics());
		assertTrue(has(image.getRGB(0, 0, 200, 40, null, 0, 200), 0xffffffff));
	}
}
