/**
 * Holds one item's attributes, set by initialize, alongside static counters and tables shared by
 * every instance. initialize stores its arguments in fields and bumps createdCount. On a
 * RuntimeException it rethrows through ErrorWrapper.wrap with an argument summary. bitCount is a
 * branch-free popcount whose true result comes back only for one check value.
 */
final class ShopItem {
   int itemId;
   String label = null;
   String title = null;
   String category = null;
   int size;
   int weight;
   int stock;
   int maxCount;
   int rank;
   static int createdCount = 0;
   static int totalCount = 0;
   static int activeCount = 0;
   static int slot;
   static int[] sums;
   static int[] buffer;
   static int[] cache;
   static int[] lookupTable = new int[512];
   static String[] names = new String[100];
   static String[] prompts = new String[]{"Type the number of items to buy and press enter"};
   static int invocationCount;

   final void initialize(int itemId, int stock, byte check, String label, String category, String title, String prompt, int weight, int maxCount, int size, String extra, int rank) {
      try {
         this.title = title;
         this.itemId = itemId;
         // A check of 67 or less calls bitCount with check 78, which returns 24; the result is
         // discarded, but invocationCount still rises.
         if(check <= 67) {
            bitCount(-104, 78);
         }

         this.category = category;
         this.maxCount = maxCount;
         this.weight = weight;
         this.size = size;
         this.rank = rank;
         this.label = label;
         // createdCount is static, so it counts initialize calls on all instances, including
         // repeated calls on one object.
         ++createdCount;
         this.stock = stock;
      } catch (RuntimeException ex) {
         // Non-null strings appear as "{...}", keeping their contents out of the message.
         throw ErrorWrapper.wrap(ex, "wa.B(" + itemId + ',' + stock + ',' + check + ',' + (label != null?"{...}":"null") + ',' + (category != null?"{...}":"null") + ',' + (title != null?"{...}":"null") + ',' + (prompt != null?"{...}":"null") + ',' + weight + ',' + maxCount + ',' + size + ',' + (extra != null?"{...}":"null") + ',' + rank + ')');
      }
   }

   // Counts the set bits of value; returns 24 unless check is 11189.
   static final int bitCount(int value, int check) {
      try {
         ++invocationCount;
         // Sums bits in 2-bit lanes, then in 4-bit lanes, so each nibble holds its own bit count.
         int count = (((value & 1431655765) + (value >>> 1 & 1431655765) & -858993460) >>> 2) + ((value & 1431655765) + (value >>> 1 & 1431655765) & 858993459);
         count += count >>> 4;
         count &= 252645135;
         if(check != 11189) {
            return 24;
         } else {
            // Folds the byte counts into the low byte; for example, value 255 yields 8.
            count += count >>> 8;
            count += count >>> 16;
            return count & 255;
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, "wa.A(" + value + ',' + check + ')');
      }
   }
}
