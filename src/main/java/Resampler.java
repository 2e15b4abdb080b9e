/**
 * configure checks and stores the output sample rate and stereo flag that SoundPlayer reads.
 * drawBlendedSpan writes length pixels from offset, each being half the old pixel plus a texel
 * shifted right by a shade amount. Texture coordinates come from dividing the u and v numerators
 * by depth, redone at the end of every 16-pixel block and stepped linearly between, while shade
 * advances once per four pixels.
 */
final class Resampler {

   static String[] labels = new String[100];
   static int mixCalls;
   static int configureCalls;

   static final void configure(boolean stereo, int value, int guard, int sampleRate) {
      try {
         ++configureCalls;
         // A rate outside 8000..48000 throws before anything is stored, and the exception is
         // rewrapped by ErrorReporter below.
         if(sampleRate < 8000 || sampleRate > 48000) {
            throw new IllegalArgumentException();
         }

         UiHolder.audioSetting = value;
         if(guard <= 61) {
            return;
         }

         BitMath.stereo = stereo;
         WidgetManager.sampleRate = sampleRate;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("nb.B(").append(stereo).append(',').append(value).append(',')
               .append(guard).append(',').append(sampleRate).append(')').toString());
      }
   }

   // Texture-mapped span: halves the existing pixels and adds the shaded texels,
   // recomputing the perspective-correct texture coordinates every 16 pixels.
   static final void drawBlendedSpan(int u, int v, int offset, int length, int guard, int depthStep, int depth,
         int uNumerator, int[] texels, int shade, int vNumeratorStep, int vNumerator, int uNumeratorStep,
         int[] pixels, int shadeStep) {
      int flowFlag = client.flowFlag;
      try {
         ++mixCalls;
         if(length <= 0) {
            return;
         }

         int nextU = 0;
         int nextV = 0;
         if(depth != 0) {
            // Java keeps the low five bits of an int shift count, so this shifts by 6; coordinates
            // carry six fraction bits, u >> 6 gives the column and v & 4032 gives 64 times the row
            // of a 64-by-64 block.
            nextV = vNumerator / depth << -689688218;
            nextU = uNumerator / depth << -3349562;
         }

         // Shade steps once per four pixels, so its per-pixel step is scaled by 4 here.
         shadeStep <<= 2;
         // The clamp keeps u between column 0 and column 63, as 4032 >> 6 is 63.
         if(nextU < 0) {
            nextU = 0;
         } else if(nextU > 4032) {
            nextU = 4032;
         }

         // Each pass covers one block of up to 16 pixels: the previous divide gives the block
         // start and the new divide gives its end.
         for(int remaining = length; remaining > 0; remaining -= 16) {
            uNumerator += uNumeratorStep;
            u = nextU;
            v = nextV;
            depth += depthStep;
            vNumerator += vNumeratorStep;
            if(depth != 0) {
               nextU = uNumerator / depth << 1201775782;
               nextV = vNumerator / depth << 1904805478;
            }

            if(nextU >= 0) {
               if(nextU > 4032) {
                  nextU = 4032;
                  if(flowFlag != 0) {
                     nextU = 0;
                  }
               }
            } else {
               nextU = 0;
            }

            // These shift counts reduce to 4, so the step is one sixteenth of the distance across
            // the block; u 0 and nextU 1024 give a step of 64, one texel per pixel.
            int uStep = -u + nextU >> 1468568420;
            int vStep = nextV - v >> -1053988700;
            // shade >> 20 is how far each texel is shifted right, darkening it. Bits 18 and 19 of
            // shade are added to u, and after u >> 6 they add 0, 4096, 8192 or 12288 to the index,
            // picking one of four 4096-texel blocks.
            int shift0 = shade >> 1365221812;
            u += shade & 0xc0000;
            shade += shadeStep;
            unrolled: {
               // A final block shorter than 16 pixels goes through this per-pixel loop; full
               // blocks use the unrolled code below.
               if(remaining < 16) {
                  int pixel = 0;
                  boolean skipCheck = flowFlag != 0;
                  while(skipCheck || pixel < remaining) {
                     skipCheck = false;
                     // v & 4032 yields a multiple of 64 below 4096 that selects the row, and u >>
                     // 6 selects the column. The left index is taken (and offset advanced) before
                     // the right side runs, so the pixel being halved is pixels[offset - 1].
                     pixels[offset++] = BitMath.bitAnd(8355711, pixels[offset - 1] >> 867721505)
                           + (texels[BitMath.bitAnd(v, 4032) + (u >> -1270925018)] >>> shift0);
                     v += vStep;
                     u += uStep;
                     // After every fourth pixel the shade bits in u and the shift are taken from
                     // the next shade value, matching the unrolled code.
                     if((pixel & 3) == 3) {
                        u = (0xc0000 & shade) + (0xfff & u);
                        shift0 = shade >> 1960341108;
                        shade += shadeStep;
                     }

                     pixel++;
                  }

                  if(flowFlag == 0) {
                     break unrolled;
                  }
               }

               // 8355711 is 0x7F7F7F: after the shift by one, masking clears the bit each channel
               // receives from the channel above, so red, green and blue are halved separately;
               // masking with 0xFEFEFE (16711422) before the shift gives the same.
               pixels[offset++] = BitMath.bitAnd(pixels[offset - 1] >> -977525855, 8355711)
                     + (texels[BitMath.bitAnd(4032, v) - -(u >> -1764845626)] >>> shift0);
               v += vStep;
               u += uStep;
               pixels[offset++] = (texels[BitMath.bitAnd(4032, v) - -(u >> -712786522)] >>> shift0)
                     + BitMath.bitAnd(pixels[offset - 1] >> -969638975, 8355711);
               u += uStep;
               v += vStep;
               pixels[offset++] = BitMath.bitAnd(8355711, pixels[offset - 1] >> 1261069473)
                     + (texels[(u >> 2033467494) + BitMath.bitAnd(4032, v)] >>> shift0);
               v += vStep;
               u += uStep;
               pixels[offset++] = (texels[BitMath.bitAnd(v, 4032) - -(u >> -1621490394)] >>> shift0)
                     + (BitMath.bitAnd(16711422, pixels[offset - 1]) >> -1699334079);
               int advancedU1 = u + uStep;
               v += vStep;
               int shift1 = shade >> 1451204628;
               // u keeps its low 12 bits, the position within the texture, and takes the next
               // shade bits; the same happens after pixels 8 and 12.
               u = (0xfff & advancedU1) + (0xc0000 & shade);
               pixels[offset++] = (BitMath.bitAnd(pixels[offset - 1], 16711422) >> 1766964289)
                     + (texels[(u >> 586886950) + BitMath.bitAnd(v, 4032)] >>> shift1);
               shade += shadeStep;
               v += vStep;
               u += uStep;
               pixels[offset++] = BitMath.bitAnd(pixels[offset - 1] >> -1028854367, 8355711)
                     + (texels[BitMath.bitAnd(4032, v) + (u >> -359227578)] >>> shift1);
               v += vStep;
               u += uStep;
               pixels[offset++] = (BitMath.bitAnd(16711423, pixels[offset - 1]) >> -639661311)
                     + (texels[(u >> 344244678) + BitMath.bitAnd(v, 4032)] >>> shift1);
               u += uStep;
               v += vStep;
               pixels[offset++] = (BitMath.bitAnd(16711422, pixels[offset - 1]) >> 260222689)
                     + (texels[(u >> 591848454) + BitMath.bitAnd(v, 4032)] >>> shift1);
               int advancedU2 = u + uStep;
               v += vStep;
               u = (0xc0000 & shade) + (advancedU2 & 0xfff);
               int shift2 = shade >> -793010636;
               pixels[offset++] = BitMath.bitAnd(pixels[offset - 1] >> -1521307263, 8355711)
                     + (texels[(u >> -1437478170) + BitMath.bitAnd(v, 4032)] >>> shift2);
               shade += shadeStep;
               u += uStep;
               v += vStep;
               pixels[offset++] = (BitMath.bitAnd(pixels[offset - 1], 16711422) >> -997519711)
                     + (texels[BitMath.bitAnd(4032, v) - -(u >> 927606150)] >>> shift2);
               u += uStep;
               v += vStep;
               pixels[offset++] = (BitMath.bitAnd(16711422, pixels[offset - 1]) >> -1381031519)
                     + (texels[(u >> 1217518662) + BitMath.bitAnd(v, 4032)] >>> shift2);
               v += vStep;
               u += uStep;
               pixels[offset++] = (texels[BitMath.bitAnd(v, 4032) - -(u >> -153160922)] >>> shift2)
                     - -BitMath.bitAnd(pixels[offset - 1] >> 1016679169, 8355711);
               v += vStep;
               int advancedU3 = u + uStep;
               int shift3 = shade >> -515300332;
               u = (advancedU3 & 0xfff) - -(shade & 0xc0000);
               pixels[offset++] = (texels[BitMath.bitAnd(v, 4032) + (u >> -1760941914)] >>> shift3)
                     + BitMath.bitAnd(8355711, pixels[offset - 1] >> 1827915969);
               shade += shadeStep;
               v += vStep;
               u += uStep;
               pixels[offset++] = (texels[BitMath.bitAnd(v, 4032) - -(u >> 1925706662)] >>> shift3)
                     - -(BitMath.bitAnd(pixels[offset - 1], 16711422) >> 561048193);
               u += uStep;
               v += vStep;
               pixels[offset++] = (texels[BitMath.bitAnd(v, 4032) - -(u >> -119066618)] >>> shift3)
                     + (BitMath.bitAnd(pixels[offset - 1], 16711423) >> -347057663);
               u += uStep;
               v += vStep;
               pixels[offset++] = (texels[(u >> 978561510) + BitMath.bitAnd(4032, v)] >>> shift3)
                     - -(BitMath.bitAnd(16711422, pixels[offset - 1]) >> 716937345);
            }
         }

         if(guard < 99) {
            drawBlendedSpan(-78, -36, -87, -32, 24, -36, -3, -95, null, -112, -33, -43, 33, null, -54);
         }
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("nb.A(").append(u).append(',').append(v).append(',')
               .append(offset).append(',').append(length).append(',').append(guard).append(',').append(depthStep)
               .append(',').append(depth).append(',').append(uNumerator).append(',')
               .append(texels != null ? "{...}" : "null").append(',').append(shade).append(',')
               .append(vNumeratorStep).append(',').append(vNumerator).append(',').append(uNumeratorStep).append(',')
               .append(pixels != null ? "{...}" : "null").append(',').append(shadeStep).append(')').toString());
      }
   }
}
