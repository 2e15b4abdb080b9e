import java.awt.image.ColorModel;

final class CacheState {
	static ColorModel canvasWidth;
	static MessageBuffer fileStore;
}
