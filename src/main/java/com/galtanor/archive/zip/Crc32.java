/*
 * Computes the standard CRC-32 over byte ranges and carries the running value across update calls
 * until reset. The 256-entry table is static: it is built when the class loads, dropped by clears
 * and rebuilt by cinitclone.
 */
package com.galtanor.archive.zip;

import unnamed.Static;

public final class Crc32 {

   private int crc = 0;
   private static int[] crcTable;

   static {
      Static.regClass(4);
      cinitclone();
   }

   public final long getValue() {
      return this.crc & 0xFFFFFFFFL;
   }

   public final void reset() {
      this.crc = 0;
   }

   public final void update(byte[] data, int offset, int length) {
      // Inverting on entry and on exit makes a stored 0 act as an all-ones register, so an update
      // with length 0 leaves crc unchanged.
      int c = ~this.crc;

      while(--length >= 0) {
         c = crcTable[(c ^ data[offset++]) & 255] ^ c >>> 8;
      }

      this.crc = ~c;
   }

   // Builds the lookup table for the reflected polynomial 0xEDB88320.
   public static void cinitclone() {
      int[] table = new int[256];

      for(int n = 0; n < 256; ++n) {
         int c = n;
         int k = 8;

         while(true) {
            --k;
            if(k < 0) {
               table[n] = c;
               break;
            }

            if((c & 1) != 0) {
               c = 0xEDB88320 ^ c >>> 1;
            } else {
               c >>>= 1;
            }
         }
      }

      crcTable = table;
   }

   public static void clears() {
      crcTable = null;
   }
}
