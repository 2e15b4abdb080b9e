/**
 * Zeroes an int range and copies a byte range, each with a loop unrolled by eight followed by a
 * loop for the leftover elements; copyBytes also handles a move inside one array where the target
 * overlaps the source at a higher index.
 */
final class ArrayOps {

   static final void fillZero(int[] array, int offset, int length) {
      // end sits 7 before the limit, so a group of eight starts only when all eight fit; for
      // offset 0 and length 20 the unrolled loop writes 0..15 and the tail loop writes 16..19.
      int end = offset + length - 7;

      while(offset < end) {
         array[offset++] = 0;
         array[offset++] = 0;
         array[offset++] = 0;
         array[offset++] = 0;
         array[offset++] = 0;
         array[offset++] = 0;
         array[offset++] = 0;
         array[offset++] = 0;
      }

      end += 7;

      while(offset < end) {
         array[offset++] = 0;
      }

   }

   static final void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
      if(src == dst && srcPos == dstPos) {
         // same array and position: nothing to copy
      } else if(src == dst && dstPos > srcPos && dstPos < srcPos + length) {
         // overlapping move towards higher indices: copy from the end backwards
         length--;
         // Both positions now point at the last element, so later bytes are written before the
         // source bytes they overlap are overwritten.
         srcPos += length;
         dstPos += length;
         // unrolledEnd is the first source index plus 7; for srcPos 0 and length 10 the unrolled
         // loop copies 9 down to 2 and the loop below copies 1 and 0.
         int unrolledEnd = srcPos - length + 7;

         while(srcPos >= unrolledEnd) {
            dst[dstPos--] = src[srcPos--];
            dst[dstPos--] = src[srcPos--];
            dst[dstPos--] = src[srcPos--];
            dst[dstPos--] = src[srcPos--];
            dst[dstPos--] = src[srcPos--];
            dst[dstPos--] = src[srcPos--];
            dst[dstPos--] = src[srcPos--];
            dst[dstPos--] = src[srcPos--];
         }

         int end;
         for(end = unrolledEnd - 7; srcPos >= end; dst[dstPos--] = src[srcPos--]) {
         }

      } else {
         // length becomes the exclusive end index; each for pass copies eight bytes, seven in the
         // body and one in the update step.
         length += srcPos;

         for(length -= 7; srcPos < length; dst[dstPos++] = src[srcPos++]) {
            dst[dstPos++] = src[srcPos++];
            dst[dstPos++] = src[srcPos++];
            dst[dstPos++] = src[srcPos++];
            dst[dstPos++] = src[srcPos++];
            dst[dstPos++] = src[srcPos++];
            dst[dstPos++] = src[srcPos++];
            dst[dstPos++] = src[srcPos++];
         }

         length += 7;

         while(srcPos < length) {
            dst[dstPos++] = src[srcPos++];
         }

      }
   }
}
