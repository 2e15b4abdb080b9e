/*
 * Loads definition tables from two entries unpacked out of a byte archive, and builds per-index
 * font bitmaps by rendering Helvetica glyphs at a size parsed from a font name. loadDefinitions
 * fills static arrays held on many other classes, one section after another (items, characters,
 * resources, effects, props, structures, surfaces, tiles, abilities, bonuses): each section reads
 * a count, sizes its arrays, then reads one attribute at a time for every entry. loadFont strips
 * prefixes and suffixes from the name to get a style and size, renders 95 glyphs, copies the pixel
 * buffer into FontStore.fontData, and may call itself for variant names. Both methods copy
 * client.flowState into a local on entry, and that value changes how every loop bound is checked.
 * The instance fields are sized at declaration or in the constructor, and neither static method
 * reads them.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.math.BigInteger;

/**
 * Instance state is a set of fixed-size tables and buffers allocated per object. The static side
 * holds counters and lookup arrays that loadDefinitions and loadFont fill or bump.
 */
final class BlockDecoder {
	/**
	 * Allocated with 257 slots in the constructor, one more than the 256-entry byteFrequencies,
	 * inUse and mtfSymbols arrays.
	 */
	int[] cumulativeCounts;
	int bitBuffer;
	/**
	 * Six rows of 258, the same shape the constructor gives codeBases, codePermutation and
	 * codeLengths, so a row index is valid across all four tables.
	 */
	int[][] codeLimits = new int[6][258];
	boolean[] groupUsed;
	byte[][] codeLengths;
	byte[] mtfSymbols;
	int selectorCount;
	byte[] inputBuffer;
	/**
	 * Set to 0 in the constructor alongside bitOffset, so a new object starts reading from the
	 * front of its input.
	 */
	int inputPos;
	int currentSymbol;
	int runLength;
	int state;
	byte lastByte;
	int position;
	int tempCount;
	int blockLength;
	int originPointer;
	int blockIndex;
	int bitOffset;
	int bitCount;
	int outputPos;
	int blockCrc;
	boolean[] inUse;
	byte[] blockBuffer;
	int[] byteFrequencies;
	byte[] scratchBuffer;
	int[][] codeBases;
	int[][] codePermutation;
	/**
	 * One int per row of the six-row tables above.
	 */
	int[] tableMinLengths = new int[6];
	/**
	 * Allocated with 18002 bytes in the constructor, the same length as scratchBuffer.
	 */
	byte[] selectorBuffer;
	byte[] outputBuffer;
	/**
	 * Sixteen entries, matching the sixteen flags that the constructor puts in groupUsed.
	 */
	int[] groupOffsets = new int[16];
	/**
	 * Incremented once per loadDefinitions call, straight after string.dat is unpacked; an
	 * exception in that unpack leaves it unchanged.
	 */
	static int loadedArchives = 0;
	/**
	 * Incremented on every loadFont call, including each recursive call for a variant name, so one
	 * request can add up to three.
	 */
	static int loadCount = 0;
	/**
	 * Filled by loadDefinitions with one value per structure, sized from ListStore.structureCount.
	 */
	static int[] entryFlags;
	/**
	 * A constant BigInteger built once at class load from the decimal literal; no code shown here
	 * reads it.
	 */
	static BigInteger rsaModulus = new BigInteger("58778699976184461502525193738213253649000149147835990136706041084440742975821");
	/**
	 * Holds the item count read at the start of the item section; every item array is sized from
	 * it.
	 */
	private static int entryCount;
	/**
	 * One byte-sized value per ability, read in the ability section after abilityCosts.
	 */
	static int[] entryOffsets;

