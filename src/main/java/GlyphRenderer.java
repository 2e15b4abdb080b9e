import java.awt.Font;
import java.awt.FontMetrics;

final class GlyphRenderer {
	static int propCount;

	static final boolean renderGlyph(char c, boolean flag, int guard, int index, FontMetrics metrics, Profiler component, Font font, int fontIndex) {
		return false;
	}
}
