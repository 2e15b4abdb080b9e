/**
 * Abstract Linkable subclass that adds a single int index field.
 */
abstract class BufferHolder extends Linkable {

	public BufferHolder() {
	}

	int index;
}
