/**
 * Sleeps the current thread; an interrupt ends the sleep early and is swallowed without error.
 */
final class TimeUtil {
	static final void sleep(int guard, long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ignored) {
		}
	}
}
