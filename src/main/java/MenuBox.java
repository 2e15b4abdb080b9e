/**
 * Holds a growable list of ShopItem entries under an optional title, and lays them out as a text
 * box that is measured and drawn through a TextureRasterizer in a given text mode. Every insert
 * goes through insertEntry, which grows the array, fills the next spare item and reruns
 * layoutEntries; reset and moveEntry also rerun it, so totalHeight and maxWidth follow each change
 * to the list. renderEntries uses the same line height to draw the rows and to find the row under
 * the mouse. The index getters each read one field of entries[index], and most methods bump a
 * static call counter shared by all instances.
 */
final class MenuBox {

    final int hitTest(int guard, int mouseX, int top, int left, int mouseY) {
        try {
            // Only a guard of 0 reaches the drawing pass. Any other guard returns -22 with nothing
            // drawn and no counter bumped.
            if (guard != 0) {
                return -22;
            } else {
                hitTestCalls++;
                // Draws the box and returns the hovered row, with left and top as the box's corner
                // and mouseX and mouseY as the mouse position.
                return renderEntries(left, mouseX, true, mouseY, (byte) 3, top);
            }
        } catch (RuntimeException _ex) {
            // A runtime failure is rethrown through ErrorWrapper.wrap with a tag and the argument
            // values. The other methods do the same, writing string and array arguments only as
            // null or {...}.
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.CA(")).append(guard).append(',').append
                            (mouseX).append(',').append(top).append(',').append(left).append(',').append
                            (mouseY).append(')').toString());
        }
    }

    final String getLabel(byte guard, int index) {
        try {
            // Integer division makes the divisor 0 for any guard from -22 to 68, so the modulo
            // throws ArithmeticException and the call fails through the catch. Example: guard 23
            // gives 0/46 = 0 and throws, while guard 69 gives 46/46 = 1 and reaches the read.
            int i = 19 % ((guard - 23) / 46);
            labelCalls++;
            // index is checked against neither count nor the array, here or in the other index
            // getters. A slot past count returns a field of a spare item, and a slot past the
            // array length fails with ArrayIndexOutOfBoundsException.
            return entries[index].category;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.J(")).append
                    (guard).append(',').append(index).append(')').toString());
        }
    }

    final int hitTestAlt(int mouseY, int left, int top, int mouseX, int guard) {
        try {
            // A guard of 0 or more first runs addEntry, which inserts two entries and sets mode to
            // -56 before the hit test. A negative guard goes straight to the non-drawing hit test.
            if (guard > -1) {
                addEntry(null, -51, null, (byte) 82, null, null);
            }
            hitCalls++;
            return renderEntries(left, mouseX, false, mouseY, (byte) 3, top);
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.M(")).append(mouseY).append(',').append
                            (left).append(',').append(top).append(',').append(mouseX).append(',').append
                            (guard).append(')').toString());
        }
    }

    final void addEntry(String category, int stock, String label, byte guard, String title,
                        String tag) {
        try {
            // category, title and tag go into their own slots, label goes into the hint slot and
            // stock into stock, and every other number is 0.
            insertEntry(category, 0, null, 0, stock, title, true,
                    tag, 0, label, 0, 0);
            addCalls++;
            // Only a guard of -38 stops here. Any other guard also calls addEntryShort with null
            // strings and stock 66, which adds a second entry and sets mode to -56.
            if (guard == -38) {
                return;
            } else {
                addEntryShort(null, -32, null, 66);
                return;
            }
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.H(")).append(category != null ? "{...}" : "null").append
                            (',').append(stock).append(',').append(label != null ? "{...}" : "null").append(',').append
                            (guard).append(',').append(title != null ? "{...}" : "null").append(',').append
                            (tag != null ? "{...}" : "null").append(')').toString());
        }
    }

    final int getWidth(int index, boolean guard) {
        try {
            widthCalls++;
            // A true guard returns -22 without reading any entry.
            if (guard) {
                return -22;
            } else {
                return entries[index].maxCount;
            }
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.L(")).append
                    (index).append(',').append(guard).append(')').toString());
        }
    }

