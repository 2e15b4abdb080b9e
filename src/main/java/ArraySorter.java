final class ArraySorter {
	static final String readText(int guard, Renderable packet, int maxLength) {
		return null;
	}
}
