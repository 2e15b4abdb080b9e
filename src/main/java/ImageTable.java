/**
 * Holds three static int arrays, each starting out null.
 */
final class ImageTable {
	static int[] itemImages;
	static int[] itemMembersOnly;
	static int[] propTypes;
}
