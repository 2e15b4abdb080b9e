/*
 * Extends Rasterizer with sprite drawing that routes an id by range to the inherited drawSprite or
 * to a host method with the id rebased, plus static helpers to print an error line and pack three
 * colour channels into one int. host must be set before any id of 5000 or more is drawn. Each of
 * the three methods raises its own static counter.
 */
import java.awt.Component;

final class TextureRasterizer extends Rasterizer {
	client host;
	static int errorCount;
	static int threshold = 114;
	static String[] messageCache = new String[100];
	static int[] lookupTable;
	static int[] shadeTable;
	static int[] texels;
	static int computeCount;
	static int[] spanBuffer;
	static int[] depthBuffer;
	static int drawCount;

	/**
	 * Counts every call but prints only when print is true, after passing the message through
	 * WidgetManager.replaceText with "%0a" and a newline.
	 */
	static final void printError(String message,
			boolean print) {
		try {
			errorCount++;
			if (!print) {
				return;
			}
			System.out.println(new StringBuffer().append("Error: ")
					.append(WidgetManager.replaceText(message, "%0a", "\n", -121))
					.toString());
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		}
	}

	TextureRasterizer(int width, int height, int bufferSize, Component component) {
		super(width, height, bufferSize, component);
	}

	/**
	 * Example: id 23456 goes to host.drawSpriteFrom20000 as 3456; ids below 5000 use the inherited
	 * drawSprite. A guard of -102 or more first clears the static shadeTable.
	 */
	final void drawSpriteById(int width, int x2, int guard, int y1, int x, int y,
			int id, int height) {
		try {
			drawCount++;
			if (guard >= -102) {
				shadeTable = null;
			}
			// The id range selects which drawing routine handles the sprite.
			if (id < 50000) {
				if (id < 40000) {
					if (id < 20000) {
						if (id < 5000) {
							super.drawSprite(false, id, x, y, width, height);
						} else {
							host.drawSpriteFrom5000(y, x, x2,
									-5000 + id, (byte) -127, width, height, y1);
						}
					} else {
						host.drawSpriteFrom20000(id - 20000, y1, y, (byte) -57, x,
								width, height, x2);
					}
				} else {
					host.drawSpriteFrom40000(width, id - 40000, y, true, x, height, x2);
				}
			} else {
				host.drawSpriteFrom50000(x, id - 50000, x2, height, width, y, (byte) -125);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					new StringBuffer().append("k.K(").append(width).append(',')
							.append(x2).append(',').append(guard).append(',')
							.append(y1).append(',').append(x).append(',')
							.append(y).append(',').append(id).append(',')
							.append(height).append(')').toString());
		}
	}

	/**
	 * Java keeps only the low five bits of each shift count, so red moves up 16 bits and green 8;
	 * red 1, green 2, blue 3 give 66051.
	 */
	static final int packColor(int guard, int red, int blue,
			int green) {
		try {
			if (guard >= -17) {
				printError(null, true);
			}
			computeCount++;
			// The "- -" adds the shifted green. The result is blue plus both shifted
			// terms.
			return blue + ((red << 1259783888)
					- -(green << 730056904));
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					new StringBuffer().append("k.IB(").append(guard).append(',')
							.append(red).append(',').append(blue)
							.append(',').append(green).append(')')
							.toString());
		}
	}
}
