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
	 * Always counts the call. Prints only when the flag is set, with each "%0a" in message turned
	 * into a newline.
	 */
	static final void printError(String message,
			boolean print_the_error_to_consol) {
		try {
			errorCount++;
			if (!print_the_error_to_consol) {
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

	final void drawPolygon(int x1, int x2, int x3, int y1, int y2, int y3,
			int t1, int t2) {
		try {
			drawCount++;
			if (x3 >= -102) {
				shadeTable = null;
			}
			// The id range selects which drawing routine handles the sprite.
			if (t1 < 50000) {
				if (t1 < 40000) {
					if (t1 < 20000) {
						if (t1 < 5000) {
							super.drawSprite(false, t1, y2, y3, x1, t2);
						} else {
							host.drawSpriteFrom5000(y3, y2, x2,
									-5000 + t1, (byte) -127, x1, t2, y1);
						}
					} else {
						host.drawSpriteFrom20000(t1 - 20000, y1, y3, (byte) -57, y2,
								x1, t2, x2);
					}
				} else {
					host.drawSpriteFrom40000(x1, t1 - 40000, y3, true, y2, t2, x2);
				}
			} else {
				host.drawSpriteFrom50000(y2, t1 - 50000, x2, t2, x1, y3, (byte) -125);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					new StringBuffer().append("k.K(").append(x1).append(',')
							.append(x2).append(',').append(x3).append(',')
							.append(y1).append(',').append(y2).append(',')
							.append(y3).append(',').append(t1).append(',')
							.append(t2).append(')').toString());
		}
	}

	static final int computeOffset(int arg, int columnHeights, int itemHeight,
			int rowWidth) {
		try {
			if (arg >= -17) {
				printError(null, true);
			}
			computeCount++;
			// The "- -" adds the shifted rowWidth. The result is itemHeight plus both shifted
			// terms.
			return itemHeight + ((columnHeights << 1259783888)
					- -(rowWidth << 730056904));
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					new StringBuffer().append("k.IB(").append(arg).append(',')
							.append(columnHeights).append(',').append(itemHeight)
							.append(',').append(rowWidth).append(')')
							.toString());
		}
	}
}