    final String getTitle(boolean guard, int index) {
        try {
            valueCalls++;
            // A false guard returns null without reading any entry.
            if (!guard) {
                return null;
            } else {
                return entries[index].title;
            }
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.AA(")).append
                    (guard).append(',').append(index).append(')').toString());
        }
    }

    final void addEntryFlagged(String category, String title, int rank, int count,
                               int itemId, boolean guard, int soundId, int stock) {
        try {
            setCalls++;
            // A true guard clears layout before the insert, and layoutEntries, reached through
            // insertEntry, reads that field.
            if (guard) {
                layout = null;
            }
            // Slot mapping: soundId goes in as sound, itemId as rank, rank as stock, category as
            // tag, stock as size and count as itemId.
            insertEntry(null, soundId, null, itemId, rank, title, true, category, 0,
                    null, stock, count);
            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.P(")).append(category != null ? "{...}" : "null").append
                            (',').append(title != null ? "{...}" : "null").append(',').append
                            (rank).append(',').append(count).append(',').append(itemId).append(',').append
                            (guard).append(',').append(soundId).append(',').append(stock).
                            append(')').toString());
        }
    }

    final void reset(int guard) {
        try {
            // Zeroing count keeps the ShopItem objects in the array, so later inserts reinitialize
            // them instead of allocating new ones.
            count = 0;
            resetCalls++;
            // A guard below 87 calls getOrder with guard 86, which returns -35 at once without
            // touching entries.
            if (guard < 87) {
                getOrder(86, -97);
            }
            layoutEntries(2);
            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.F(")).append
                    (guard).append(')').toString());
        }
    }

    MenuBox(TextureRasterizer layout, int mode) {
        // Delegates with a null title, so the box has no header row.
        this(layout, mode, null);
    }

    // Moves the entry at index to the end of the array and shrinks the visible count by one.
    final void moveEntry(int guard, int index) {
        try {
            moveCalls++;
            // ~index > -1 means index < 0 and ~index <= ~count means index >= count, so any index
            // outside 0 to count-1 returns with no change.
            if (~index > -1 || ~index <= ~count) {
                return;
            }
            ShopItem temp = entries[index];
            int i = index;
            // Only a guard below -40 goes on to move the entry. Other guards return after the
            // range check.
            if (guard >= -40) {
                return;
            }
            for (; count - 1 > i; i++) {
                entries[i] = entries[i - -1];
            }

            // Decrementing first puts the removed object at the old last slot, which is now the
            // first slot past count, so it stays allocated for reuse. Example: with count 4 and
            // index 1, entries 2 and 3 shift down to 1 and 2, the old entry 1 lands in slot 3, and
            // count becomes 3.
            entries[--count] = temp;
            layoutEntries(2);
            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.C(")).append
                    (guard).append(',').append(index).append(')').toString());
        }
    }

    final void addEntryShort(String category, int guard, String title, int stock) {
        try {
            addShortCalls++;
            // The category argument goes into insertEntry's title slot and title into its tag
            // slot, with only stock set among the numbers.
            insertEntry(null, 0, null, 0, stock, category, true, title, 0,
                    null, 0, 0);
            // mode changes after insertEntry has already laid the box out with the old mode. The
            // new mode takes effect at the next layout or draw.
            if (guard != 5) {
                mode = -56;
            }
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.U(")).append(category != null ? "{...}" : "null").append(',').append
                            (guard).append(',').append(title != null ? "{...}" : "null").append(',').append
                            (stock).append(')').toString());
        }
    }

    final String getHint(byte guard, int index) {
        try {
            hintCalls++;
            // A guard of -18 or less returns the label directly. Higher guards first call getRank
            // with index 96, which runs a non-drawing hit test and reads that slot.
            if (guard >= -17) {
                getRank((byte) -45, 96);
            }
            return entries[index].label;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.S(")).append
                    (guard).append(',').append(index).append(')').toString());
        }
    }

