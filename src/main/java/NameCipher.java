/**
 * Combines two static lookups with a per-instance stream of pseudo-random int keys. findEntrySize
 * hashes an upper-cased name and scans ten-byte index records for its size, and normalizeChar
 * folds a character to a plain lowercase form. For the key stream, the constructor copies seed
 * words into keyTable, scramble mixes them into keyBuffer and calls mixState to fill keyTable with
 * 256 outputs, and nextKey hands those out from the top index down, calling mixState again once
 * all are used. The private words hashState, accumulator and mixRound carry generator state
 * between refills.
 */
final class NameCipher {

   /**
    * Internal 256-word state that scramble fills and mixState rewrites in place.
    */
   private int[] keyBuffer;
   static int initCount = 0;
   private int accumulator;
   static int scrambleCount = 0;
   static int normalizeCount = 0;

   /**
    * Uses the same hash and ten-byte records as BitStream.unpackEntry and returns the three-byte
    * size at record bytes 6 to 8, or 0 when no record matches.
    */
   static final int findEntrySize(String name, int guard, byte[] data) {
      try {
         hashCount++;
         int count = ByteReader.readUnsignedShort(data, 0, 12795);
         int nameHash = 0;
         // Upper-casing runs before the guard check, so a null name throws whatever the guard.
         name = name.toUpperCase();

         // Any guard other than -7278 returns -14 before the table is searched.
         if(guard != -7278) {
            return -14;
         }

         for (int i = 0; i < name.length(); i++) {
            nameHash = nameHash * 61 + name.charAt(i) - 32;
         }

         for (int i = 0; count > i; ++i) {
            // - -x adds x; the four hash bytes are read high byte first.
            int stored = ((data[i * 10 + 3] & 255) << 16) + ((data[2 + i * 10] & 255) << 24) - -((data[4 + i * 10] & 255) << 8) + (data[5 + i * 10] & 255);
            int size = ((data[6 + i * 10] & 255) << 16) - -((data[i * 10 + 7] & 255) << 8) + (data[8 + i * 10] & 255);
            if(nameHash == stored) {
               return size;
            }
         }

         return 0;
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "ab.C(" + (name != null?"{...}":"null") + ',' + guard + ',' + (data != null?"{...}":"null") + ')');
      }
   }

   static final char normalizeChar(char ch, int check) {
      try {
         normalizeCount++;
         if(check != 111) {
            normalizeChar('\uff95', 54);
         }

         char value = ch;
         // Space, no-break space, underscore and hyphen become '_'; '[', ']' and '#' come back
         // unchanged; accented a, e, i, o, u, c-cedilla, y-diaeresis and n-tilde in either case
         // become the plain lowercase letter; sharp s becomes 'b' when client.controlFlag is 0,
         // else '_'; anything else goes through Character.toLowerCase, e.g. 'Q' gives 'q'.
         return value != ' ' && value != '\u00a0' && value != '_' && value != '-'
               ?(value != '[' && value != ']' && value != '#'
               ?(value != '\u00e0' && value != '\u00e1' && value != '\u00e2' && value != '\u00e4' && value != '\u00e3' && value != '\u00c0' && value != '\u00c1' && value != '\u00c2' && value != '\u00c4' && value != '\u00c3'
               ?(value != '\u00e8' && value != '\u00e9' && value != '\u00ea' && value != '\u00eb' && value != '\u00c8' && value != '\u00c9' && value != '\u00ca' && value != '\u00cb'
               ?(value != '\u00ec' && value != '\u00ed' && value != '\u00ee' && value != '\u00ef' && value != '\u00cc' && value != '\u00cd' && value != '\u00ce' && value != '\u00cf'
               ?(value != '\u00f2' && value != '\u00f3' && value != '\u00f4' && value != '\u00f6' && value != '\u00f5' && value != '\u00d2' && value != '\u00d3' && value != '\u00d4' && value != '\u00d6' && value != '\u00d5'
               ?(value != '\u00f9' && value != '\u00fa' && value != '\u00fb' && value != '\u00fc' && value != '\u00d9' && value != '\u00da' && value != '\u00db' && value != '\u00dc'
               ?(value != '\u00e7' && value != '\u00c7'
               ?(value != '\u00ff' && value != '\u0178'
               ?(value != '\u00f1' && value != '\u00d1'
               ?(value != '\u00df'?Character.toLowerCase(ch):(client.controlFlag == 0?'b':'_'))
               :'n'):'y'):'c'):'u'):'o'):'i'):'e'):'a'):ch):'_';
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "ab.A(" + ch + ',' + check + ')');
      }
   }

   // Generates the next 256 key words into the key table.
   private final void mixState(byte check) {
      try {
         mixCount++;
         // Each refill first adds an incremented round number to accumulator.
         this.accumulator += ++this.mixRound;
         // Throws ArithmeticException when check is between -39 and 67, because the divisor is
         // then zero. Callers pass -81 and 82, which stay outside that range.
         int guard = -88 / ((check - 14) / 54);

         for (int i = 0; i < 256; i++) {
            int stored = this.keyBuffer[i];
            // Shift counts use only their low five bits, so the four cases shift hashState 13
            // left, 6 right, 2 left and 16 right in turn.
            switch (3 & i) {
               case 0:
                  this.hashState ^= this.hashState << -553160595;
                  break;
               case 1:
                  this.hashState ^= this.hashState >>> 1571451526;
                  break;
               case 2:
                  this.hashState ^= this.hashState << 234410018;
                  break;
               case 3:
                  this.hashState ^= this.hashState >>> 1268394096;
            }

            // Adds the word half the table away, wrapping past 255 through the mask.
            this.hashState += this.keyBuffer[i + 128 & 255];
            int mixed;
            // stored >> -12986430 is stored >> 2; masked to 255 it picks another state word, and
            // the sum replaces keyBuffer[i].
            this.keyBuffer[i] = mixed = this.accumulator + this.keyBuffer[BitMath.bitAnd(255, stored >> -12986430)] + this.hashState;
            // The two shifts total 10 bits; the output goes to keyTable[i] and is also carried on
            // as the accumulator.
            this.keyTable[i] = this.accumulator = this.keyBuffer[BitMath.bitAnd(255, mixed >> 335859656 >> -822770974)] + stored;
         }

      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "ab.B(" + check + ')');
      }
   }

   final int nextKey(byte guard) {
      try {
         nextCount++;
         // Post-decrement: after scramble sets 256, the first call reads keyTable[255], and only
         // the call after index 0 refills, so 256 keys come from each table, highest index first.
         if(keyIndex-- == 0) {
            this.mixState((byte) -81);
            keyIndex = 255;
         }

         // As a side effect, any guard of -50 or more drops the shared static data cache.
         if(guard >= -50) {
            dataCache = null;
         }

         return this.keyTable[this.keyIndex];
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "ab.E(" + guard + ')');
      }
   }

   // Seeds the key buffer from the key table.
   private final void scramble(int seed) {
      try {
         scrambleCount++;
         // All eight working words start from the same constant.
         int w0 = -1640531527;
         int w1 = -1640531527;
         int w2 = -1640531527;
         int w3 = -1640531527;
         int w4 = -1640531527;
         int w5 = -1640531527;
         int w6 = -1640531527;
         int w7 = -1640531527;

         // Four rounds mix the words with no input; shift counts reduce mod 32 to 11, 2, 8, 16,
         // 10, 4, 8 and 9, and both later passes use the same counts.
         for (int round = 0; round < 4; ++round) {
            w0 ^= w1 << 1778817611;
            w3 += w0;
            w1 += w2;
            w1 ^= w2 >>> 824844002;
            w2 += w3;
            w4 += w1;
            w2 ^= w3 << 1518453640;
            w5 += w2;
            w3 += w4;
            w3 ^= w4 >>> -1251630448;
            w6 += w3;
            w4 += w5;
            w4 ^= w5 << 1479251690;
            w7 += w4;
            w5 += w6;
            w5 ^= w6 >>> 348323300;
            w0 += w5;
            w6 += w7;
            w6 ^= w7 << 1684710568;
            w1 += w6;
            w7 += w0;
            w7 ^= w0 >>> 1535417609;
            w0 += w1;
            w2 += w7;
         }

         // First pass adds each group of eight seed words from keyTable into the working words,
         // mixes, and stores the result into the same slots of keyBuffer.
         for (int pos = 0; pos < 256; pos += 8) {
            w3 += keyTable[pos + 3];
            w0 += keyTable[pos];
            w5 += keyTable[pos + 5];
            w7 += keyTable[pos + 7];
            w4 += keyTable[pos + 4];
            w6 += keyTable[pos + 6];
            w2 += keyTable[pos + 2];
            w1 += keyTable[pos + 1];
            w0 ^= w1 << 745272843;
            w3 += w0;
            w1 += w2;
            w1 ^= w2 >>> 325005858;
            w4 += w1;
            w2 += w3;
            w2 ^= w3 << -1370447416;
            w3 += w4;
            w5 += w2;
            w3 ^= w4 >>> 1819123216;
            w6 += w3;
            w4 += w5;
            w4 ^= w5 << 1259383178;
            w5 += w6;
            w7 += w4;
            w5 ^= w6 >>> 1111921476;
            w6 += w7;
            w0 += w5;
            w6 ^= w7 << -1236962136;
            w7 += w0;
            w1 += w6;
            w7 ^= w0 >>> 212339881;
            w0 += w1;
            w2 += w7;
            keyBuffer[pos] = w0;
            keyBuffer[pos + 1] = w1;
            keyBuffer[pos + 2] = w2;
            keyBuffer[pos + 3] = w3;
            keyBuffer[pos + 4] = w4;
            keyBuffer[pos + 5] = w5;
            keyBuffer[pos + 6] = w6;
            keyBuffer[pos + 7] = w7;
         }

         // Throws ArithmeticException when (seed - 1) / 63 is 0, that is for seed -61 to 63; the
         // constructor passes 101.
         int guard = -43 / ((seed - 1) / 63);

         // Second pass folds keyBuffer into itself, so even its first group is mixed with values
         // derived from every seed word.
         for (int pos = 0; pos < 256; pos += 8) {
            w3 += keyBuffer[pos + 3];
            w4 += keyBuffer[pos + 4];
            w5 += keyBuffer[pos + 5];
            w2 += keyBuffer[pos + 2];
            w0 += keyBuffer[pos];
            w6 += keyBuffer[pos + 6];
            w7 += keyBuffer[pos + 7];
            w1 += keyBuffer[pos + 1];
            w0 ^= w1 << 900949515;
            w3 += w0;
            w1 += w2;
            w1 ^= w2 >>> 1034179458;
            w4 += w1;
            w2 += w3;
            w2 ^= w3 << -986535544;
            w3 += w4;
            w5 += w2;
            w3 ^= w4 >>> 40936240;
            w6 += w3;
            w4 += w5;
            w4 ^= w5 << -1931651030;
            w7 += w4;
            w5 += w6;
            w5 ^= w6 >>> 768729124;
            w0 += w5;
            w6 += w7;
            w6 ^= w7 << 1521242152;
            w1 += w6;
            w7 += w0;
            w7 ^= w0 >>> -1430628791;
            w2 += w7;
            w0 += w1;
            keyBuffer[pos] = w0;
            keyBuffer[pos + 1] = w1;
            keyBuffer[pos + 2] = w2;
            keyBuffer[pos + 3] = w3;
            keyBuffer[pos + 4] = w4;
            keyBuffer[pos + 5] = w5;
            keyBuffer[pos + 6] = w6;
            keyBuffer[pos + 7] = w7;
         }

         // Fills keyTable with the first 256 outputs; keyIndex 256 makes nextKey start at index
         // 255.
         this.mixState((byte) 82);
         keyIndex = 256;
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "ab.D(" + seed + ')');
      }
   }

   NameCipher(int[] seedKeys) {
      try {
         this.keyBuffer = new int[256];
         this.keyTable = new int[256];

         // Seeds fill keyTable from index 0 and the rest stay 0; more than 256 seeds throw
         // ArrayIndexOutOfBoundsException, wrapped by ErrorReporter.
         for (int i = 0; i < seedKeys.length; i++) {
            this.keyTable[i] = seedKeys[i];
         }

         this.scramble(101);
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "ab.<init>(" + (seedKeys != null?"{...}":"null") + ')');
      }
   }

   static String[] messages = new String[]{"Enter number of items to remove and press enter"};

   static byte[][] dataCache = new byte[12][];

   static byte[][] entryCache = new byte[50][];

   /**
    * Position in keyTable of the key last returned.
    */
   private int keyIndex;

   /**
    * Starts at 0 and persists across mixState calls, like accumulator and mixRound.
    */
   private int hashState;

   static int mixCount = 0;

   private int mixRound;

   private int[] keyTable;
   static int nextCount = 0;
   static int hashCount = 0;
}
