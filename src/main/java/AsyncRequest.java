/**
 * A request that Toolkit runs off the caller's thread: status 0 pending, 1 done, 2 failed.
 */
final class AsyncRequest extends Linkable {
	/**
	 * Volatile, so a thread polling status sees the worker's change without a lock.
	 */
	volatile int status;
	Object result;
	int type;
	int argument;
	Object target;
}
