final class ErrorLogger {
	/**
	 * Prints e, prefixed by the context and " | " when context is non-null.
	 */
	static final void log(Throwable e, String context, int guard) {
		TextureRasterizer.printError((context == null ? "" : context + " | ") + e, true);
	}
}
