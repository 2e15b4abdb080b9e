/**
 * With check -17978, returns wall-clock milliseconds that never go backward: a clock step back is
 * added to a shared offset, under the class lock.
 */
public final class ClockSource {

   private static long lastTime = 0L;
   private static long timeOffset = 0L;

   public static final synchronized long getMonotonicTime(int check) {
      try {
         long now = System.currentTimeMillis();
         if(~now > ~lastTime) {
            timeOffset += lastTime - now;
         }

         lastTime = now;
         return check != -17978?11L:now + timeOffset;
      } catch (RuntimeException e) {
         throw e;
      }
   }

   private ClockSource() {
   }
}
