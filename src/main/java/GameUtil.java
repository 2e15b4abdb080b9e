final class GameUtil {

   static int writeIdBlockCount = 0;
   static int translateCount = 0;
   static int frameCount = 0;

   static int timerCount = 0;

   static final byte[] translateBytes(byte[] src, int length, int offset, int check) {
      try {
         translateCount++;
         byte[] realBytes = new byte[length];
         // Any check other than -11399 first runs an unrelated timer poll. The translation itself
         // is the same either way.
         if(check != -11399) {
            pollTimer((byte) -123, 118L);
         }

         for (int i = 0; i < length; i++) {
            realBytes[i] = ByteMaps.translation[BitMath.bitAnd(src[offset + i], 255)];
         }

         return realBytes;
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "a.C(" + (src != null?"{...}":"null") + ',' + length + ',' + offset + ',' + check + ')');
      }
   }

   static final void writeIdBlock(Renderable block, int check, int offset) {
      try {
         // Throws ArithmeticException when check is between -20 and 44, because the divisor is then
         // zero.
         int guard = 81 % ((12 - check) / 33);

         try {
            // Any failure while writing the file is swallowed, and the call counter still
            // increments.
            if(CacheState.fileStore != null) {
               CacheState.fileStore.seek(0, 0L);
               CacheState.fileStore.writeRange(block.data, offset, 24, false);
            }
         } catch (Exception ignored) {
            ;
         }

         writeIdBlockCount++;
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "a.A(" + (block != null?"{...}":"null") + ',' + check + ',' + offset + ')');
      }
   }

   static final void pollTimer(byte guard, long millis) {
      try {
         timerCount++;
         if(guard > 77) {
            // Same as millis > 0. Intervals that are multiples of 10 are slept in two parts, millis-1 then
            // 1.
            if(~millis < -1L) {
               if(millis % 10L == 0L) {
                  TimeUtil.sleep(-58, millis - 1L);
                  TimeUtil.sleep(-64, 1L);
               } else {
                  TimeUtil.sleep(-76, millis);
               }

            }
         }
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "a.B(" + guard + ',' + millis + ')');
      }
   }
}
