final class CharClass {
	/**
	 * Reports whether c is a letter or digit by Character.isLetterOrDigit.
	 */
	static final boolean isLetterOrDigit(char c, int guard) {
		return Character.isLetterOrDigit(c);
	}
}
