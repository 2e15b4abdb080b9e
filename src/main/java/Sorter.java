final class Sorter {
	// Sorts keys ascending and moves each value with its key; equal keys keep their order.
	static final void sort(int[] keys, Object[] values, int guard) {
		for (int i = 1; i < keys.length; i++) {
			int key = keys[i];
			Object value = values[i];
			int j = i - 1;
			// Strict > keeps equal keys in order; insertion sort, so long arrays take quadratic
			// time.
			for (; j >= 0 && keys[j] > key; j--) {
				keys[j + 1] = keys[j];
				values[j + 1] = values[j];
			}
			keys[j + 1] = key;
			values[j + 1] = value;
		}
	}
}
