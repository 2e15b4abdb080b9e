/**
 * Keeps a flat table of on-screen widgets in parallel arrays indexed by widget id, and draws each
 * one and turns mouse and key input into per-widget state. Each add method fills the slot at
 * widgetCount and returns that slot's id; the other methods read or change one slot by id.
 * updateMouse stores the pointer position and click for the frame and flags the click-only widgets
 * (types 10, 14, 15). drawAll then draws every enabled widget and hit-tests the drawn text and
 * lists against that pointer, and it clears the click at the end, so updateMouse has to come
 * before drawAll in each frame. Callers read the results through consumeClick, getSelectedIndex
 * and getSelectedItem, and handleKey edits the text of the focused entry widget.
 */
final class WidgetManager {
    /**
     * Per-widget text: the label for text widgets (types 0 and 1), and the typed value for entry
     * widgets (types 5 and 6), which start as "" and are edited by handleKey.
     */
    private String[] texts;
    private int[] xPositions;
    private int[] widths;
    /**
     * Each static ...Calls counter is incremented once per call of the method it is named after.
     */
    static int consumeClickCalls;
    static int disableWidgetCalls;
    private int[] yPositions;
    static int getSelectedIndexCalls;
    /**
     * Id of the widget that receives keys. It is -1 when no widget has focus, which is the
     * constructor's starting value. queueText draws a trailing '*' on the focused widget.
     */
    private int focusIndex;
    static int addSpriteWidgetCalls;
    /**
     * Per-widget chosen value: the picked label index for types 7, 8 and 9, a value from
     * SoundPlayer.combineFlags for type 4, and a 0/1 toggle for type 14.
     */
    private int[] selectedItems;
    /**
     * Set when a widget is activated by a click, a key or auto-repeat. consumeClick hands the flag
     * out once and then clears it.
     */
    private boolean[] actionFlags;

    /**
     * Adds a type 1 text widget. drawAll centres it on xPos by shifting it left by half the
     * rendered text width.
     */
    final int addCenteredText(boolean shadow, String text,
                              int yPos, int fontId, int xPos, int guard) {
        try {
            addCenteredTextCalls++;
            types[widgetCount] = 1;
            enabled[widgetCount] = true;
            actionFlags[widgetCount] = false;
            // If guard is above -91, the method returns 8 before it stores the font, position and
            // text, and widgetCount does not advance, so the next add reuses this slot.
            if (guard > -91)
                return 8;
            fonts[widgetCount] = fontId;
            shadowed[widgetCount] = shadow;
            xPositions[widgetCount] = xPos;
            yPositions[widgetCount] = yPos;
            texts[widgetCount] = text;
            // Returns the new id and then advances widgetCount. There is no capacity check, so
            // adding past the constructor's capacity throws ArrayIndexOutOfBoundsException, and
            // the catch below wraps it.
            return widgetCount++;
        } catch (RuntimeException runtimeexception) {
            // Every method wraps a runtime failure with a tag and its argument values. String
            // arguments are shown only as "{...}" or "null", so their contents never go into the
            // message.
            throw ErrorWrapper.wrap(runtimeexception, "sa.I(" + shadow + ',' + (text != null ? "{...}" : "null")
                + ',' + yPos + ',' + fontId + ',' + xPos + ',' + guard + ')');
        }
    }

