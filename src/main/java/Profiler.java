import java.awt.Canvas;
import java.awt.Font;

/**
 * The program's AWT component, the game shell that client extends.
 */
class Profiler extends Canvas {
	static int[] characterSpeeds;
	static int flowStep;
	static int[] totals = new int[256];

	final void drawMessage(String text, byte guard, Font font) {
	}
}