    final void addEntryWide(int stock, int sound, int rank, int color, String category,
                            String title) {
        try {
            // Slot mapping: sound goes in as rank, category as title, title as tag, color as size
            // and rank as itemId, while stock stays stock.
            insertEntry(null, 0, null, sound, stock, category, true, title,
                    0, null, color, rank);
            addWideCalls++;
            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.V(")).append(stock).append(',').append(sound).
                            append(',').append(rank).append(',').append(color).append(',').append
                            (category != null ? "{...}" : "null").append(',').append(title != null ? "{...}" : "null").
                            append(')').toString());
        }
    }

    private void insertEntry(String category, int sound, String label, int rank, int stock,
                             String title, boolean guard, String tag, int weight,
                             String hint, int size, int itemId) {
        try {
            insertCalls++;
            // The array grows only when it is full. Example: with 10 slots and count 10, the new
            // array has 20 slots, slots 0 to 9 keep the old objects and slots 10 to 19 get fresh
            // ShopItems, so no slot is ever null.
            if (~entries.length == ~count) {
                ShopItem existing[] = entries;
                entries = new ShopItem[count + 10];
                // ~entries.length < ~i is the same test as i < entries.length.
                for (int i = 0; ~entries.length < ~i; i++) {
                    if (count > i) {
                        entries[i] = existing[i];
                    } else {
                        entries[i] = new ShopItem();

                    }
                }

            }
            // Fills the spare object at count in place and only then increments count.
            entries[count++].initialize(stock, weight, (byte) 108, category, tag,
                    title, hint, sound, rank, size, label, itemId);

            // Remeasures after every insert so that totalHeight and maxWidth include the new row.
            layoutEntries(2);
            // Every caller shown passes true, which keeps the static selectionCache that all boxes
            // share.
            if (!guard) {
                selectionCache = null;
            }
            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.O(")).append(category != null ? "{...}" : "null").append
                            (',').append(sound).append(',').append(label != null ? "{...}" : "null").append(',').
                            append(rank).append(',').append(stock).append(',').append(title != null ? "{...}" : "null").
                            append(',').append(guard).append(',').append(tag != null ? "{...}" : "null").
                            append(',').append(weight).append(',').append(hint != null ? "{...}" : "null").append(',').
                            append(size).append(',').append(itemId).append(')').toString());
        }
    }

    final void addEntryTagged(int weight, String category, int stock, int rank, String title,
                              int size, byte guard) {
        try {
            // Any guard but -12 calls getTotalHeight with 103. That value lies outside the guards
            // that make getTotalHeight's modulo throw, so the call only counts and returns.
            if (guard != -12) {
                getTotalHeight(103);
            }
            // Slot mapping: weight goes in as sound, category as tag and size as itemId, while
            // rank, stock and title keep their own slots.
            insertEntry(null, weight, null, rank, stock, title, true, category, 0, null,
                    0, size);
            taggedCalls++;
            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.K(")).append(weight).append(',').append
                            (category != null ? "{...}" : "null").append(',').append(stock).append(',').append
                            (rank).append(',').append(title != null ? "{...}" : "null").append(',').append
                            (size).append(',').append(guard).append(')').toString());
        }
    }

