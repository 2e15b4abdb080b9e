/**
 * The program's start.
 */
public final class client extends Profiler {
	static int flowFlag;
	static int flowState;
	static int controlFlag;
	static int al;
	static byte[] stringData;

	// The files load no image for the ids from 5000 on: nothing is drawn for them.
	final void drawSpriteFrom5000(int y3, int y2, int x2, int id, byte guard, int x1, int t2, int y1) {
	}

	// A character is its layer sprites, each scaled into the box; -1 is an empty layer.
	final void drawSpriteFrom20000(int id, int y1, int y3, byte guard, int y2, int x1, int t2, int x2) {
		for (int layer : SlotTable.characterSlots[id]) {
			if (layer != -1) {
				surface.drawSprite(false, layer, y2, y3, x1, t2);
			}
		}
	}

	// An item is its image scaled into the box.
	final void drawSpriteFrom40000(int x1, int id, int y3, boolean flag, int y2, int t2, int x2) {
		surface.drawSprite(false, ImageTable.itemImages[id], y2, y3, x1, t2);
	}

	// The files load no image for the ids from 50000 on: nothing is drawn for them.
	final void drawSpriteFrom50000(int y2, int id, int x2, int t2, int x1, int y3, byte guard) {
	}
}
