final class NameChars {
	// The separators that NameCipher.normalizeChar folds to '_'.
	static char[] symbols = { ' ', '\u00a0', '_', '-' };
}