    // Sorts the entries from start on by item id.
    final void sortEntries(int start) {
        try {
            compactCalls++;
            // ~count == -1 means count == 0, so only an empty list returns early. start must lie
            // between 0 and count: a larger start makes the array size negative, and a negative
            // start reads entries below 0.
            if (~count == -1) {
                return;
            }
            // keys and values are parallel: keys[i] is the item id of values[i], entry start + i.
            int keys[] = new int[count - start];
            Object values[] = new Object[count - start];
            for (int i = start; i < count; i++) {
                ShopItem item = entries[i];
                keys[i - start] = item.itemId;
                values[i - start] = item;
            }

            Sorter.sort(keys, values, 58);
            // Writes back over slots start to count only; the slots before start and the spare
            // slots past count keep their objects.
            for (int i = start; i < count; i++) {
                entries[i] = (ShopItem) values[i - start];
            }

            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.A(")).append(start).append(')').toString());
        }
    }

    private void layoutEntries(int guard) {
        try {
            layoutCalls++;
            // Adds 1 to the font height to get the row pitch. renderEntries computes the same
            // value, so drawn rows line up with the measured height.
            int lineHeight = layout.textHeight(0xffffff, mode) - -1;
            // A title counts as one row, and its width plus 5 seeds maxWidth. Without a title both
            // sizes start at 0.
            if (title != null) {
                totalHeight = lineHeight;
                maxWidth = layout.textWidth(title, true, mode) + 5;
            } else {
                totalHeight = 0;
                maxWidth = 0;
            }

            // Every caller shown passes 2, which keeps the shared selectionCache.
            if (guard != 2) {
                selectionCache = null;
            }
            for (int i = 0; i < count; i++) {
                // Example: a font height of 12 gives a row pitch of 13, so a title and three
                // entries give a totalHeight of 52.
                totalHeight += lineHeight;
                // Measures the same category and title text that renderEntries draws. A null field
                // is measured as the text null, since String.valueOf and append both turn null
                // into that text.
                int width = 5 + layout.textWidth((new StringBuffer(String.valueOf(entries[i].category)))
                        .append(" ").append(entries[i].title).toString(), true, mode);
                if (maxWidth < width) {
                    maxWidth = width;
                }
            }

            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.N(")).append(guard).append(')').toString());
        }
    }

    // Returns -2 for the title row, the index of the entry under the mouse, or -1.
    private int renderEntries(int left, int mouseX, boolean render, int mouseY,
                              byte guard, int top) {
        // left and top are the box's left and top edges, and mouseX and mouseY the mouse
        // position. A render value of false makes this a pure hit test.
        try {
            drawCalls++;
            // ~maxWidth == -1 means maxWidth == 0. A box with no title and no entries returns -1
            // without drawing.
            if (~maxWidth == -1 || totalHeight == 0) {
                return -1;
            }
            if (render) {
                layout.fillRect(left, top, 41, 160, maxWidth, totalHeight, 0xd0d0d0);
            }
            // Callers that pass 3 keep the static markers array. Any other guard, such as the -60
            // from getRank, sets it to null for every box.
            if (guard != 3) {
                markers = null;
            }
            int lineHeight = 1 + layout.textHeight(0xffffff, mode);
            // y is the text baseline of the first row, 3 pixels above that row's lower edge.
            int y = -3 + lineHeight + top;
            int result = -1;
            if (title != null) {
                // ~mouseX < ~left means mouseX > left and ~mouseY > ~(y + 3) means mouseY < y + 3,
                // so every edge is excluded. Example: with top 100 and a row pitch of 13, y is 110
                // and the title row matches mouseY 101 to 112.
                if (~mouseX < ~left && y + 3 + -lineHeight < mouseY && ~mouseY > ~(y + 3) && left - -maxWidth > mouseX) {
                    if (!render) {
                        return -2;
                    }
                    result = -2;
                }
                if (render) {
                    layout.drawString(y, 65535, (byte) 73, mode, title, 2 + left);
                }
                y += lineHeight;
            }
            // ~count < ~i means i < count. Continuing the example, the first entry has y 123 and
            // matches mouseY 114 to 125, so mouseY 113, lying on the shared edge, matches no row.
            for (int i = 0; ~count < ~i; i++) {
                int color = 0xffffff;
                if (mouseX > left && -lineHeight + (3 + y) < mouseY && mouseY < y - -3 && mouseX < left + maxWidth) {
                    // The hovered row is drawn in yellow and all others in white.
                    color = 0xffff00;
                    if (!render) {
                        // In a pure hit test the first matching row is returned at once. When
                        // drawing, the loop goes on so that every row is painted and result holds
                        // the hovered index.
                        return i;
                    }
                    result = i;
                }
                if (render) {
                    layout.drawString(y, color, (byte) 84, mode, new StringBuffer(String.valueOf(entries[i].category)).
                            append(" ").append(entries[i].title).toString(), 2 + left);
                }
                y += lineHeight;
            }

            return result;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.I(")).append(left).append(',').append
                            (mouseX).append(',').append(render).append(',').append(mouseY).append(',').append
                            (guard).append(',').append(top).append(')').toString());
        }
    }

    final int getTotalHeight(int guard) {
        try {
            // The divisor is 0 for any guard from -64 to 38, so the modulo throws and the call
            // fails through the catch. Example: guard 38 gives -51/52 = 0, while guard 39 gives
            // -52/52 = -1.
            int i = 42 % ((-13 - guard) / 52);
            heightCalls++;
            return totalHeight;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.R(")).append
                    (guard).append(')').toString());
        }
    }

    final int getKind(byte guard, int index) {
        try {
            kindCalls++;
            // A guard below 45 inserts one more entry with fixed values, so count rises by one on
            // each such call before the read.
            if (guard < 45) {
                insertEntry(null, 100, null, -28, -45, null, true, null, -68,
                        null, -98, 53);
            }
            return entries[index].weight;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.B(")).append
                    (guard).append(',').append(index).append(')').toString());
        }
    }

    final int getEntryCount(byte guard) {
        try {
            countCalls++;
            // Any guard but 6 also sets layout to null before count is returned.
            if (guard != 6) {
                layout = null;
            }
            return count;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.DA(")).append
                    (guard).append(')').toString());
        }
    }

    final int getParam(int guard, int index) {
        try {
            paramCalls++;
            // Any nonzero guard returns -94 without reading an entry or bumping the counter.
            if (guard != 0) {
                return -94;
            } else {
                return entries[index].rank;
            }
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.BA(")).append
                    (guard).append(',').append(index).append(')').toString());
        }
    }

    final int getFlag(int guard, int index) {
        try {
            // A nonzero guard calls hitTestAlt with guard 75, which adds two entries through
            // addEntry, sets mode to -56 and runs a hit test before the read.
            if (guard != 0) {
                hitTestAlt(-59, -94, -61, -98, 75);
            }
            flagCalls++;
            return entries[index].stock;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.EA(")).append
                    (guard).append(',').append(index).append(')').toString());
        }
    }

    final int getRank(byte guard, int index) {
        try {
            // A guard of 63 or less runs a non-drawing hit test at fixed coordinates with guard
            // -60, which clears markers when the box is not empty.
            if (guard <= 63) {
                renderEntries(22, 35, false, -79, (byte) -60, -111);
            }
            rankCalls++;
            return entries[index].size;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.E(")).append
                    (guard).append(',').append(index).append(')').toString());
        }
    }

    final void addEntryFull(int soundId, String category, int weight, int tag, int guard,
                            int rank, int size, String label, int itemId) {
        try {
            // size goes in as sound, tag as rank, itemId as stock, label as title, category as
            // tag, rank as size and soundId as itemId. guard only decides whether gCalls is
            // counted.
            insertEntry(null, size, null, tag, itemId, label, true, category,
                    weight, null, rank, soundId);
            if (guard >= -54) {
                return;
            } else {
                gCalls++;
                return;
            }
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.G(")).append(soundId).append(',').append
                            (category != null ? "{...}" : "null").append(',').append(weight).append(',').append
                            (tag).append(',').append(guard).append(',').append(rank).append(',').append
                            (size).append(',').append(label != null ? "{...}" : "null").append(',').append
                            (itemId).append(')').toString());
        }
    }

    final int getOrder(int guard, int index) {
        try {
            // A guard of -23 or more returns -35 without bumping the counter. Only a guard of -24
            // or less reads the item id.
            if (guard >= -23) {
                return -35;
            }
            orderCalls++;
            return entries[index].itemId;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("ja.T(")).append
                    (guard).append(',').append(index).append(')').toString());
        }
    }

