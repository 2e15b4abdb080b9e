/*
 * The tests drive a WidgetManager drawing into a 200 by 150 TextureRasterizer. Each simulated
 * frame sets the mouse state and then draws every widget, and the tests read clicks, focus and
 * scroll positions only after a frame. The font is loaded once before all tests, and its line
 * height h places the clicks and sizes the lists. The last two tests cover the static amount
 * formatter and name hash, and MenuBox sizing, hit tests, sorting and removal.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PanelTest {
	static int h;
	/**
	 * JUnit builds a new instance for each test, so every test starts with an empty rasterizer and
	 * no widgets.
	 */
	TextureRasterizer s = new TextureRasterizer(200, 150, 16, null);
	WidgetManager w = new WidgetManager(s, 10);

	@BeforeAll
	static void font() {
		// The font must load before any text is measured or drawn, and a throwaway 1 by 1
		// rasterizer supplies the line height.
		assertTrue(BlockDecoder.loadFont((byte) -50, "h12p", 0, new Profiler()));
		h = new TextureRasterizer(1, 1, 0, null).textHeight(0, 0);
	}

	void frame(int click, int x, int y, int held) {
		// updateMouse takes y before x.
		w.updateMouse(click, y, false, held, x);
		w.drawAll(-12);
	}

	@Test
	void typingGoesToTheFocusedField() {
		int name = w.addGenericWidget(5, false, 100, 0, 5, 20, 10, false, 30);
		int secret = w.addGenericWidget(5, true, 100, 0, 10, 20, 10, false, 60);
		// A click at y 30 lands on the first field, which takes the focus.
		frame(1, 20, 30, 1);
		for (char c : "Hello!x".toCharArray()) {
			// Of the seven keys typed, only "Hello" stays in the field.
			w.handleKey(c, 40);
		}
		assertEquals("Hello", w.getText(name, (byte) 0));
		// Key 8 removes the last character, leaving "Hell", and key 10 marks the field so the next
		// consumeClick on it returns true.
		w.handleKey(8, 40);
		w.handleKey(10, 40);
		assertTrue(w.consumeClick(name, (byte) -60));
		// Key 9 moves the focus to the second field, so "ab" goes there.
		w.handleKey(9, 40);
		w.handleKey('a', 40);
		w.handleKey('b', 40);
		assertEquals("Hell", w.getText(name, (byte) 0));
		assertEquals("ab", w.getText(secret, (byte) 0));
		s.fillBox(150, 0, 0, 0xffffff, 200, 0);
		w.drawAll(-12);
		TextureRasterizer expected = new TextureRasterizer(200, 150, 16, null);
		expected.fillBox(150, 0, 0, 0xffffff, 200, 0);
		// Text is drawn at the field's top plus a third of the line height.
		expected.drawString(30 + h / 3, 0, (byte) 0, 0, "Hell", 10);
		// The focused secret field is drawn as "XX*" for its two characters, while the name field
		// shows its text.
		expected.drawString(60 + h / 3, 0, (byte) 0, 0, "XX*", 10);
		assertArrayEquals(expected.pixels, s.pixels);
	}

	@Test
	void clicksRaiseActionsAndToggles() {
		int box = w.addBoxWidget(40, 50, (byte) -60, 50, 20);
		int check = w.addGenericWidget(14, false, 12, 0, 0, 12, 100, false, 100);
		int row = w.addOptionWidget(7, new String[] { "Yes", "No" }, 100, 130, 0, false, 0);
		frame(1, 35, 45, 1);
		assertTrue(w.consumeClick(box, (byte) -60));
		// A click is reported once; the second consumeClick finds it already taken.
		assertFalse(w.consumeClick(box, (byte) -60));
		frame(1, 105, 105, 1);
		// Each click on the check widget flips its selected index, from 0 to 1 and back to 0.
		assertEquals(1, w.getSelectedIndex(-10, check));
		frame(1, 105, 105, 1);
		assertEquals(0, w.getSelectedIndex(-10, check));
		// Clicks on the check widget leave the box's click flag unset.
		assertFalse(w.consumeClick(box, (byte) -60));
		// "No" starts past the centre of the row.
		frame(1, 100 + s.textWidth("Yes  No", true, 0) / 2 - 2, 130, 1);
		assertEquals(1, w.getSelectedIndex(-10, row));
		assertTrue(w.consumeClick(row, (byte) -60));
	}

	@Test
	void scrollListClampsAndScrollsOnTheArrow() {
		int list = w.addListWidget(0, 10, 10, 20, 100, 3 * h + 2, 20, false);
		for (int i = 0; i < 10; i++) {
			w.setOption(null, true, null, "Line " + i, true, list);
		}
		// Adding a line with scrolling on parks the offset at 999999, and the next drawn frame
		// clamps it to 10 lines minus 3 visible rows, which is 7.
		assertEquals(999999, w.scrollOffsets[list]);
		frame(0, 0, 0, 0);
		assertEquals(7, w.scrollOffsets[list]);
		// A press on the top arrow, the top 12 pixels of the bar at the right edge.
		frame(0, 104, 15, 1);
		// One press on the arrow moves the list up by one line.
		assertEquals(6, w.scrollOffsets[list]);
		// The option menu clamps the same way: of 5 entries with 3 rows, "2".."4" show and "2" is on top.
		int menu = w.addOptionMenu(0, 120, 10, 60, 10, false, -1, 3 * h + 2);
		for (int i = 0; i < 5; i++) {
			w.setOption(null, true, null, String.valueOf(i), true, menu);
		}
		frame(0, 123, 10 + 5 * h / 6 + 1, 0);
		assertEquals(2, w.scrollOffsets[menu]);
		// The click falls in the top visible row, so the item picked is the one at the scroll
		// offset.
		assertEquals(2, w.getSelectedItem(menu, (byte) -90));
	}

	@Test
	void formatAmountAndHashName() {
		// Amounts under 10000 are shown in full with commas; larger ones get a coloured short form
		// plus the exact value in white.
		assertEquals("999", WidgetManager.formatAmount(8, 999));
		assertEquals("9,999", WidgetManager.formatAmount(8, 9999));
		assertEquals("@cya@12K @whi@(12,345)", WidgetManager.formatAmount(8, 12345));
		assertEquals("@gre@123 million @whi@(123,456,789)", WidgetManager.formatAmount(8, 123456789));
		// Over 12 characters: the name is cut to "ada lovelace".
		assertEquals(197283100212895797L, WidgetManager.hashName("Ada Lovelace 2", 0));
		assertEquals(WidgetManager.hashName("ada lovelace", 0), WidgetManager.hashName("Ada Lovelace 2", 0));
		// Base 37 with a to z as 1 to 26, an underscore as 0 and the digit 2 as 29; the leading
		// underscore and the trailing '!' add nothing.
		assertEquals((((1 * 37 + 4) * 37 + 1) * 37 + 0) * 37 + 29, WidgetManager.hashName("_Ada_2!", 0));
	}

	@Test
	void menuSizesHitsSortsAndMoves() {
		MenuBox menu = new MenuBox(s, 0, "Choose");
		int line = h + 1;
		// An empty menu is only its title row, one line of h + 1 pixels.
		assertEquals(line, menu.getTotalHeight(-100));
		menu.addEntry("x", 30, null, (byte) -38, "Walk here", "go");
		menu.addEntryShort("Take", 5, "it", 25);
		menu.addEntryAt((byte) 15, "Drop", 20, "it", 0);
		assertEquals(3, menu.getEntryCount((byte) 6));
		assertEquals(4 * line, menu.getTotalHeight(-100));
		// The width is that of the widest entry, "go Walk here", plus 5.
		assertEquals(5 + s.textWidth("go Walk here", true, 0), menu.getMaxWidth((byte) 50));
		// Left edge 20, top 40: the title row, then one row per entry.
		assertEquals(-2, menu.hitTestAlt(45, 20, 40, 25, -5));
		// Inside the menu, -2 marks the title row and an entry row gives its index; x 10, left of
		// the edge at 20, gives -1.
		assertEquals(1, menu.hitTestAlt(40 + 2 * line + 2, 20, 40, 25, -5));
		assertEquals(-1, menu.hitTestAlt(45, 20, 40, 10, -5));
		assertEquals(1, menu.hitTest(0, 25, 40, 20, 40 + 2 * line + 2));
		// By this point the menu has been drawn into the rasterizer's pixels.
		assertNotEquals(0, Arrays.stream(s.pixels).filter(p -> p != 0).count());
		// Item ids: Walk here 30, Take 25, Drop 20.
		menu.sortEntries(1);
		assertEquals("Walk here Drop Take", menu.getTitle(true, 0) + " " + menu.getTitle(true, 1) + " " + menu.getTitle(true, 2));
		// Sorting with 1 orders the item ids from high to low, and with 0 from low to high.
		menu.sortEntries(0);
		assertEquals("Drop Take Walk here", menu.getTitle(true, 0) + " " + menu.getTitle(true, 1) + " " + menu.getTitle(true, 2));
		// The move takes entry 0, "Drop", out of the menu, and the rest shift up one place.
		menu.moveEntry(-50, 0);
		assertEquals(2, menu.getEntryCount((byte) 6));
		assertEquals("Take", menu.getTitle(true, 0));
		assertEquals("Walk here", menu.getTitle(true, 1));
		menu.reset(90);
		// After the reset, only the title row is left.
		assertEquals(line, menu.getTotalHeight(-100));
	}
}
