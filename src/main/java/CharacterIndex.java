/**
 * Holds one static int count, starting at zero.
 */
final class CharacterIndex {
	static int characterCount;
}
