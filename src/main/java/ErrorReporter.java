/**
 * A RuntimeException that carries the exception it wraps and the context of each call it passed
 * through, innermost first.
 */
class ErrorReporter extends RuntimeException {
	static int[] characterTones;
	static boolean[] fontFlags = new boolean[8];
	static String[] propPrimaryActions;
	static int[] structureBackColors;

	String context;

	ErrorReporter(Throwable cause, String context) {
		super(cause);
		this.context = context;
	}

	public String getMessage() {
		// Example: context "a b" and cause X give "a b | X".
		return context + " | " + getCause();
	}

	/**
	 * Wraps e with the call's context; an already wrapped exception gets the context appended.
	 */
	static ErrorReporter wrap(Throwable e, String context) {
		if (e instanceof ErrorReporter) {
			ErrorReporter wrapped = (ErrorReporter) e;
			// The first wrapper is kept, so the contexts read from the innermost call outward.
			wrapped.context += ' ' + context;
			return wrapped;
		}
		return new ErrorReporter(e, context);
	}
}
