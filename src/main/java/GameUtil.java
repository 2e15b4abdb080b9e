final class GameUtil {

   static int drawCount = 0;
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

   static final void drawSprite(Renderable sprite, int x, int y) {
      try {
         // Throws ArithmeticException when x is between -20 and 44, because the divisor is then
         // zero.
         int guard = 81 % ((12 - x) / 33);

         try {
            // Any failure while writing the file is swallowed, and the draw counter still
            // increments.
            if(CacheState.fileStore != null) {
               CacheState.fileStore.seek(0, 0L);
               CacheState.fileStore.writeRange(sprite.data, y, 24, false);
            }
         } catch (Exception ignored) {
            ;
         }

         drawCount++;
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "a.A(" + (sprite != null?"{...}":"null") + ',' + x + ',' + y + ')');
      }
   }

   static final void pollTimer(byte tick, long l) {
      try {
         timerCount++;
         if(tick > 77) {
            // Same as l > 0. Intervals that are multiples of 10 are slept in two parts, l-1 then
            // 1.
            if(~l < -1L) {
               if(l % 10L == 0L) {
                  TimeUtil.sleep(-58, l - 1L);
                  TimeUtil.sleep(-64, 1L);
               } else {
                  TimeUtil.sleep(-76, l);
               }

            }
         }
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "a.B(" + tick + ',' + l + ')');
      }
   }
}
