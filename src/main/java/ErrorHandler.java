/**
 * Adds nothing to ErrorReporter; its private constructor allows no outside instances.
 */
final class ErrorHandler extends ErrorReporter {
	private ErrorHandler() {
		super(null, null);
	}
}
