/*
 * Holds the shared default font, which loading sets to Helvetica bold 13.
 */
import java.awt.Font;

final class Styles {
	static Font defaultStyle;
}
