/**
 * Reads bit fields, most significant bit first, from the inherited data byte array, using a
 * private bit cursor that seekBytes and updateByteOffset convert to and from the inherited byte
 * position. unpackEntry looks up an archive whose header is a two-byte entry count followed by
 * ten-byte records, with entry bodies stored back to back after them. Each method rethrows runtime
 * exceptions through ErrorReporter.wrap, tagged with its arguments.
 */
final class BitStream extends Renderable {

   static int archiveCount = 0;
   static int writeCount = 0;

   BitStream(int size) {
      super(size);
   }

   /**
    * Any check above -23 returns 79; only lower checks return the bit cursor.
    */
   final int getBitPosition(int check) {
      try {
         pendingCount++;
         if(check > -23) {
            return 79;
         }

         return this.bitPosition;
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "c.F(" + check + ')');
      }
   }

   static int xorValues(int left, int right) {
      try {
         return left ^ right;
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "c.B(" + left + ',' + right + ')');
      }
   }

   final void seekBytes(int factor) {
      try {
         writeCount++;
         // With factor 8 the byte position becomes a bit cursor, e.g. position 3 gives bit 24.
         this.bitPosition = factor * position;
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "c.C(" + factor + ')');
      }
   }

   private static char[] charTable;
   static int readCount = 0;
   static int pendingCount = 0;

   static int alignCount = 0;

   final void updateByteOffset(int check) {
      try {
         if(check >= 60) {
            alignCount++;
            // Rounds up so a partly read byte counts as used: bit 13 gives (13 + 7) / 8 = 2.
            position = (this.bitPosition + 7) / 8;
         }
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "c.E(" + check + ')');
      }
   }

   final int readBits(int bitCount, boolean guard) {
      try {
         readCount++;
         // A shift count uses only its low five bits, so this is bitPosition >> 3, the byte
         // holding the cursor.
         int byteOffset = this.bitPosition >> 1783533603;
         int bitsAvail = 8 - (7 & this.bitPosition);
         // The position moves forward even when guard is false, and then the method returns 120
         // without reading.
         this.bitPosition += bitCount;
         if(guard) {
            int result = 0;

            // ~a < ~b means a > b: while more bits are needed than the current byte has left, the
            // rest of that byte fills the high end of the result.
            for (; ~bitCount < ~bitsAvail; bitsAvail = 8) {
               result += (bitMasks[bitsAvail] & data[byteOffset++]) << bitCount - bitsAvail;
               bitCount -= bitsAvail;
            }

            // Equal counts take the remaining bits whole, otherwise their top bitCount. Trace for
            // cursor 13 and 5 bits: the loop adds (data[1] & 7) << 2, then (data[2] >> 6) & 3 is
            // added.
            if(~bitCount == ~bitsAvail) {
               result += data[byteOffset] & bitMasks[bitsAvail];
            } else {
               result += data[byteOffset] >> bitsAvail - bitCount & bitMasks[bitCount];
            }

            return result;
         }
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "c.D(" + bitCount + ',' + guard + ')');
      }

      return 120;
   }

   // Looks up an archive entry by its name hash and unpacks it.
   static final byte[] unpackEntry(int extraBytes, int guard, byte[] data, byte[] out, String key) {
      try {
         archiveCount++;
         // Entry count from the first two bytes, high byte first.
         int count = (data[0] & 255) * 256 + (data[1] & 255);
         int hash = 0;
         key = key.toUpperCase();

         if(guard <= 10) {
            unpackEntry(-91, -93, null, null, null);
         }

         for (int i = 0; i < key.length(); i++) {
            // Hash wraps on overflow; "AB" gives (65 - 32) * 61 + (66 - 32) = 2047.
            hash = hash * 61 + key.charAt(i) - 32;
         }

         int entryPointer = 2 + 10 * count;

         for (int i = 0; count > i; ++i) {
            // Record i spans bytes 10i + 2 to 10i + 11: a four-byte hash, then three-byte unpacked
            // and packed lengths, high byte first.
            int stored = (data[i * 10 + 3] & 255) * 65536 + (data[i * 10 + 2] & 255) * 16777216 + (data[4 + i * 10] & 255) * 256 + (data[i * 10 + 5]  & 255);
            int unpackedLength = (data[6 + 10 * i] & 255) * 65536 + (data[10 * i + 7] & 255) * 256 + (data[i * 10 + 8] & 255);
            int packedLength = (data[11 + i * 10] & 255) + (data[9 + i * 10] & 255) * 65536 + (data[10 + i * 10] & 255) * 256;

            // ~a == ~b is a == b; the first matching record wins.
            if(~stored == ~hash) {
               if(out == null) {
                  // A new buffer gets extraBytes bytes past the unpacked length.
                  out = new byte[extraBytes - -unpackedLength];
               }

               // Equal lengths mark a body stored as is; otherwise Decompressor.unpack expands it.
               if(~unpackedLength == ~packedLength) {
                  for (int readPointer = 0; ~unpackedLength <  ~readPointer; ++readPointer) {
                     out[readPointer] = data[entryPointer + readPointer];
                  }
               } else {
                  Decompressor.unpack(out, unpackedLength, data, packedLength, entryPointer);
               }

               return out;
            }

            // Skipping by packed length keeps entryPointer on the next body, so bodies follow
            // record order.
            entryPointer += packedLength;
         }

         return null;
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "c.A(" + extraBytes + ',' + guard + ',' + (data != null?"{...}":"null") + ',' + (out != null?"{...}":"null") + ',' + (key != null?"{...}":"null") + ')');
      }
   }

   static int blockSize = 176;

   static String[] namesList;
   static String[] names;

   static {
      // Identity map of all 256 char codes.
      charTable = new char[256];

      int i;
      for (i = 0; i < 256; ++i) {
         charTable[i] = (char) i;
      }

      charTable[43] = 43;
      charTable[34] = 34;
      charTable[124] = 124;
      charTable[42] = 42;
      charTable[45] = 45;
      charTable[47] = 47;
      charTable[61] = 61;
      charTable[59] = 59;
      charTable[33] = 33;
      charTable[92] = 92;
      charTable[44] = 44;
      charTable[46] = 46;
      names = new String[200];
   }

   static int[] bitMasks = new int[33];

   static {
      for (int n = 0; n < 32; n++) {
         bitMasks[n] = (1 << n) - 1;
      }

      // bitMasks[n] has the low n bits set, e.g. bitMasks[3] = 7; index 32 is set apart because 1
      // << 32 is 1 in Java.
      bitMasks[32] = -1;
   }

   /**
    * Bit cursor into data; readBits moves it forward by the requested count.
    */
   private int bitPosition;
}
