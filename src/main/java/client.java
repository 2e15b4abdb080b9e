/**
 * The program's start.
 */
public final class client extends Profiler {
	static int flowFlag;
	static int flowState;
	static int controlFlag;
	static int al;
	static byte[] stringData;

	final void drawSpriteFrom5000(int y3, int y2, int x2, int id, byte guard, int x1, int t2, int y1) {
	}

	final void drawSpriteFrom20000(int id, int y1, int y3, byte guard, int y2, int x1, int t2, int x2) {
	}

	final void drawSpriteFrom40000(int x1, int id, int y3, boolean flag, int y2, int t2, int x2) {
	}

	final void drawSpriteFrom50000(int y2, int id, int x2, int t2, int x1, int y3, byte guard) {
	}
}
