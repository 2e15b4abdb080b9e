/**
 * A node of a circular doubly linked list (see NodeList); prev is null while it is in no list.
 */
class Linkable {
	Linkable prev;
	Linkable next;

	final void unlink(int guard) {
		// Unlinking a node that is in no list does nothing.
		if (prev == null) {
			return;
		}
		prev.next = next;
		next.prev = prev;
		// Null links mark it as in no list, so a second unlink returns at once.
		prev = null;
		next = null;
	}

	static final boolean isSeparator(char c, byte guard) {
		for (int i = 0; i < NameChars.symbols.length; i++) {
			if (c == NameChars.symbols[i]) {
				return true;
			}
		}
		return false;
	}

	// Wakes the toolkit's worker, so that it takes the requests waiting in its queue.
	static final void processQueue(Object context, Toolkit toolkit, int guard) throws Exception {
		if (toolkit != null) {
			// notify needs the queue's monitor; a null toolkit is ignored.
			synchronized (toolkit.queue) {
				toolkit.queue.notify();
			}
		}
	}
}