    final int getMaxWidth(byte guard) {
        try {
            maxWidthCalls++;
            // A guard below 48 calls getParam with guard 83, which returns -94 at once, so index
            // -97 is never read.
            if (guard < 48) {
                getParam(83, -97);
            }
            return maxWidth;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.Q(")).append(guard).append(')').toString());
        }
    }

    /**
     * The static counters are shared by every MenuBox and are bumped by the methods above.
     */
    static int resetCalls;
    static int labelCalls;
    static int maxWidthCalls;
    static int packCalls;
    static int hintCalls;
    static int moveCalls;
    static int drawCalls;
    static char markers[] = {
            '[', ']', '#'
    };
    static int rankCalls;
    static int countCalls;
    static int orderCalls;
    static int flagCalls;
    static int kindCalls;
    static int addShortCalls;
    static int packingCalls;
    static int hitTestCalls;
    static int gCalls;
    /**
     * Widest measured row plus 5 pixels, set by layoutEntries; 0 means nothing to draw.
     */
    private int maxWidth;
    static int valueCalls;
    static int taggedCalls;
    static int layoutCalls;
    static int addCalls;
    static int insertCalls;
    static int heightCalls;
    /**
     * Static and shared by all boxes; insertEntry and layoutEntries clear it only for guards their
     * callers here do not pass.
     */
    static int selectionCache[];
    static int sortKeys[];
    static int widthCalls;
    /**
     * Text mode passed to every textHeight, textWidth and drawString call.
     */
    private int mode;
    static int sortValues[];
    static int paramCalls;
    static int encodeCalls;
    static int addWideCalls;
    private TextureRasterizer layout;
    /**
     * Number of live entries; slots from count up to the array length hold spare ShopItems.
     */
    private int count;
    private ShopItem entries[];
    static int setCalls;
    static int hitCalls;
    /**
     * Optional header row; null leaves it out of both the layout and the hit test.
     */
    private String title;
    static int compactCalls;
    static int stringOffset;
    static int[] characterHeights;
    static int[] characterRanges;
    static int[] abilityLevels;

    static final byte[] unpackEntry(int padding, byte guard, String name, byte data[]) {
        try {
            // A guard of -51 or more overwrites encodeCalls with -73 before the unpack.
            if (guard >= -51) {
                encodeCalls = -73;
            }
            packingCalls++;
            return BitStream.unpackEntry(padding, 68, data, null, name);
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.D(")).append(padding).append(',').append
                            (guard).append(',').append(name != null ? "{...}" : "null").append(',').append
                            (data != null ? "{...}" : "null").append(')').toString());
        }
    }

    final void addEntryAt(byte guard, String category, int size, String title, int itemId) {
        try {
            packCalls++;
            // Slot mapping: itemId goes in as rank, size as stock, category as title and title as
            // tag.
            insertEntry(null, 0, null, itemId, size, category, true,
                    title, 0, null, 0, 0);
            // This check runs after the insert. For guards from 16 to 98 the divisor is 0 and the
            // modulo throws, but the new entry is already in place when the exception is wrapped.
            int i = -12 % ((57 - guard) / 42);
            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.W(")).append(guard).append(',').append
                            (category != null ? "{...}" : "null").append(',').append(size).append(',').append
                            (title != null ? "{...}" : "null").append(',').append(itemId).append(')').toString());
        }
    }

    MenuBox(TextureRasterizer layout, int mode, String title) {
        totalHeight = 0;
        maxWidth = 0;
        count = 0;
        try {
            // Fills all 10 starting slots with ShopItems so inserts can initialize them in place.
            entries = new ShopItem[10];
            this.layout = layout;
            this.mode = mode;
            this.title = title;
            for (int i = 0; i < 10; i++) {
                entries[i] = new ShopItem();
            }

            // Sets the starting size from the title alone, since count is still 0.
            layoutEntries(2);
            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("ja.<init>(")).append(layout != null ? "{...}" : "null").append(',').append
                            (mode).append(',').append(title != null ? "{...}" : "null").append(')').toString());
        }
    }

    /**
     * One row pitch per title and per live entry, set by layoutEntries.
     */
    private int totalHeight;
}
