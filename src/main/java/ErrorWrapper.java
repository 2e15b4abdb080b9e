/**
 * An ErrorReporter with no outside instances, holding a blue scale and 256 counters.
 */
final class ErrorWrapper extends ErrorReporter {
	static int blueScale = 114;
	static int[] packetCounts = new int[256];

	private ErrorWrapper() {
		super(null, null);
	}
}