    /**
     * Draws a type 7 option row: the labels sit on one baseline, two spaces apart, and the whole
     * row is centred on centerX. Hovering or clicking a label selects it.
     */
    private final void drawStringList(int index, int centerX, int guard,
                                      int yPos, int fontId, String items[]) {
        try {
            drawStringListCalls++;
            if (guard != 27295)
                actionDelay = 23;
            int total = 0;
            int length = items.length;
            // ~length < ~k is the same as k < length. The loop adds up the label widths plus one
            // two-space gap between each pair of neighbours. For example, widths of 30, 40 and 20
            // with a gap of 8 give a total of 106, so startX = centerX - 53.
            for (int k = 0; ~length < ~k; k++) {
                total += renderer.textWidth(items[k], true, fontId);
                if (k < length - 1)
                    total += renderer.textWidth("  ", true, fontId);
            }
            int startX = -(total / 2) + centerX;
            // The baseline sits a third of a text height below yPos, which roughly centres the
            // glyphs vertically on yPos.
            int rowY = yPos + renderer.textHeight(16777215, fontId) / 3;
            for (int j = 0; j < length; j++) {
                int color;
                if (shadowed[index])
                    color = 16777215;
                else
                    color = 0;
                // The hit box runs from startX to startX plus the label width, and vertically from
                // rowY - textHeight (exclusive) up to the baseline rowY (inclusive). The ~
                // comparison means mouseY > rowY - height.
                if (mouseX >= startX && mouseX <= startX + renderer.textWidth(items[j], true, fontId) &&
                    mouseY <= rowY && ~mouseY < ~(rowY - renderer.textHeight(16777215, fontId))) {
                    if (!shadowed[index])
                        color = 16777215;
                    else
                        color = 8421504;
                    // Only clickState 1 selects an item; updateMouse sets clickState, and drawAll
                    // clears it after this pass.
                    if (clickState == 1) {
                        selectedItems[index] = j;
                        actionFlags[index] = true;
                    }
                }
                // The selection colour is applied after the hover colour, so a selected label
                // keeps it even while the mouse is over it.
                if (~j == ~selectedItems[index])
                    if (!shadowed[index])
                        color = 12582912;
                    else
                        color = 16711680;
                renderer.drawString(rowY, color, (byte) 102, fontId, items[j], startX);
                // Advances by the label's width together with the two-space gap, matching the
                // spacing added to total above, so the labels line up with the centred start.
                startX += renderer.textWidth(items[j] + "  ", true, fontId);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.RA(" + index
                + ',' + centerX + ',' + guard + ','
                + yPos + ',' + fontId + ','
                + (items != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Adds a widget of any type code, with an empty text, a mask flag and a text limit in
     * capacities. This suits type 5 entry fields, which queueText draws and handleKey edits.
     */
    final int addGenericWidget(int type, boolean mask, int width,
                               int fontId, int maxLength, int height,
                               int x, boolean shadow, int y) {
        try {
            addGenericWidgetCalls++;
            types[widgetCount] = type;
            enabled[widgetCount] = true;
            masked[widgetCount] = mask;
            actionFlags[widgetCount] = false;
            fonts[widgetCount] = fontId;
            shadowed[widgetCount] = shadow;
            xPositions[widgetCount] = x;
            yPositions[widgetCount] = y;
            widths[widgetCount] = width;
            heights[widgetCount] = height;
            capacities[widgetCount] = maxLength;
            texts[widgetCount] = "";
            return widgetCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.JA(" + type + ',' + mask + ',' + width + ','
                + fontId + ',' + maxLength + ',' + height + ',' + x + ',' + shadow + ',' + y + ')');
        }
    }

    /**
     * Empties a list by setting its count to 0. The old strings stay in the arrays until later
     * setOption calls overwrite them from slot 0.
     */
    final void resetEntryCount(int guard, int index) {
        try {
            if (guard != -14645)
                highlightSelection = false;
            entryCounts[index] = 0;
            resetEntryCountCalls++;
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.U(" + guard + ',' + index + ')');
        }
    }

    /**
     * Gives keyboard focus to the given widget id; -1 clears focus.
     */
    final void setFocus(byte guard, int widget) {
        try {
            focusIndex = widget;
            setFocusCalls++;
            if (guard >= 49)
                return;
            getOptionName(-1, 75, -78);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.B(" + guard + ',' + widget + ')');
        }
    }

    /**
     * Returns null unless guard is exactly -25691. Otherwise it returns the stored name of the
     * given entry of list widget index.
     */
    final String getOptionName(int entry, int guard, int index) {
        try {
            getOptionNameCalls++;
            if (guard != -25691)
                return null;
            return optionNames[index][entry];
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.K(" + entry + ',' + guard + ',' + index + ')');
        }
    }

    /**
     * Returns the row that was under the mouse during the last drawScrollableList pass for this
     * widget, or -1 when none was. addOptionMenu and resetWidget also set -1.
     */
    final int getSelectedItem(int index, byte guard) {
        try {
            getSelectedItemCalls++;
            if (guard > -90)
                roundBoxInnerColor = -21;
            return hoveredItems[index];
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.CA(" + index + ',' + guard + ')');
        }
    }

    /**
     * Adds a type 4 scroll list, which drawScrollList draws, with room for capacity entries. When
     * guard < 10 the method returns 99 after storing only the geometry: it allocates no entry
     * arrays and does not advance widgetCount.
     */
    final int addListWidget(int fontId, int x, int y, int guard, int width, int height,
                            int capacity, boolean shadow) {
        try {
            addListWidgetCalls++;
            types[widgetCount] = 4;
            enabled[widgetCount] = true;
            actionFlags[widgetCount] = false;
            xPositions[widgetCount] = x;
            yPositions[widgetCount] = y;
            widths[widgetCount] = width;
            heights[widgetCount] = height;
            shadowed[widgetCount] = shadow;
            fonts[widgetCount] = fontId;
            if (guard < 10)
                return 99;
            capacities[widgetCount] = capacity;
            entryCounts[widgetCount] = 0;
            scrollOffsets[widgetCount] = 0;
            // Each list owns three arrays of length capacity: labels, names and hints, indexed by
            // entry. setOption keeps at most capacity entries by dropping the oldest.
            optionLabels[widgetCount] = new String[capacity];
            optionNames[widgetCount] = new String[capacity];
            optionHints[widgetCount] = new String[capacity];
            return widgetCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.DA(" + fontId + ',' + x + ',' + y
                + ',' + guard + ',' + width + ',' + height + ',' + capacity + ','
                + shadow + ')');
        }
    }

    // Encodes a name as a base-37 number: letters are lower-cased, other symbols become spaces
    static final long hashName(String text, int seed) {
        // Letters map to digits 1–26 and numbers to digits 27–36. Symbols kept inside the trimmed
        // word add 0. The hash starts from seed, so with seed 0 the name "Ab" becomes "ab", giving
        // 1 and then 1*37+2 = 39.
        try {
            hashNameCalls++;
            String word = "";
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                // The second branch uses ~ch >= -91, which means ch <= 'Z', so 'A'–'Z' are
                // lower-cased by adding 32.
                if (ch >= 'a' && ch <= 'z')
                    word += ch;
                else if (ch >= 'A' && ~ch >= -91)
                    word += (char) (ch + 97 - 65);
                else if (ch >= '0' && ch <= '9')
                    word += ch;
                else
                    word += ' ';
            }
            String trimmed = word.trim();
            // ~length < -13 means the length is over 12, so at most 12 characters are hashed. With
            // seed 0, that keeps the result below 37^12, which fits in a long; a large seed can
            // wrap silently.
            if (~trimmed.length() < -13)
                trimmed = trimmed.substring(0, 12);
            long hash = seed;
            for (int i = 0; i < trimmed.length(); i++) {
                char ch = trimmed.charAt(i);
                hash *= 37L;
                // ~ch <= -98 means ch >= 'a', and below ~ch <= -49 means ch >= '0'. Spaces match
                // neither branch, so they only multiply by 37.
                if (~ch <= -98 && ch <= 'z')
                    hash += (ch - 97) + 1;
                else if (~ch <= -49 && ch <= '9')
                    hash += (ch - 48) + 27;
            }
            return hash;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.C(" + (text != null ? "{...}" : "null") + ',' + seed + ')');
        }
    }

    /**
     * Adds a type 9 scrollable option menu, which drawScrollableList draws. It starts empty, at
     * offset 0, with no hovered row and with the caller's initial selection.
     */
    final int addOptionMenu(int fontId, int x, int capacity, int width, int y,
                            boolean shadow, int selected, int height) {
        try {
            addOptionMenuCalls++;
            types[widgetCount] = 9;
            enabled[widgetCount] = true;
            actionFlags[widgetCount] = false;
            fonts[widgetCount] = fontId;
            shadowed[widgetCount] = shadow;
            xPositions[widgetCount] = x;
            yPositions[widgetCount] = y;
            widths[widgetCount] = width;
            heights[widgetCount] = height;
            capacities[widgetCount] = capacity;
            optionLabels[widgetCount] = new String[capacity];
            optionNames[widgetCount] = new String[capacity];
            optionHints[widgetCount] = new String[capacity];
            entryCounts[widgetCount] = 0;
            scrollOffsets[widgetCount] = 0;
            selectedItems[widgetCount] = selected;
            hoveredItems[widgetCount] = -1;
            return widgetCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.LA(" + fontId + ',' + x + ',' + capacity + ','
                + width + ',' + y + ',' + shadow + ','
                + selected + ',' + height + ')');
        }
    }

    // Option rows (type 7) and columns (type 8) draw every label of items, centred on x; nothing
    // else gives them their labels.
    final int addOptionWidget(int type, String items[], int x, int y, int fontId,
                              boolean shadow, int selected) {
        // Adds the widget with no capacity, entry count or scroll offset: drawAll passes items
        // straight to drawStringList or drawOptionsColumn.
        try {
            types[widgetCount] = type;
            enabled[widgetCount] = true;
            actionFlags[widgetCount] = false;
            fonts[widgetCount] = fontId;
            shadowed[widgetCount] = shadow;
            xPositions[widgetCount] = x;
            yPositions[widgetCount] = y;
            // The caller's array reference is stored as is, so later changes to its elements show
            // up in the next draw.
            optionLabels[widgetCount] = items;
            selectedItems[widgetCount] = selected;
            return widgetCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.addOptionWidget(" + type + ',' + (items != null ? "{...}" : "null")
                + ',' + x + ',' + y + ',' + fontId + ',' + shadow + ',' + selected + ')');
        }
    }

    /**
     * A disabled widget is skipped by drawAll, handleKey, consumeClick and updateMouse's hit
     * tests. Its other state is kept.
     */
    final void disableWidget(int guard, int index) {
        try {
            enabled[index] = false;
            disableWidgetCalls++;
            if (guard == 24)
                return;
            setFocus((byte) -30, -57);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.O(" + guard + ',' + index + ')');
        }
    }

    /**
     * Draws a type 3 widget as a single horizontal line of the given width at (x, y) in colour 0.
     * Its height is not used.
     */
    private final void drawBox(byte guard, int y, int width, int x) {
        try {
            drawBoxCalls++;
            renderer.drawLineHoriz(x, y, 0, width, -59);
            int ignored = -18 / ((8 - guard) / 56);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.M(" + guard + ',' + y + ',' + width + ',' + x + ')');
        }
    }

    /**
     * A missing text is returned as the four-letter string "null", not as a null reference.
     */
    final String getText(int index, byte guard) {
        try {
            getTextCalls++;
            if (texts[index] == null)
                return "null";
            int ignored = -114 / ((guard - 73) / 36);
            return texts[index];
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.J(" + index + ',' + guard + ')');
        }
    }

    /**
     * Makes a widget visible and responsive again, with all of its stored state intact.
     */
    final void enableWidget(int index, int guard) {
        try {
            enableWidgetCalls++;
            if (guard != -22750)
                drawWindowFrame(-66, -53, (byte) -9, 74, 30);
            enabled[index] = true;
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.Q(" + index + ',' + guard + ')');
        }
    }

    /**
     * Adds thousands separators to value. It returns the plain number, or a short "K" or "million"
     * form tagged with colour markers when the formatted string is long.
     */
    static final String formatAmount(int limit, int value) {
        try {
            formatAmountCalls++;
            String s = String.valueOf(value);
            // ~pos < -1 means pos > 0, so commas are inserted from the right every three digits.
            // For example, 1234567 becomes "1,234,567".
            for (int pos = s.length() - 3; ~pos < -1; pos -= 3)
                s = s.substring(0, pos) + "," + s.substring(pos);
            // Once the formatted length passes limit, the last eight characters (",ddd,ddd") are
            // dropped to give millions. With limit 9, 12345678 gives "@gre@12 million
            // @whi@(12,345,678)".
            if (limit < s.length())
                return "@gre@" + s.substring(0, s.length() - 8) + " million @whi@(" + s + ")";
            // ~length < -6 means the length is more than 6. The last four characters (",ddd") are
            // dropped, so 123456 gives "@cya@123K @whi@(123,456)".
            if (~s.length() < -6)
                return "@cya@" + s.substring(0, s.length() - 4) + "K @whi@(" + s + ")";
            else
                return s;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.D(" + limit + ',' + value + ')');
        }
    }

    /**
     * Returns the stored selection: a label index, a list value or a 0/1 toggle, depending on the
     * widget type.
     */
    final int getSelectedIndex(int guard, int index) {
        try {
            getSelectedIndexCalls++;
            int ignored = -106 / ((33 - guard) / 37);
            return selectedItems[index];
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.MA(" + guard + ',' + index + ')');
        }
    }

    /**
     * Reports each activation once: a true result clears the flag, so the next call returns false
     * until the widget is activated again.
     */
    final boolean consumeClick(int index, byte guard) {
        try {
            consumeClickCalls++;
            if (guard != -60)
                spareStrings = null;
            // A disabled widget returns false but keeps a pending flag, so the action is reported
            // after enableWidget.
            if (enabled[index] && actionFlags[index]) {
                actionFlags[index] = false;
                return true;
            } else {
                return false;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.IA(" + index + ',' + guard + ')');
        }
    }

    /**
     * Draws text with its baseline at y. The colour depends only on the widget's shadowed flag.
     */
    private final void drawText(int fontId, byte guard, String text,
                                int index, int y, int x) {
        try {
            drawTextCalls++;
            int color;
            if (!shadowed[index])
                color = 0;
            else
                color = 16777215;
            renderer.drawString(y, color, (byte) 78, fontId, text, x);
            if (guard >= 103)
                return;
            renderer = null;
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.NA(" + fontId + ',' + guard + ',' + (text != null ? "{...}" : "null")
                + ',' + index + ',' + y + ',' + x + ')');
        }
    }

    /**
     * Adds a type 6 centred entry field, which queueText draws, with an empty text, a text limit
     * and a caller-chosen enabled state.
     */
    final int addButton(int y, int maxLength, boolean enable, int fontId, int height,
                        boolean mask, boolean shadow, int x, int width) {
        try {
            addButtonCalls++;
            types[widgetCount] = 6;
            enabled[widgetCount] = enable;
            masked[widgetCount] = mask;
            actionFlags[widgetCount] = false;
            fonts[widgetCount] = fontId;
            shadowed[widgetCount] = shadow;
            xPositions[widgetCount] = x;
            yPositions[widgetCount] = y;
            widths[widgetCount] = width;
            heights[widgetCount] = height;
            capacities[widgetCount] = maxLength;
            texts[widgetCount] = "";
            return widgetCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.N(" + y + ',' + maxLength + ',' + enable + ','
                + fontId + ',' + height + ',' + mask + ',' + shadow + ','
                + x + ',' + width + ')');
        }
    }

    /**
     * Draws an entry field (type 5 or 6). A click inside its box gives it focus. Only guard 24
     * draws; drawAll passes -12 ^ 0xffffffec, which is 24.
     */
    private final void queueText(int width, String text, int y, int guard,
                                 int height, int x, int fontId, int index) {
        try {
            if (guard != 24)
                return;
            queueTextCalls++;
            // A masked field shows one 'X' for each character, so its length stays visible but its
            // content does not.
            if (masked[index]) {
                int length = text.length();
                text = "";
                for (int k = 0; k < length; k++)
                    text += 'X';
            }
            // ~types[index] == -6 means type 5. Its hit box starts at x and extends width to the
            // right, and it spans height/2 above and below y. ~clickState == -2 means clickState
            // 1.
            if (~types[index] == -6)
                if (~clickState == -2 && x <= mouseX && -(height / 2) + y <= mouseY && x + width >= mouseX && ~(height / 2 + y) <= ~mouseY)
                    focusIndex = index;
            // Type 6 is centred on (x, y) in both directions, for both the hit box and the text,
            // which is shifted left by half its width.
            if (types[index] == 6) {
                if (~clickState == -2 && mouseX >= -(width / 2) + x && ~mouseY <= ~(-(height / 2) + y) && ~(width / 2 + x) <= ~mouseX &&
                    mouseY <= y + height / 2)
                    focusIndex = index;
                x -= renderer.textWidth(text, true, fontId) / 2;
            }
            // The '*' is added after masking, so a focused masked field looks like "XXX*".
            if (focusIndex == index)
                text = text + '*';
            // guard + 16777191 equals 16777215 when guard is 24, the same height argument used
            // elsewhere. The baseline is a third of a text height below y.
            drawText(fontId, (byte) 107, text, index, y + renderer.textHeight(guard + 16777191, fontId) / 3, x);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.TA(" + width + ',' + (text != null ? "{...}" : "null")
                + ',' + y + ',' + guard + ',' + height + ','
                + x + ',' + fontId + ',' + index + ')');
        }
    }

    // Draws every enabled widget according to its type
    final void drawAll(int guard) {
        // Widgets are drawn in id order, so widgets added later are painted over earlier ones.
        // Types 10 and 15 draw nothing here; updateMouse uses them as click areas only.
        try {
            drawAllCalls++;
            for (int k = 0; ~widgetCount < ~k; k++) {
                if (enabled[k]) {
                    // Type 0 is left-aligned text and type 1 is text centred on its x.
                    if (types[k] == 0)
                        queueTextAt(xPositions[k], false, texts[k], fonts[k], yPositions[k], k);
                    if (types[k] == 1)
                        queueTextAt(xPositions[k] + -(renderer.textWidth(texts[k], true, fonts[k]) / 2),
                            false, texts[k], fonts[k], yPositions[k], k);
                    // Type 2 is a bevelled panel (drawPanel) and type 3 is a line (drawBox).
                    if (types[k] == 2)
                        drawPanel((byte) -125, yPositions[k], widths[k], xPositions[k], heights[k]);
                    if (~types[k] == -4)
                        drawBox((byte) -69, yPositions[k], widths[k], xPositions[k]);
                    // Type 4 is the scroll list. It passes the stored offset, which drawScrollList
                    // clamps and writes back.
                    if (types[k] == 4)
                        drawScrollList(heights[k], xPositions[k], k, fonts[k], scrollOffsets[k], -12,
                            widths[k], yPositions[k], entryCounts[k], optionLabels[k]);
                    // Types 5 and 6 are entry fields. guard ^ 0xffffffec turns the expected -12
                    // into 24, the value queueText needs.
                    if (~types[k] == -6 || ~types[k] == -7)
                        queueText(widths[k], texts[k], yPositions[k], guard ^ 0xffffffec, heights[k],
                            xPositions[k], fonts[k], k);
                    // Type 7: guard + 27307 turns -12 into 27295, the value drawStringList checks.
                    if (~types[k] == -8)
                        drawStringList(k, xPositions[k], guard + 27307, yPositions[k], fonts[k], optionLabels[k]);
                    // Type 8: 16777215 is passed through as the height argument drawOptionsColumn
                    // gives to textHeight.
                    if (types[k] == 8)
                        drawOptionsColumn(yPositions[k], fonts[k], k, optionLabels[k], 16777215, xPositions[k]);
                    if (types[k] == 9)
                        drawScrollableList(scrollOffsets[k], fonts[k], xPositions[k], heights[k], k, optionLabels[k],
                            widths[k], (byte) -124, entryCounts[k], yPositions[k]);
                    // Type 11 is a window frame and type 12 is a sprite, whose sprite id is stored
                    // in the fonts slot. Type 14 is the tick box drawn by drawOptionFrame.
                    if (~types[k] == -12)
                        drawWindowFrame(heights[k], widths[k], (byte) 83, xPositions[k], yPositions[k]);
                    if (~types[k] == -13)
                        drawImage(xPositions[k], yPositions[k], 122, fonts[k]);
                    if (~types[k] == -15)
                        drawOptionFrame(yPositions[k], widths[k], xPositions[k], heights[k], k, -593);
                }
            }
            // Callers pass -12, the value the guard arguments derived above are built from.
            if (guard != -12)
                shadowed = null;
            // Clearing clickState here means a click is hit-tested during only one draw pass. A
            // later updateMouse with click type 0 does not bring it back.
            clickState = 0;
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.BA(" + guard + ')');
        }
    }

    /**
     * Replaces every occurrence of target in text with replacement. Each new search starts after
     * the inserted replacement, so text that the replacement adds is not matched again.
     */
    static final String replaceText(String text, String target,
                                    String replacement, int guard) {
        try {
            replaceTextCalls++;
            if (guard > -80)
                replaceText(null, null, null, 122);
            // ~indexOf != 0 means indexOf != -1. For example, "a.b.c" with "." replaced by ", "
            // gives "a, b, c".
            for (int indexOf = text.indexOf(target); ~indexOf != 0; indexOf = text.indexOf(target, replacement.length() + indexOf))
                text = text.substring(0, indexOf) + replacement + text.substring(indexOf - -target.length());
            return text;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

    /**
     * Pointer state from the last updateMouse call, read by every hit test during drawing.
     */
    private int mouseX;
    static int resetEntryCountCalls;
    static int drawPanelCalls;
    private boolean[] masked;
    /**
     * This and the other colour fields below are computed once in the constructor through
     * makeColor.
     */
    private int sliderColor;
    static int drawAllCalls;
    static int handleKeyCalls;
    static int drawFrameBorderCalls;
    static int addButtonCalls;
    private int mouseY;
    private int scrollbarTopColor;
    private int roundBoxInnerColor;
    /**
     * Per widget, the row under the mouse during the last drawScrollableList pass, or -1.
     */
    private int[] hoveredItems;
    static String[] sharedStrings;
    static String[] spareStrings;
    static int makeColorCalls;
    static int drawImageCalls;
    static int setOptionAtCalls;
    static int drawBoxCalls;
    static int hashNameCalls;
    static int drawTextCalls;
    /**
     * The text limit for entry widgets, or the maximum entry count for list widgets.
     */
    private int[] capacities;
    private int panelInnerLightColor;
    static int resetWidgetCalls;
    /**
     * Counts consecutive updateMouse calls with mouseMode 1, which drives the auto-repeat of type
     * 15 widgets.
     */
    private int actionDelay;
    private int panelDarkColor;
    static int enableWidgetCalls;
    /**
     * When true, drawScrollableList draws the selected row in the selection colour. The
     * constructor sets it to true.
     */
    private boolean highlightSelection;
    static int drawOptionsColumnCalls;
    static int addCenteredTextCalls;
    /**
     * The number of used entries in each list widget. setOption and setOptionAt raise it, and
     * resetEntryCount sets it to 0.
     */
    int[] entryCounts;

    // Packs the scaled colour components into one colour value
    private final int makeColor(int blue, int green, int guard, int red) {
        // Each component is multiplied by its shared scale field and divided by a fixed base: 114
        // for red and blue, 176 for green. So makeColor(114, 176, 20667, 114) passes exactly
        // ColorUtil.redScale, ErrorWrapper.blueScale and ColorSettings.greenScale.
        try {
            if (guard != 20667)
                scrollOffsets = null;
            makeColorCalls++;
            return TextureRasterizer.packColor(-23, ColorUtil.redScale * red / 114, blue * ErrorWrapper.blueScale / 114,
                green * ColorSettings.greenScale / 176);
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.FA(" + blue + ',' + green + ',' + guard + ',' + red + ')');
        }
    }

    /**
     * Appends one entry to a list. When the list is full, the oldest entry is dropped so the
     * newest always fits.
     */
    final void setOption(String hint, boolean withName, String name, String label,
                         boolean scrollToEnd, int index) {
        try {
            setOptionCalls++;
            int slot;
            // slot takes the current count, and the count then goes up by one.
            slot = entryCounts[index]++;
            // ~slot <= ~capacity means slot >= capacity. For example, with capacity 3 and 3
            // entries, slot becomes 2 and the count stays 3, entries 1 and 2 shift down to 0 and
            // 1, and the new entry goes into slot 2.
            if (~slot <= ~capacities[index]) {
                slot--;
                entryCounts[index]--;
                for (int k = 0; slot > k; k++) {
                    optionLabels[index][k] = optionLabels[index][1 + k];
                    optionNames[index][k] = optionNames[index][1 + k];
                    optionHints[index][k] = optionHints[index][1 + k];
                }
            }
            optionLabels[index][slot] = label;
            // Without withName, only the label is written, and that slot's name and hint keep
            // their earlier values.
            if (!withName)
                return;
            optionNames[index][slot] = name;
            optionHints[index][slot] = hint;
            if (!scrollToEnd)
                return;
            // A very large offset that drawScrollList and drawScrollableList clamp to the last
            // full page, so the new entry comes into view.
            scrollOffsets[index] = 999999;
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.G(" + (hint != null ? "{...}" : "null") + ',' + withName + ','
                + (name != null ? "{...}" : "null") + ','
                + (label != null ? "{...}" : "null") + ',' + scrollToEnd + ','
                + index + ')');
        }
    }

    /**
     * Draws the sprite with its stored top-left corner at (x, y).
     */
    private final void drawImage(int x, int y, int guard, int spriteId) {
        try {
            drawImageCalls++;
            int ignored = 61 / ((guard - 58) / 47);
            renderer.drawSprite(spriteId, (byte) 126, x, y);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.V(" + x + ',' + y + ',' + guard + ',' + spriteId + ')');
        }
    }

    /**
     * Adds a type 12 sprite widget centred on (x, y), using the sprite's size from the renderer.
     * The sprite id is kept in the fonts slot.
     */
    final int addIconWidget(byte guard, int x, int spriteId, int y) {
        try {
            addIconWidgetCalls++;
            int width = renderer.spriteWidths[spriteId];
            int height = renderer.spriteHeights[spriteId];
            types[widgetCount] = 12;
            enabled[widgetCount] = true;
            actionFlags[widgetCount] = false;
            xPositions[widgetCount] = x + -(width / 2);
            yPositions[widgetCount] = -(height / 2) + y;
            widths[widgetCount] = width;
            heights[widgetCount] = height;
            fonts[widgetCount] = spriteId;
            // When guard is above -105, the slot is filled but widgetCount does not advance, and
            // 102 is returned, so the next add overwrites this slot.
            if (guard > -105)
                return 102;
            else
                return widgetCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.L(" + guard + ',' + x + ',' + spriteId + ',' + y + ')');
        }
    }

    /**
     * Scrolls a list back to its first row and clears its hovered row. Its entries and selection
     * are left unchanged.
     */
    final void resetWidget(int index, int guard) {
        try {
            resetWidgetCalls++;
            scrollOffsets[index] = 0;
            hoveredItems[index] = -1;
            if (guard == 7)
                return;
            setFocus((byte) 65, -10);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.GA(" + index + ',' + guard + ')');
        }
    }

    /**
     * Draws left-aligned text with its baseline a third of a text height below y.
     */
    private final void queueTextAt(int x, boolean guard, String text, int fontId, int y,
                                   int index) {
        try {
            if (guard)
                getOptionHint(12, 90, -22);
            queueTextAtCalls++;
            drawText(fontId, (byte) 123, text, index, renderer.textHeight(16777215, fontId) / 3 + y, x);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.HA(" + x + ',' + guard + ',' + (text != null ? "{...}" : "null")
                + ',' + fontId + ',' + y + ',' + index + ')');
        }
    }

    static int spareCounter = 0;
    static int formatAmountCalls;
    static int getTextCalls;
    static int setFocusCalls;
    static int replaceTextCalls;
    private int panelInnerDarkColor;
    /**
     * The last non-zero click type from updateMouse. drawAll sets it back to 0. Hit tests treat 1
     * as a selecting click, and drawScrollList accepts any non-zero value.
     */
    private int clickState;
    /**
     * Per widget, true while its scrollbar slider is being dragged. This lets the drag continue up
     * to 12 px beyond either side of the bar.
     */
    private boolean[] scrolling;
    static int addOptionMenuCalls;
    private int roundBoxOuterColor;
    static int drawWindowFrameCalls;
    static int setOptionCalls;
    /**
     * Per-widget type code, which drawAll and updateMouse switch on: 0 and 1 text, 2 panel, 3
     * line, 4 scroll list, 5 and 6 entry fields, 7 row, 8 column, 9 menu, 10 click area, 11 frame,
     * 12 sprite, 14 tick box, 15 repeat area.
     */
    private int[] types;
    static int addBoxWidgetCalls;
    static int updateMouseCalls;
    static int addIconWidgetCalls;
    static int getOptionNameCalls;
    private int sliderDarkColor;
    /**
     * Font id for text-based widgets, and the sprite id for type 12.
     */
    private int[] fonts;
    private int panelLightColor;
    static int sampleRate;
    static String[] stringTable;
    static int queueTextAtCalls;
    static int drawStringListCalls;
    private boolean[] enabled;
    private String[][] optionHints;
    private boolean[] shadowed;
    static int drawOptionFrameCalls;
    private int roundBoxMiddleColor;
    static int setTextAtCalls;
    static int[] sharedInts;
    private int sliderLightColor;
    static int addGenericWidgetCalls;
    private int scrollbarBottomColor;
    static int getOptionHintCalls;
    private int[] heights;
    static int drawScrollableListCalls;
    /**
     * Index of the first visible row of each list. The draw methods clamp it and write it back.
     */
    int[] scrollOffsets;
    /**
     * The mode from the last updateMouse call. Mode 1 enables scroll arrows, slider dragging and
     * the actionDelay count.
     */
    private int mouseMode;
    private Rasterizer renderer;
    static int getSelectedItemCalls;
    static int queueTextCalls;
    private String[][] optionLabels;
    /**
     * Next free slot: ids 0 to widgetCount-1 are in use, and the add methods place new widgets
     * here.
     */
    private int widgetCount;
    static int drawScrollListCalls;
    private String[][] optionNames;
    static int addListWidgetCalls;
    static int addBarWidgetCalls;

    /**
     * Adds a type 11 window frame. It is placed width/divisor to the left of x and centred
     * vertically on y, so divisor 2 centres it and 0 throws ArithmeticException.
     */
    final int addSpriteWidget(int x, int divisor, int y, int width, int height) {
        try {
            types[widgetCount] = 11;
            WidgetManager.addSpriteWidgetCalls++;
            enabled[widgetCount] = true;
            actionFlags[widgetCount] = false;
            xPositions[widgetCount] = -(width / divisor) + x;
            yPositions[widgetCount] = -(height / 2) + y;
            widths[widgetCount] = width;
            heights[widgetCount] = height;
            return widgetCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.AA(" + x + ',' + divisor + ',' + y + ',' + width + ',' + height + ')');
        }
    }

    final void handleKey(int key, int guard) {
        try {
            handleKeyCalls++;
            // ~key == -1 means key 0, which is ignored.
            if (~key == -1)
                return;
            // Keys only go to the focused widget while it has text and is enabled; ~focusIndex !=
            // 0 means some widget is focused.
            if (~focusIndex != 0 && texts[focusIndex] != null && enabled[focusIndex]) {
                int length = texts[focusIndex].length();
                // Key 8 removes the last character, and key 10 or 13 on a non-empty text marks the
                // widget as activated.
                if (key == 8 && length > 0)
                    texts[focusIndex] = texts[focusIndex].substring(0, length - 1);
                if ((~key == -11 || key == 13) && length > 0)
                    actionFlags[focusIndex] = true;
                String allowed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00a3$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";
                // ~capacity < ~length means length < capacity, so a character is appended only
                // while the text is under its limit. A key not in allowed adds nothing.
                if (~capacities[focusIndex] < ~length) {
                    for (int k = 0; allowed.length() > k; k++)
                        if (key == allowed.charAt(k))
                            texts[focusIndex] += (char) key;
                }
                // Key 9 moves focus forward in id order, wrapping with % widgetCount, until it
                // reaches a type 5 or type 6 widget. ~types != -7 means type != 6.
                if (key == 9)
                    do
                        focusIndex = (1 + focusIndex) % widgetCount;
                    while (types[focusIndex] != 5 && ~types[focusIndex] != -7);
            }
            int ignored = 87 / ((guard - -13) / 45);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.P(" + key + ',' + guard + ')');
        }
    }

    /**
     * Draws a type 8 option column: labels are centred on x and stacked so the block is centred
     * vertically on y. Hovering or clicking a label selects it.
     */
    private final void drawOptionsColumn(int y, int fontId, int index, String items[],
                                         int guard, int x) {
        try {
            drawOptionsColumnCalls++;
            int length = items.length;
            // The first baseline is y - h*(n-1)/2. For example, 3 labels with h = 12 sit at y-12,
            // y and y+12.
            int rowY = y + -(renderer.textHeight(guard, fontId) * (-1 + length) / 2);
            for (int k = 0; ~length < ~k; k++) {
                int color;
                if (!shadowed[index])
                    color = 0;
                else
                    color = 16777215;
                int width = renderer.textWidth(items[k], true, fontId);
                // The hit box is the label's own width centred on x. Vertically, mouseY-2 must be
                // at or above the baseline and below rowY - textHeight, so it is shifted 2 px down
                // compared with drawStringList.
                if (~(x - width / 2) >= ~mouseX && mouseX <= x + width / 2 && rowY >= -2 + mouseY &&
                    -2 + mouseY > -renderer.textHeight(16777215, fontId) + rowY) {
                    if (shadowed[index])
                        color = 8421504;
                    else
                        color = 16777215;
                    // ~clickState == -2 means clickState 1.
                    if (~clickState == -2) {
                        selectedItems[index] = k;
                        actionFlags[index] = true;
                    }
                }
                // The selection colour wins over the hover colour, as in drawStringList.
                if (~k == ~selectedItems[index])
                    if (!shadowed[index])
                        color = 12582912;
                    else
                        color = 16711680;
                renderer.drawString(rowY, color, (byte) 103, fontId, items[k], -(width / 2) + x);
                rowY += renderer.textHeight(guard, fontId);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.EA(" + y + ',' + fontId + ',' + index
                + ',' + (items != null ? "{...}" : "null") + ',' + guard + ','
                + x + ')');
        }
    }

    private final void drawFrameBorder(int width, int color, int height, int x, int sliderHeight,
                                       int sliderPos, int y) {
        try {
            drawFrameBorderCalls++;
            // barX = x + width - 12, the left edge of the bar column, which the list hit tests use
            // too.
            int barX = -12 + x - -width;
            renderer.drawBoxOutline(0, y, barX, (byte) -88, height, 12);
            renderer.drawSprite(-(-SpriteIds.panelBase), (byte) 126, barX - -1, y - -1);
            renderer.drawSprite(SpriteIds.panelBase + 1, (byte) 126, barX + 1, -12 + (y + height));
            renderer.drawLineHoriz(barX, y - -13, 0, 12, -27);
            renderer.drawLineHoriz(barX, -13 + y + height, color, 12, 77);
            renderer.drawGradient(y - -14, scrollbarTopColor, (byte) -116, scrollbarBottomColor, 11, barX + 1, height - 27);
            // The slider begins 14 px below the top, after the top sprite and its separator, plus
            // sliderPos, and is inset 3 px into the bar.
            renderer.fillBox(sliderHeight, 101, 14 + sliderPos + y, sliderColor, 7, 3 + barX);
            renderer.drawLineVert((byte) 120, sliderPos + (y - -14), sliderHeight, barX - -2, sliderLightColor);
            renderer.drawLineVert((byte) 122, 14 + y + sliderPos, sliderHeight, 10 + barX, sliderDarkColor);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.A(" + width + ',' + color + ',' + height
                + ',' + x + ',' + sliderHeight + ',' + sliderPos
                + ',' + y + ')');
        }
    }

    /**
     * Adds an invisible type 10 click area centred on (x, y). updateMouse sets its action flag
     * when a click lands inside it.
     */
    final int addBoxWidget(int width, int x, byte guard, int y, int height) {
        try {
            addBoxWidgetCalls++;
            types[widgetCount] = 10;
            enabled[widgetCount] = true;
            actionFlags[widgetCount] = false;
            xPositions[widgetCount] = -(width / 2) + x;
            if (guard != -60)
                focusIndex = -64;
            yPositions[widgetCount] = y + -(height / 2);
            widths[widgetCount] = width;
            heights[widgetCount] = height;
            return widgetCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.H(" + width + ',' + x + ',' + guard + ',' + y + ',' + height + ')');
        }
    }

    /**
     * Adds a type 2 bevelled panel centred on (x, y), which drawPanel draws.
     */
    final int addBarWidget(int width, int y, int x, int height, byte guard) {
        try {
            addBarWidgetCalls++;
            types[widgetCount] = 2;
            enabled[widgetCount] = true;
            if (guard >= -104)
                sampleRate = -48;
            actionFlags[widgetCount] = false;
            xPositions[widgetCount] = x + -(width / 2);
            yPositions[widgetCount] = -(height / 2) + y;
            widths[widgetCount] = width;
            heights[widgetCount] = height;
            return widgetCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.W(" + width + ',' + y + ',' + x + ',' + height + ',' + guard + ')');
        }
    }

    /**
     * Replaces a widget's text directly, with no limit or filtering as in handleKey.
     */
    final void setTextAt(int index, String text, int guard) {
        try {
            setTextAtCalls++;
            if (guard != -31148)
                stringTable = null;
            texts[index] = text;
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.F(" + index + ',' + (text != null ? "{...}" : "null") + ',' + guard + ')');
        }
    }

    /**
     * Writes one entry at a given position, rather than appending like setOption.
     */
    final void setOptionAt(int entry, int index, String name, boolean guard, String label,
                           String hint) {
        try {
            if (guard)
                resetEntryCount(-108, 117);
            setOptionAtCalls++;
            optionLabels[index][entry] = label;
            optionNames[index][entry] = name;
            optionHints[index][entry] = hint;
            // The count rises to entry+1 only when entry is past the current end. For example,
            // with a count of 2, writing entry 4 makes the count 5, and entries 2 and 3 keep
            // whatever they held before.
            if (entryCounts[index] >= 1 + entry)
                return;
            entryCounts[index] = 1 + entry;
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.T(" + entry + ',' + index + ',' + (name != null ? "{...}" : "null")
                + ',' + guard + ',' + (label != null ? "{...}" : "null")
                + ',' + (hint != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Returns null when guard is above -75. Otherwise it returns the stored hint of that entry.
     */
    final String getOptionHint(int index, int guard, int entry) {
        try {
            getOptionHintCalls++;
            if (guard > -75)
                return null;
            return optionHints[index][entry];
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.KA(" + index + ',' + guard + ',' + entry + ')');
        }
    }

    /**
     * Draws a type 4 list: rows from the scroll offset down to the bottom edge, with a scrollbar
     * when not all rows fit. A click on a row records it in selectedItems and sets the action
     * flag.
     */
    private final void drawScrollList(int height, int x, int index, int fontId, int scroll,
                                      int guard, int width, int y, int count,
                                      String items[]) {
        try {
            drawScrollListCalls++;
            // The visible row count is rounded down. For example, height 120 with 12 px text gives
            // 10 rows.
            int visibleRows = height / renderer.textHeight(16777215, fontId);
            // ~(count - visibleRows) > ~scroll means scroll > count - visibleRows, so the offset
            // is capped at the last full page. The next check raises it back to 0 when the list is
            // shorter than a page.
            if (~(count - visibleRows) > ~scroll)
                scroll = -visibleRows + count;
            if (guard != -12)
                setOptionAt(20, -117, null, false, null, null);
            if (~scroll > -1)
                scroll = 0;
            scrollOffsets[index] = scroll;
            // ~count < ~visibleRows means count > visibleRows, and only then are a scrollbar and
            // scrolling drawn.
            if (~count < ~visibleRows) {
                int barX = width + (x - 12);
                // The slider height is proportional to the visible share of the 27 px-shortened
                // track, with a minimum of 6. For example, 10 of 40 rows with height 120 gives
                // 10*93/40 = 23.
                int sliderHeight = visibleRows * (height - 27) / count;
                if (sliderHeight < 6)
                    sliderHeight = 6;
                int sliderPos = (-sliderHeight + (height - 27)) * scroll / (count - visibleRows);
                // ~mouseMode == -2 means mouseMode 1. Inside the bar column, the top 12 px step up
                // by one row and the bottom 12 px step down by one, once per draw pass.
                if (~mouseMode == -2 && mouseX >= barX && 12 + barX >= mouseX) {
                    if (~mouseY < ~y && mouseY < 12 + y && scroll > 0)
                        scroll--;
                    if (~mouseY < ~(y + (height - 12)) && mouseY < y + height && scroll < -visibleRows + count)
                        scroll++;
                    scrollOffsets[index] = scroll;
                }
                // keeps dragging while the slider was grabbed and the mouse stays near the bar
                if (mouseMode == 1 && ((mouseX >= barX && 12 + barX >= mouseX) || (mouseX >= -12 + barX &&
                    mouseX <= barX + 24 && scrolling[index]))) {
                    // ~(height + y - 12) < ~mouseY means mouseY < y + height - 12, the track
                    // between the two end areas.
                    if (mouseY > y + 12 && ~(height + (y - 12)) < ~mouseY) {
                        scrolling[index] = true;
                        // Maps the pointer, less 12 px and half the slider, onto rows. For
                        // example, with height 120, 40 rows and slider 23, mouseY = y+60 gives
                        // (60-12-11)*40/96 = 15.
                        scroll = (-y + (mouseY - 12 + -(sliderHeight / 2))) * count / (-24 + height);
                        if (count - visibleRows < scroll)
                            scroll = -visibleRows + count;
                        if (scroll < 0)
                            scroll = 0;
                        scrollOffsets[index] = scroll;
                    }
                } else {
                    scrolling[index] = false;
                }
                // The slider position is recomputed from the offset after the mouse updates above,
                // so the slider follows a drag in the same frame.
                drawFrameBorder(width, 0, height, x, sliderHeight, (-sliderHeight + (-27 + height)) * scroll / (-visibleRows + count), y);
            }
            // The rows are centred in the spare height, and the first baseline is 5/6 of a text
            // height below that. For example, 10 rows of 12 px in 120 px leave no spare, so the
            // first baseline is y + 10.
            int rowY = (height - (renderer.textHeight(16777215, fontId) * visibleRows)) / 2 + (renderer.textHeight(16777215, fontId) * 5 / 6 + y);
            for (int k = scroll; count > k; k++) {
                // Any non-zero clickState counts here. guard + 16777227 becomes 16777215 when
                // guard is -12.
                if (clickState != 0 && 2 + x <= mouseX && ~mouseX >= ~(renderer.textWidth(items[k], true, fontId) + (2 + x))
                    && mouseY - 2 <= rowY && -2 + mouseY > -renderer.textHeight(guard + 16777227, fontId) + rowY) {
                    actionFlags[index] = true;
                    // Java uses only the low five bits of a shift count, and those are 16 here, so
                    // this passes clickState << 16 with the row index.
                    selectedItems[index] = SoundPlayer.combineFlags(k, clickState << -958249296);
                }
                drawText(fontId, (byte) 108, items[k], index, rowY, 2 + x);
                // Rows are spaced by the text height less LayoutSettings.lineOverlap, and drawing
                // stops once a baseline reaches the bottom edge.
                rowY += renderer.textHeight(16777215, fontId) - LayoutSettings.lineOverlap;
                if (height + y <= rowY)
                    return;
            }
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.SA(" + height + ',' + x + ',' + index + ',' + fontId + ',' + scroll
                + ',' + guard + ',' + width + ',' + y + ','
                + count + ',' + (items != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Draws a type 11 frame: a filled box, three outlines each inset 1 px further in three
     * colours, and corner sprites panelBase+2 to +5 placed 7 px in from the right and bottom
     * edges.
     */
    private final void drawWindowFrame(int height, int width, byte guard, int x, int y) {
        try {
            renderer.fillBox(height, -24, y, 0, width, x);
            drawWindowFrameCalls++;
            renderer.drawBoxOutline(roundBoxOuterColor, y, x, (byte) -26, height, width);
            if (guard <= 72)
                addIconWidget((byte) -37, 90, -128, -30);
            renderer.drawBoxOutline(roundBoxMiddleColor, 1 + y, 1 + x, (byte) -5, height - 2, -2 + width);
            renderer.drawBoxOutline(roundBoxInnerColor, 2 + y, 2 + x, (byte) -33, height - 4, -4 + width);
            renderer.drawSprite(2 + SpriteIds.panelBase, (byte) 126, x, y);
            renderer.drawSprite(3 - -SpriteIds.panelBase, (byte) 127, x + width - 7, y);
            renderer.drawSprite(4 - -SpriteIds.panelBase, (byte) 126, x, -7 + (y - -height));
            renderer.drawSprite(5 - -SpriteIds.panelBase, (byte) 125, x + (width - 7), -7 + y - -height);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.OA(" + height + ',' + width + ',' + guard + ',' + x + ',' + y + ')');
        }
    }

    /**
     * Draws a type 9 menu. It scrolls like drawScrollList but also tracks the hovered row, and a
     * click with clickState 1 selects a row.
     */
    private final void drawScrollableList(int scroll, int fontId, int x, int height,
                                          int index, String items[], int width,
                                          byte guard, int count, int y) {
        try {
            drawScrollableListCalls++;
            int visibleRows = height / renderer.textHeight(16777215, fontId);
            if (guard > -123)
                roundBoxInnerColor = 52;
            // When every row fits, both the local and the stored offsets are reset to 0, and no
            // scrollbar is drawn.
            if (visibleRows >= count) {
                scroll = 0;
                scrollOffsets[index] = 0;
            } else {
                // An offset past the last full page, such as setOption's "scroll to the end", is
                // clamped to it and written back.
                if (~(count - visibleRows) > ~scroll) {
                    scroll = -visibleRows + count;
                    scrollOffsets[index] = scroll;
                }
                int barX = -12 + x - -width;
                // The slider has the same proportional height and 6 px minimum as in
                // drawScrollList.
                int sliderHeight = visibleRows * (height - 27) / count;
                if (sliderHeight < 6)
                    sliderHeight = 6;
                int sliderPos = scroll * (height - (27 - -sliderHeight)) / (count - visibleRows);
                if (mouseMode == 1 && barX <= mouseX && mouseX <= barX - -12) {
                    // The top 12 px of the bar step up while scroll > 0 (~scroll < -1). Below, the
                    // bottom 12 px step down while the last page has not been reached.
                    if (y < mouseY && ~(12 + y) < ~mouseY && ~scroll < -1)
                        scroll--;
                    if (~(height + y - 12) > ~mouseY && height + y > mouseY && scroll < count + -visibleRows)
                        scroll++;
                    scrollOffsets[index] = scroll;
                }
                // keeps dragging while the slider was grabbed and the mouse stays near the bar
                if (mouseMode == 1 && ((barX <= mouseX && mouseX <= 12 + barX) || (mouseX >= -12 + barX &&
                    mouseX <= barX + 24 && scrolling[index]))) {
                    if (~mouseY < ~(y - -12) && -12 + height + y > mouseY) {
                        scrolling[index] = true;
                        // The same pointer-to-row mapping as drawScrollList, clamped to 0 through
                        // count - visibleRows.
                        scroll = (-(sliderHeight / 2) + (mouseY + (-y - 12))) * count / (height - 24);
                        if (~scroll > -1)
                            scroll = 0;
                        if (scroll > count + -visibleRows)
                            scroll = -visibleRows + count;
                        scrollOffsets[index] = scroll;
                    }
                } else {
                    scrolling[index] = false;
                }
                drawFrameBorder(width, 0, height, x, sliderHeight, (height + (-27 - sliderHeight)) * scroll / (-visibleRows + count), y);
            }
            // Reset before the row loop, so hoveredItems reflects only this pass. It stays -1 if
            // the pointer is over no row.
            hoveredItems[index] = -1;
            int spare = -(renderer.textHeight(16777215, fontId) * visibleRows) + height;
            // The first baseline is at y + 5/6 of a text height, plus half of the height left over
            // after the whole rows.
            int rowY = y + 5 * renderer.textHeight(16777215, fontId) / 6 - -(spare / 2);
            for (int k = scroll; ~count < ~k; k++) {
                int color;
                if (shadowed[index])
                    color = 16777215;
                else
                    color = 0;
                // The hit box is the label width starting at x+2. Vertically, mouseY-2 must lie in
                // (rowY - textHeight, rowY].
                if (mouseX >= 2 + x && mouseX <= renderer.textWidth(items[k], true, fontId) + 2 + x && ~rowY <= ~(mouseY - 2)
                    && ~(-2 + mouseY) < ~(-renderer.textHeight(16777215, fontId) + rowY)) {
                    if (!shadowed[index])
                        color = 16777215;
                    else
                        color = 8421504;
                    hoveredItems[index] = k;
                    if (~clickState == -2) {
                        selectedItems[index] = k;
                        actionFlags[index] = true;
                    }
                }
                // The selection colour is drawn only when highlightSelection is true. Otherwise a
                // selected row looks like any other row.
                if (k == selectedItems[index] && highlightSelection)
                    color = 16711680;
                renderer.drawString(rowY, color, (byte) 96, fontId, items[k], 2 + x);
                rowY += renderer.textHeight(16777215, fontId);
                // Stops once the next baseline would reach the bottom edge, so rows past the
                // visible area are neither drawn nor hit-tested.
                if (rowY >= height + y)
                    return;
            }
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.E(" + scroll + ',' + fontId + ',' + x + ',' + height + ',' + index
                + ',' + (items != null ? "{...}" : "null") + ',' + width + ','
                + guard + ',' + count + ',' + y + ')');
        }
    }

    /**
     * Draws a type 2 panel clipped to its rectangle: a vertical gradient, optional tiles, then a
     * bevel three lines deep.
     */
    private final void drawPanel(byte guard, int y, int width, int x, int height) {
        try {
            drawPanelCalls++;
            renderer.setBounds(x, y, true, x + width, y - -height);
            renderer.drawGradient(y, panelLightColor, (byte) -116, panelDarkColor, width, x, height);
            if (DisplaySettings.tiledBackgrounds) {
                // The tiles are 128 px apart. They start at or before the panel's corner, offset
                // by the low bits of y, and clipping trims any overhang.
                for (int tileX = x + -(0x3f & y); tileX < x + width; tileX += 128)
                    for (int tileY = y - (0x1f & y); tileY < height + y; tileY += 128)
                        renderer.drawTile(tileX, 128, 1943925315, tileY, 6 + SpriteIds.panelBase);
            }
            // Three lines on each side form the bevel: the top and left use the light colours, the
            // bottom and right use the dark ones, and the innermost line uses the inner colour.
            renderer.drawLineHoriz(x, y, panelLightColor, width, 124);
            int ignored = 99 % ((-79 - guard) / 46);
            renderer.drawLineHoriz(1 + x, 1 + y, panelLightColor, width - 2, -63);
            renderer.drawLineHoriz(x - -2, 2 + y, panelInnerLightColor, width - 4, 114);
            renderer.drawLineVert((byte) -41, y, height, x, panelLightColor);
            renderer.drawLineVert((byte) -15, y + 1, -2 + height, x + 1, panelLightColor);
            renderer.drawLineVert((byte) -44, y + 2, height - 4, 2 + x, panelInnerLightColor);
            renderer.drawLineHoriz(x, height + (y - 1), panelDarkColor, width, 109);
            renderer.drawLineHoriz(1 + x, y + (height - 2), panelDarkColor, width - 2, -24);
            renderer.drawLineHoriz(x + 2, -3 + (height + y), panelInnerDarkColor, -4 + width, 84);
            renderer.drawLineVert((byte) -90, y, height, -1 + (width + x), panelDarkColor);
            renderer.drawLineVert((byte) 18, y - -1, -2 + height, -2 + x + width, panelDarkColor);
            renderer.drawLineVert((byte) -116, y + 2, height - 4, -3 + (width + x), panelInnerDarkColor);
            // Clears the clip set at the top, so drawing done afterwards is not limited to this
            // panel.
            renderer.resetBounds((byte) 105);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.R(" + guard + ',' + y + ',' + width + ',' + x + ',' + height + ')');
        }
    }

    /**
     * Records the pointer for this frame and handles the widgets that need only a click, not a
     * draw pass: type 10 areas, type 14 toggles and type 15 repeat areas.
     */
    final void updateMouse(int clickType, int mouseYIn, boolean guard,
                           int mouseModeIn, int mouseXIn) {
        try {
            // A zero click type leaves an earlier click in place; only drawAll clears it.
            if (clickType != 0)
                clickState = clickType;
            mouseMode = mouseModeIn;
            mouseY = mouseYIn;
            updateMouseCalls++;
            mouseX = mouseXIn;
            // On a click, the bounds checks are inclusive on all four edges. Type 10 gets its
            // action flag and type 14 flips between 0 and 1.
            if (clickType == 1) {
                for (int k = 0; ~widgetCount < ~k; k++) {
                    if (enabled[k] && types[k] == 10 && ~mouseX <= ~xPositions[k] &&
                        mouseY >= yPositions[k] && xPositions[k] + widths[k] >= mouseX && yPositions[k]
                            - -heights[k] >= mouseY)
                        actionFlags[k] = true;
                    if (enabled[k] && types[k] == 14 && mouseX >= xPositions[k] && mouseY >= yPositions[k] &&
                        mouseX <= widths[k] + xPositions[k] && mouseY <= heights[k] + yPositions[k])
                        selectedItems[k] = 1 - selectedItems[k];
                }
            }
            // actionDelay counts consecutive calls with mode 1 and drops to 0 as soon as the mode
            // changes.
            if (mouseModeIn == 1)
                actionDelay++;
            else
                actionDelay = 0;
            // ~clickType == -2 means a click, and ~actionDelay < -21 means actionDelay > 20.
            // Subtracting 5 makes a held button fire on the 21st call and then every 5th call
            // after that.
            if (~clickType == -2 || ~actionDelay < -21) {
                for (int k = 0; widgetCount > k; k++) {
                    if (enabled[k] && types[k] == 15 && mouseX >= xPositions[k] && mouseY >= yPositions[k] &&
                        widths[k] + xPositions[k] >= mouseX && ~(heights[k] + yPositions[k]) <= ~mouseY)
                        actionFlags[k] = true;
                }
                actionDelay -= 5;
            }
            if (!guard)
                return;
            drawOptionsColumn(116, 10, -77, null, 57, 25);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.PA(" + clickType + ',' + mouseYIn + ',' + guard + ',' + mouseModeIn + ',' + mouseXIn + ')');
        }
    }

    /**
     * Draws a type 14 tick box: a filled box, a light top and left edge and a dark bottom and
     * right edge. When its selection is 1, it also draws two diagonals, one pixel per row, forming
     * an X.
     */
    private final void drawOptionFrame(int y, int width, int x, int height, int index,
                                       int guard) {
        try {
            drawOptionFrameCalls++;
            renderer.fillBox(height, 101, y, 16777215, width, x);
            // guard + 712 is 119 for the -593 that drawAll passes.
            renderer.drawLineHoriz(x, y, panelLightColor, width, guard + 712);
            renderer.drawLineVert((byte) -14, y, height, x, panelLightColor);
            if (guard != -593)
                resetEntryCount(-111, -75);
            renderer.drawLineHoriz(x, -1 + (y - -height), panelDarkColor, width, 108);
            renderer.drawLineVert((byte) 120, y, height, width + (x - 1), panelDarkColor);
            if (selectedItems[index] == 1) {
                for (int k = 0; ~height < ~k; k++) {
                    renderer.drawLineHoriz(x + k, k + y, 0, 1, 112);
                    renderer.drawLineHoriz(-k + x + (width - 1), y + k, 0, 1, 126);
                }
            }
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.QA(" + y + ',' + width + ',' + x + ',' + height + ',' + index + ',' + guard + ')');
        }
    }

    /**
     * capacity fixes the maximum number of widgets: every per-widget array gets this length, and
     * the add methods do not grow them.
     */
    WidgetManager(Rasterizer renderer, int capacity) {
        // Starts with no focused widget and with selected-row highlighting on.
        focusIndex = -1;
        highlightSelection = true;
        this.renderer = renderer;
        try {
            masked = new boolean[capacity];
            actionFlags = new boolean[capacity];
            optionLabels = new String[capacity][];
            capacities = new int[capacity];
            fonts = new int[capacity];
            types = new int[capacity];
            enabled = new boolean[capacity];
            yPositions = new int[capacity];
            shadowed = new boolean[capacity];
            hoveredItems = new int[capacity];
            heights = new int[capacity];
            scrolling = new boolean[capacity];
            entryCounts = new int[capacity];
            widths = new int[capacity];
            texts = new String[capacity];
            optionHints = new String[capacity][];
            xPositions = new int[capacity];
            scrollOffsets = new int[capacity];
            optionNames = new String[capacity][];
            selectedItems = new int[capacity];
            // Arguments are in blue, green, guard, red order. Each colour is a base component
            // scaled by the shared scale factors in makeColor.
            scrollbarBottomColor = makeColor(114, 176, 20667, 114);
            scrollbarTopColor = makeColor(14, 62, 20667, 14);
            sliderLightColor = makeColor(208, 232, 20667, 200);
            sliderColor = makeColor(129, 184, 20667, 96);
            sliderDarkColor = makeColor(95, 115, 20667, 53);
            roundBoxOuterColor = makeColor(142, 171, 20667, 117);
            roundBoxMiddleColor = makeColor(122, 158, 20667, 98);
            roundBoxInnerColor = makeColor(100, 136, 20667, 86);
            panelLightColor = makeColor(146, 179, 20667, 135);
            panelInnerLightColor = makeColor(112, 151, 20667, 97);
            panelInnerDarkColor = makeColor(102, 136, 20667, 88);
            panelDarkColor = makeColor(93, 120, 20667, 84);
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "sa.<init>(" + (renderer != null ? "{...}" : "null") + ',' + capacity + ')');
        }
    }
}
