/**
 * Shared static arrays that hold the character names and the prop names.
 */
final class TextReader {
	static String[] characterNames;
	static String[] propNames;
}