    /**
     * Unpacks string.dat and integer.dat from sceneData, then reads section after section into
     * static arrays on other classes. With members false, items flagged as members-only have their
     * text and values replaced after all item fields are read. Any RuntimeException is rethrown
     * wrapped with the arguments; on normal completion the flow state may be advanced.
     */
    static final void loadDefinitions(boolean members, int key, byte[] sceneData) {
        // Read once here; the loops below test this local, so changes to client.flowState during
        // the call do not affect them.
        int flowState = client.flowState;
        try {
            // The string and integer entries are unpacked from the same archive bytes; a failure
            // in either goes to the catch below before any section is read.
            client.stringData = MenuBox.unpackEntry(0, (byte) -73, "string.dat", sceneData);
            loadedArchives++;
            // Both offset fields are zeroed straight after their data is unpacked, before any of
            // the reads below.
            MenuBox.stringOffset = 0;
            ConfigStore.integerData = MenuBox.unpackEntry(0, (byte) -117, "integer.dat", sceneData);
            GlyphBuffer.integerOffset = 0;
            
            // While the flow state is nonzero, each loop runs its body once before the first bound check.
            
            // Load item definitions
            entryCount = Model3D.readShort((byte) 66);
            ColorTable.itemColors = new int[entryCount];
            AttributeTable.itemCategories = new int[entryCount];
            ActionTable.itemActions = new String[entryCount];
            FontStore.itemDescriptions = new String[entryCount];
            ByteReader.itemValues = new int[entryCount];
            ConfigStore.itemSlotMasks = new int[entryCount];
            FontStore.itemOptions = new int[entryCount];
            FlagTable.itemLocks = new int[entryCount];
            ImageTable.itemImages = new int[entryCount];
            ConfigStore.itemNames = new String[entryCount];
            ImageTable.itemMembersOnly = new int[entryCount];
            
            int index0 = 0;
            // Each loop consumes one attribute for every item in turn, so the loops must stay in
            // this order for later reads to line up with the data.
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                ConfigStore.itemNames[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                FontStore.itemDescriptions[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                ActionTable.itemActions[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                // Image values are read as shorts, unlike the byte-sized category, option, lock
                // and members fields.
                ImageTable.itemImages[index0] = Model3D.readShort((byte) 78);
                // Keeps PacketWriter.sequence at least one more than the largest image value seen:
                // for images 3, 7 and 5 with sequence starting at 0, it goes to 4, then 8, and
                // stays at 8.
                if (ImageTable.itemImages[index0] + 1 > PacketWriter.sequence) {
                    PacketWriter.sequence = 1 + ImageTable.itemImages[index0];
                }
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                // Values and slot masks go through readClampedValue rather than readShort or
                // readByte.
                ByteReader.itemValues[index0] = SampleMixer.readClampedValue((byte) -41);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                AttributeTable.itemCategories[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                // With key at -14184, key + 16591 is 2407, the same argument the other readByte
                // calls pass.
                FontStore.itemOptions[index0] = ByteReader.readByte(key + 16591);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                ColorTable.itemColors[index0] = Model3D.readShort((byte) 104);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                ConfigStore.itemSlotMasks[index0] = SampleMixer.readClampedValue((byte) -41);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                FlagTable.itemLocks[index0] = ByteReader.readByte(key + 16591);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                ImageTable.itemMembersOnly[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            // Runs only after every item field has been read, so the replacements overwrite the
            // loaded values rather than being overwritten by them.
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= entryCount) break;
                // ~x == -2 holds only when x is 1, since ~1 is -2; so only entries whose
                // members-only byte is exactly 1 are masked, and only when members is false.
                if (!members && ~ImageTable.itemMembersOnly[index0] == -2) {
                    ConfigStore.itemNames[index0] = "Members object";
                    FontStore.itemDescriptions[index0] = "You need to be a member to use this object";
                    ByteReader.itemValues[index0] = 0;
                    ActionTable.itemActions[index0] = "";
                    FontStore.itemOptions[index0] = 0;
                    ColorTable.itemColors[index0] = 0;
                    // Lock is forced to 1, while itemCategories, itemImages, itemSlotMasks and
                    // itemMembersOnly keep their loaded values.
                    FlagTable.itemLocks[index0] = 1;
                }
                index0++;
            }
            
            // Characters follow items directly: a short count, then eighteen arrays sized from it,
            // with characterSlots holding twelve entries per character.
            CharacterIndex.characterCount = Model3D.readShort((byte) 119);
            TextReader.characterNames = new String[CharacterIndex.characterCount];
            MenuBox.characterHeights = new int[CharacterIndex.characterCount];
            GlyphTable.characterWidths = new int[CharacterIndex.characterCount];
            ValueTable.characterShades = new int[CharacterIndex.characterCount];
            ErrorReporter.characterTones = new int[CharacterIndex.characterCount];
            NameTable.characterHues = new int[CharacterIndex.characterCount];
            MenuBox.characterRanges = new int[CharacterIndex.characterCount];
            AttributeTable.characterDelays = new int[CharacterIndex.characterCount];
            ListStore.characterActions = new String[CharacterIndex.characterCount];
            SlotTable.characterModes = new int[CharacterIndex.characterCount];
            StatTable.characterGrades = new int[CharacterIndex.characterCount];
            SlotTable.characterSlots = new int[CharacterIndex.characterCount][12];
            GlyphTable.characterTiers = new int[CharacterIndex.characterCount];
            StatTable.characterLevels = new int[CharacterIndex.characterCount];
            KeyMixer.characterDescriptions = new String[CharacterIndex.characterCount];
            Model3D.characterPalette = new int[CharacterIndex.characterCount];
            AttributeTable.characterRanks = new int[CharacterIndex.characterCount];
            Profiler.characterSpeeds = new int[CharacterIndex.characterCount];
            
            if (key != -14184) {
                loadDefinitions(false, 63, null);
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                // Name, description and resource-kind reads pass a value derived from key through
                // BitStream.xorValues instead of the constant -21840 used elsewhere.
                TextReader.characterNames[index0] = Renderable.readStringFromStaticBuffer(BitStream.xorValues(key, 25128));
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                KeyMixer.characterDescriptions[index0] = Renderable.readStringFromStaticBuffer(BitStream.xorValues(key, 25128));
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                StatTable.characterLevels[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                AttributeTable.characterRanks[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                GlyphTable.characterTiers[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                StatTable.characterGrades[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                SlotTable.characterModes[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                int slot = 0;
                while (true) {
                    if ((flowState == 0 || slot != 0) && slot >= 12) break;
                    // Slots are read as twelve consecutive bytes per character, so character 0
                    // takes the first twelve bytes, character 1 the next twelve, and so on.
                    SlotTable.characterSlots[index0][slot] = ByteReader.readByte(2407);
                    // 255 marks an empty slot
                    if (SlotTable.characterSlots[index0][slot] == 255) {
                        // Stored as -1 rather than 255, so later code can tell an empty slot apart
                        // from slot values 0 to 254.
                        SlotTable.characterSlots[index0][slot] = -1;
                    }
                    slot++;
                }
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                // Palette, tones, shades and hues are all read with readClampedValue, one full
                // pass per attribute.
                Model3D.characterPalette[index0] = SampleMixer.readClampedValue((byte) -41);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                ErrorReporter.characterTones[index0] = SampleMixer.readClampedValue((byte) -41);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                ValueTable.characterShades[index0] = SampleMixer.readClampedValue((byte) -41);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                NameTable.characterHues[index0] = SampleMixer.readClampedValue((byte) -41);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                // Widths and heights are shorts, unlike the byte-sized speeds, ranges and delays
                // that follow.
                GlyphTable.characterWidths[index0] = Model3D.readShort((byte) 91);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                MenuBox.characterHeights[index0] = Model3D.readShort((byte) 114);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                Profiler.characterSpeeds[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                MenuBox.characterRanges[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                AttributeTable.characterDelays[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CharacterIndex.characterCount) break;
                ListStore.characterActions[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            // Resources have only two string arrays: names are read first, then kinds.
            ResourceIndex.resourceCount = Model3D.readShort((byte) 52);
            NameTable.resourceKinds = new String[ResourceIndex.resourceCount];
            ValueTable.resourceNames = new String[ResourceIndex.resourceCount];
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= ResourceIndex.resourceCount) break;
                ValueTable.resourceNames[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= ResourceIndex.resourceCount) break;
                NameTable.resourceKinds[index0] = Renderable.readStringFromStaticBuffer(BitStream.xorValues(key, 25128));
                index0++;
            }
            
            // The effect section reads a count, then names, colours, modes, flags, options and
            // indices in that order.
            SlotTable.effectCount = Model3D.readShort((byte) 58);
            LabelTable.effectNames = new String[SlotTable.effectCount];
            ConfigStore.effectOptions = new int[SlotTable.effectCount];
            ValueTable.effectIndices = new int[SlotTable.effectCount];
            ByteReader.effectFlags = new int[SlotTable.effectCount];
            ShadeTable.effectModes = new int[SlotTable.effectCount];
            EffectTable.effectColors = new int[SlotTable.effectCount];
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= SlotTable.effectCount) break;
                LabelTable.effectNames[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= SlotTable.effectCount) break;
                EffectTable.effectColors[index0] = SampleMixer.readClampedValue((byte) -41);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= SlotTable.effectCount) break;
                ShadeTable.effectModes[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= SlotTable.effectCount) break;
                // Flags and options pass BitStream.xorValues(key, -15873) as their readByte
                // argument; modes and indices pass 2407.
                ByteReader.effectFlags[index0] = ByteReader.readByte(BitStream.xorValues(key, -15873));
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= SlotTable.effectCount) break;
                ConfigStore.effectOptions[index0] = ByteReader.readByte(BitStream.xorValues(key, -15873));
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= SlotTable.effectCount) break;
                ValueTable.effectIndices[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            // Props take a count and nine arrays; names, descriptions and both action strings are
            // read before any numeric field.
            GlyphRenderer.propCount = Model3D.readShort((byte) 80);
            SlotTable.propHeights = new int[GlyphRenderer.propCount];
            OffsetTable.propWidths = new int[GlyphRenderer.propCount];
            ValueTable.propElevations = new int[GlyphRenderer.propCount];
            TextReader.propNames = new String[GlyphRenderer.propCount];
            LinkTable.propModelIndices = new int[GlyphRenderer.propCount];
            TitleTable.propDescriptions = new String[GlyphRenderer.propCount];
            ByteReader.propSecondaryActions = new String[GlyphRenderer.propCount];
            ErrorReporter.propPrimaryActions = new String[GlyphRenderer.propCount];
            ImageTable.propTypes = new int[GlyphRenderer.propCount];
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= GlyphRenderer.propCount) break;
                TextReader.propNames[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= GlyphRenderer.propCount) break;
                TitleTable.propDescriptions[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= GlyphRenderer.propCount) break;
                ErrorReporter.propPrimaryActions[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= GlyphRenderer.propCount) break;
                // With key at -14184, key - 7656 is -21840, matching the argument of the other
                // string reads.
                ByteReader.propSecondaryActions[index0] = Renderable.readStringFromStaticBuffer(key - 7656);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= GlyphRenderer.propCount) break;
                // A string is read for each prop and turned into an int by ByteReader.lookupIndex
                // before it is stored, so the data holds names here rather than numbers.
                LinkTable.propModelIndices[index0] = ByteReader.lookupIndex(Renderable.readStringFromStaticBuffer(-21840), 19679);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= GlyphRenderer.propCount) break;
                OffsetTable.propWidths[index0] = ByteReader.readByte(key + 16591);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= GlyphRenderer.propCount) break;
                SlotTable.propHeights[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= GlyphRenderer.propCount) break;
                ImageTable.propTypes[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= GlyphRenderer.propCount) break;
                ValueTable.propElevations[index0] = ByteReader.readByte(BitStream.xorValues(key, -15873));
                index0++;
            }
            
            // Structures fill the class's own entryFlags array with readClampedValue values,
            // between heights and back colours.
            ListStore.structureCount = Model3D.readShort((byte) 50);
            ByteReader.structureHeights = new int[ListStore.structureCount];
            entryFlags = new int[ListStore.structureCount];
            SlotTable.structurePrimaryActions = new String[ListStore.structureCount];
            LabelTable.structureNames = new String[ListStore.structureCount];
            ListStore.structureSecondaryActions = new String[ListStore.structureCount];
            ErrorReporter.structureBackColors = new int[ListStore.structureCount];
            KeyMixer.structureBlocking = new int[ListStore.structureCount];
            OffsetTable.structureVisibility = new int[ListStore.structureCount];
            MessageTable.structureDescriptions = new String[ListStore.structureCount];
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= ListStore.structureCount) break;
                LabelTable.structureNames[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= ListStore.structureCount) break;
                MessageTable.structureDescriptions[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= ListStore.structureCount) break;
                SlotTable.structurePrimaryActions[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= ListStore.structureCount) break;
                ListStore.structureSecondaryActions[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= ListStore.structureCount) break;
                ByteReader.structureHeights[index0] = Model3D.readShort((byte) 67);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= ListStore.structureCount) break;
                entryFlags[index0] = SampleMixer.readClampedValue((byte) -41);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= ListStore.structureCount) break;
                ErrorReporter.structureBackColors[index0] = SampleMixer.readClampedValue((byte) -41);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= ListStore.structureCount) break;
                KeyMixer.structureBlocking[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= ListStore.structureCount) break;
                OffsetTable.structureVisibility[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            // Surfaces hold two byte fields each, both read with key + 16591.
            CountTable.surfaceCount = Model3D.readShort((byte) 112);
            AttributeTable.surfaceLevels = new int[CountTable.surfaceCount];
            FlagTable.surfaceModes = new int[CountTable.surfaceCount];
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CountTable.surfaceCount) break;
                AttributeTable.surfaceLevels[index0] = ByteReader.readByte(key + 16591);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CountTable.surfaceCount) break;
                FlagTable.surfaceModes[index0] = ByteReader.readByte(key + 16591);
                index0++;
            }
            
            // Tiles carry a colour through readClampedValue and two byte-sized fields.
            FontStore.tileCount = Model3D.readShort((byte) 95);
            MessageTable.tileColors = new int[FontStore.tileCount];
            StatTable.tileTypes = new int[FontStore.tileCount];
            LabelTable.tileModes = new int[FontStore.tileCount];
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= FontStore.tileCount) break;
                MessageTable.tileColors[index0] = SampleMixer.readClampedValue((byte) -41);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= FontStore.tileCount) break;
                StatTable.tileTypes[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= FontStore.tileCount) break;
                LabelTable.tileModes[index0] = ByteReader.readByte(2407);
                index0++;
            }
  
            // A single short stands between the tile section and the ability count; it is stored,
            // not used as a count.
            ByteReader.miscValue = Model3D.readShort((byte) 47);
            StatTable.abilityCount = Model3D.readShort((byte) 52);
            Model3D.abilityNames = new String[StatTable.abilityCount];
            ActionTable.abilityDescriptions = new String[StatTable.abilityCount];
            EffectTable.abilityCosts = new int[StatTable.abilityCount];
            MenuBox.abilityLevels = new int[StatTable.abilityCount];
            // The requirement tables are jagged: only the outer arrays are made here, and each row
            // is sized by its own count below.
            LinkTable.abilityRequirementIds = new int[StatTable.abilityCount][];
            IntReader.abilityRequirementAmounts = new int[StatTable.abilityCount][];
            entryOffsets = new int[StatTable.abilityCount];
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= StatTable.abilityCount) break;
                Model3D.abilityNames[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= StatTable.abilityCount) break;
                ActionTable.abilityDescriptions[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= StatTable.abilityCount) break;
                MenuBox.abilityLevels[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= StatTable.abilityCount) break;
                EffectTable.abilityCosts[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= StatTable.abilityCount) break;
                entryOffsets[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= StatTable.abilityCount) break;
                // Each ability's id list starts with a byte count followed by that many shorts; an
                // ability with count 3 consumes one byte and three shorts.
                int count = ByteReader.readByte(2407);
                LinkTable.abilityRequirementIds[index0] = new int[count];
                int k = 0;
                while (true) {
                    if ((flowState == 0 || k != 0) && k >= count) break;
                    LinkTable.abilityRequirementIds[index0][k] = Model3D.readShort((byte) 106);
                    k++;
                }
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= StatTable.abilityCount) break;
                // Amounts carry their own count byte per ability, read separately from the id
                // count above, and each amount is a byte rather than a short.
                int count = ByteReader.readByte(2407);
                IntReader.abilityRequirementAmounts[index0] = new int[count];
                int k = 0;
                while (true) {
                    if ((flowState == 0 || k != 0) && k >= count) break;
                    IntReader.abilityRequirementAmounts[index0][k] = ByteReader.readByte(2407);
                    k++;
                }
                index0++;
            }
            
            // Bonuses are the last section: a count, then names, descriptions, levels and costs.
            CountTable.bonusCount = Model3D.readShort((byte) 115);
            GlyphTable.bonusDescriptions = new String[CountTable.bonusCount];
            LevelTable.bonusCosts = new int[CountTable.bonusCount];
            LabelTable.bonusNames = new String[CountTable.bonusCount];
            RequirementTable.bonusLevels = new int[CountTable.bonusCount];
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CountTable.bonusCount) break;
                LabelTable.bonusNames[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CountTable.bonusCount) break;
                GlyphTable.bonusDescriptions[index0] = Renderable.readStringFromStaticBuffer(-21840);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CountTable.bonusCount) break;
                RequirementTable.bonusLevels[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            index0 = 0;
            while (true) {
                if ((flowState == 0 || index0 != 0) && index0 >= CountTable.bonusCount) break;
                LevelTable.bonusCosts[index0] = ByteReader.readByte(2407);
                index0++;
            }
            
            // Free resources
            client.stringData = null;
            // The two unpacked buffers are released only when every section has been read; an
            // exception skips this and leaves them set.
            ConfigStore.integerData = null;
        } catch (RuntimeException e) {
            // Array and object arguments appear as {...} or null in the context string, while the
            // boolean and int arguments are written out in full.
            throw ErrorReporter.wrap(e, "ra.A(" + members + ',' + key + ',' + (sceneData != null ? "{...}" : "null") + ')');
        }
        // Reached only on normal completion, because the catch always rethrows; the incremented
        // local is written back to client.flowState.
        if (Profiler.flowStep != 0) {
            flowState++;
            client.flowState = flowState;
        }
    }

    /**
     * Parses fontName into a size and style, renders 95 glyphs through GlyphRenderer, and copies
     * the resulting pixels into FontStore.fontData[fontIndex]. Returns false as soon as any glyph
     * fails to render, otherwise true after any recursive loads for bold or f-prefixed names.
     */
    static final boolean loadFont(byte guard, String fontName, int fontIndex, Profiler component) {
        int flowState = client.flowState;
        try {
            loadCount++;
            // An int used as a flag: set to 1 by a leading f and tested against 0 near the end.
            int hasFPrefix = 0;
            // Lower-casing first lets every prefix and suffix test below match regardless of the
            // input's case.
            fontName = fontName.toLowerCase();
            boolean hasDPrefix = false;
            // substring(9) drops exactly the nine letters of helvetica; a further leading h is
            // still stripped by the next test.
            if (fontName.startsWith("helvetica")) {
                fontName = fontName.substring(9);
            }
            if (fontName.startsWith("h")) {
                fontName = fontName.substring(1);
            }
            // Prefixes are checked in the fixed order helvetica, h, f, d, so a name such as hfd12
            // is reduced to 12 with both the f and d flags set.
            if (fontName.startsWith("f")) {
                fontName = fontName.substring(1);
                hasFPrefix = 1;
            }
            if (fontName.startsWith("d")) {
                fontName = fontName.substring(1);
                hasDPrefix = true;
            }
            // The .jf extension is removed before the b and p suffix tests, so h12b.jf still
            // yields a bold size of 12.
            if (fontName.endsWith(".jf")) {
                fontName = fontName.substring(0, -3 + fontName.length());
            }
            int style = 0;
            // Style 1 is Font.BOLD in AWT; any other name keeps style 0, which is Font.PLAIN.
            if (fontName.endsWith("b")) {
                style = 1;
                fontName = fontName.substring(0, -1 + fontName.length());
            }
            // The b test runs before the p test, so 12pb parses as bold 12, while 12bp leaves 12b
            // for parseInt.
            if (fontName.endsWith("p")) {
                fontName = fontName.substring(0, -1 + fontName.length());
            }
            // Anything left that is not a plain integer makes parseInt throw
            // NumberFormatException, a RuntimeException that the catch wraps; for example h11p
            // becomes 11p, then 11, giving size 11.
            int size = Integer.parseInt(fontName);
            // The family is always Helvetica; the name only selects size, style and the f and d
            // flags.
            Font font = new Font("Helvetica", style, size);
            // Metrics come from the passed component, so a null component fails here with a
            // RuntimeException that the catch wraps.
            FontMetrics fontMetrics = component.getFontMetrics(font);
            String characters = GlyphRenderer.characters;
            // Reset to 855 before rendering, and the array below is sized from whatever value it
            // holds after the glyph loop.
            GlyphTable.glyphDataSize = 855;
            int charIndex = 0;
            while (true) {
                if ((flowState == 0 || charIndex != 0) && charIndex >= 95) break;
                // A false result from any glyph abandons the load before FontStore.fontData is
                // touched, leaving any earlier array for this index in place.
                if (!GlyphRenderer.renderGlyph(characters.charAt(charIndex), hasDPrefix, 66, charIndex, fontMetrics, component, font, fontIndex)) {
                    return false;
                }
                charIndex++;
            }
            // A new array replaces any earlier one for this index, so when a recursive call below
            // runs, its copy becomes the one that remains.
            FontStore.fontData[fontIndex] = new byte[GlyphTable.glyphDataSize];
            if (guard > -37) {
                loadFont((byte) 70, null, 70, null);
            }
            int offset = 0;
            while (true) {
                if ((flowState == 0 || offset != 0) && offset >= GlyphTable.glyphDataSize) break;
                // Copies glyphDataSize bytes from the start of GlyphBuffer.glyphPixels into the
                // new array.
                FontStore.fontData[fontIndex][offset] = GlyphBuffer.glyphPixels[offset];
                offset++;
            }
            // For 14b with the flag set: the flag is cleared and f14p is loaded into the same
            // index; that call strips f and p, runs with style 0, sees the flag now false and
            // loads d14p with hasDPrefix true, whose pixels end up in fontData.
            if (style == 1 && ErrorReporter.fontFlags[fontIndex]) {
                ErrorReporter.fontFlags[fontIndex] = false;
                if (!loadFont((byte) -96, "f" + size + "p", fontIndex, component)) {
                    return false;
                }
            }
            // Runs for f-prefixed names whenever the flag is false; the d-prefixed name it builds
            // has neither an f prefix nor a b suffix, so that recursive call triggers neither
            // branch.
            if (hasFPrefix != 0 && !ErrorReporter.fontFlags[fontIndex]) {
                ErrorReporter.fontFlags[fontIndex] = false;
                if (!loadFont((byte) -61, "d" + size + "p", fontIndex, component)) {
                    return false;
                }
            }
            // Reached only when this call and every recursive call it made rendered all their
            // glyphs.
            return true;
        } catch (RuntimeException e) {
            // Wraps any RuntimeException, including a failed parse or a null name or component,
            // with the guard, fontIndex and which object arguments were non-null.
            throw ErrorReporter.wrap(e, "ra.B(" + guard + ',' + (fontName != null ? "{...}" : "null") + ',' + fontIndex + ',' + (component != null ? "{...}" : "null") + ')');
        }
    }

	/**
	 * Allocates every table not sized at its declaration, so a new object has all arrays in place
	 * with zeroed contents.
	 */
	BlockDecoder() {
		cumulativeCounts = new int[257];
		inputPos = 0;
		codeBases = new int[6][258];
		groupUsed = new boolean[16];
		codeLengths = new byte[6][258];
		mtfSymbols = new byte[256];
		byteFrequencies = new int[256];
		inUse = new boolean[256];
		// Both 18002-byte buffers are allocated here alongside the 4096-byte blockBuffer.
		scratchBuffer = new byte[18002];
		codePermutation = new int[6][258];
		blockBuffer = new byte[4096];
		selectorBuffer = new byte[18002];
		bitOffset = 0;
	}

}
