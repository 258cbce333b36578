package com.galtanor.archive.zip;

import unnamed.Static;

/**
 * Static tables of ten entries each; index 0 holds 0 in every table.
 */
public class DeflateTables {

   static int maxChunk;
   static int[] extraBits;
   static int[] lengthBase;
   static int[] lengthLimit;
   static int[] distBase;
   static int[] distExtra;

   static {
      Static.regClass(5);
      cinitclone();
   }

   DeflateTables() { }

   // (Re)initializes the static tables.
   public static void cinitclone() {
      // Evaluates to 65531.
      maxChunk = Math.min(65535, 65531);
      extraBits = new int[]{0, 4, 4, 4, 4, 8, 8, 8, 32, 32};
      lengthBase = new int[]{0, 4, 5, 6, 4, 16, 16, 32, 128, 258};
      lengthLimit = new int[]{0, 8, 16, 32, 16, 32, 128, 128, 258, 258};
      distBase = new int[]{0, 4, 8, 32, 16, 32, 128, 256, 1024, 4096};
      distExtra = new int[]{0, 1, 1, 1, 1, 2, 2, 2, 2, 2};
   }

   // Releases the static tables.
   public static void clears() {
      // After this, reading any table throws NullPointerException until cinitclone runs again.
      maxChunk = 0;
      extraBits = null;
      lengthBase = null;
      lengthLimit = null;
      distBase = null;
      distExtra = null;
   }
}
