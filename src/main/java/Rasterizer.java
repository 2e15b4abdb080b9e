import java.awt.Component;

/**
 * The 2D surface: a pixel buffer of width x height shown on a component, with clip bounds,
 * sprites and text in the loaded fonts.
 */
class Rasterizer {
	int[] spriteWidths;
	int[] spriteHeights;

	Rasterizer(int width, int height, int spriteCount, Component component) {
		spriteWidths = new int[spriteCount];
		spriteHeights = new int[spriteCount];
	}

	final void setBounds(int x1, int y1, boolean flag, int x2, int y2) {
	}

	final void resetBounds(byte guard) {
	}

	final void fillBox(int height, int guard, int y, int color, int width, int x) {
	}

	final void fillRect(int x, int y, int guard, int alpha, int width, int height, int color) {
	}

	final void drawBoxOutline(int color, int y, int x, byte guard, int height, int width) {
	}

	final void drawLineHoriz(int x, int y, int color, int width, int guard) {
	}

	final void drawLineVert(byte guard, int y, int height, int x, int color) {
	}

	final void drawGradient(int y, int topColor, byte guard, int bottomColor, int width, int x, int height) {
	}

	final void drawSprite(int id, byte guard, int x, int y) {
	}

	final void drawSprite(boolean flag, int id, int x, int y, int width, int height) {
	}

	final void drawTile(int x, int size, int guard, int y, int spriteId) {
	}

	final void drawString(int y, int color, byte guard, int font, String text, int x) {
	}

	final int textWidth(String text, boolean flag, int font) {
		return 0;
	}

	final int textHeight(int guard, int font) {
		return 0;
	}
}
