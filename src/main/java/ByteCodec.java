/**
 * Holds byte helpers: a table-driven CRC-32, stacks of reusable byte buffers for three fixed
 * sizes, and a decoder that turns one byte per character into a String, along with static state
 * such as the sound thread task that SoundPlayer shares.
 */
final class ByteCodec {

   static int[] pool = new int[200];
   static int[] table;
   static BitMath pendingTask;
   static int depth = 0;
   static int[] scratch;
   static int crcCalls;
   static int acquireCalls;
   static int readStringCalls;

   // table-driven CRC-32 over data[start..end)
   static final int crc32(byte[] data, int end, int guard, int start) {
      int flowFlag = client.flowFlag;
      try {
         ++crcCalls;
         // The CRC starts as all ones and the result is complemented.
         int crc = -1;
         if(guard <= 45) {
            return 34;
         }

         int pos = start;
         boolean skipCheck = flowFlag != 0;
         while(skipCheck || pos < end) {
            skipCheck = false;
            // Java keeps the low five bits of an int shift count, so 1331503752 shifts by 8,
            // dropping the byte just folded into the table index.
            crc = crc >>> 1331503752 ^ Renderable.crcTable[0xff & (crc ^ data[pos])];
            pos++;
         }

         return ~crc;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("na.C(").append(data != null ? "{...}" : "null").append(',')
               .append(end).append(',').append(guard).append(',').append(start).append(')').toString());
      }
   }

   static final synchronized byte[] acquireBuffer(int size, boolean allocate) {
      try {
         ++acquireCalls;
         // Sizes 100, 5000 and 30000 each have their own stack; ~x < -1 means x > 0 and ~size ==
         // -5001 means size == 5000. Popping nulls the slot so the pool no longer refers to a
         // buffer it has handed out.
         if(size == 100 && ~ByteTables.smallCount < -1) {
            byte[] buffer = Utf8Codec.smallBuffers[--ByteTables.smallCount];
            Utf8Codec.smallBuffers[ByteTables.smallCount] = null;
            return buffer;
         } else if(~size == -5001 && BufferCounts.mediumCount > 0) {
            byte[] buffer = MediumBuffers.buffers[--BufferCounts.mediumCount];
            MediumBuffers.buffers[BufferCounts.mediumCount] = null;
            return buffer;
         } else if(~size == -30001 && StringConfig.largeCount > 0) {
            byte[] buffer = NameCipher.entryCache[--StringConfig.largeCount];
            NameCipher.entryCache[StringConfig.largeCount] = null;
            return buffer;
         } else {
            // Any other size, or a request that finds its stack empty, gets a new array only when
            // allocate is true and null otherwise.
            return !allocate?null:new byte[size];
         }
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("na.B(").append(size).append(',').append(allocate).append(')')
               .toString());
      }
   }

   static final String readString(byte[] data, int offset, int guard, int length) {
      int flowFlag = client.flowFlag;
      try {
         ++readStringCalls;
         // chars is sized for length bytes, but zero bytes are dropped, so count can end below
         // length and the String is shorter.
         char[] chars = new char[length];
         int count = 0;
         int index = 0;
         boolean skipCheck = flowFlag != 0;
         while(skipCheck || index < length) {
            skipCheck = false;
            // Other nonzero bytes become the char with the same code.
            int value = data[index + offset] & 255;
            if(value != 0) {
               if(value >= 128 && value < 160) {
                  // 0x80-0x9F go through the CP-1252 table
                  char mapped = SampleMixer.cp1252Chars[value - 128];
                  if(mapped == 0) {
                     mapped = '?';
                  }

                  value = mapped;
               }

               chars[count++] = (char)value;
            }

            index++;
         }

         if(guard != 255) {
            scratch = null;
         }

         return new String(chars, 0, count);
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("na.A(").append(data != null ? "{...}" : "null").append(',')
               .append(offset).append(',').append(guard).append(',').append(length).append(')').toString());
      }
   }
}
