/**
 * Two shared static int counters, with no code of its own.
 */
final class Ticker {
	static int tickCount;
	static int tickLimit;
}
