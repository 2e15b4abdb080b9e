final class ErrorWrapper extends ErrorReporter {
	static int blueScale = 114;
	static int[] counts = new int[256];

	private ErrorWrapper() {
		super(null, null);
	}
}
