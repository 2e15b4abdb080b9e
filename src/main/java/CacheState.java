/*
 * Holds a static AWT colour model and a MessageBuffer, both starting out null.
 */
import java.awt.image.ColorModel;

final class CacheState {
	static ColorModel colorModel;
	static MessageBuffer fileStore;
}
