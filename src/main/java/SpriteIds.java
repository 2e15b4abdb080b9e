/**
 * Holds panelBase, the first sprite id above the item images; loading sets it.
 */
final class SpriteIds {
	static int panelBase;
}
