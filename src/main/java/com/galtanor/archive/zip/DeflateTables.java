package com.galtanor.archive.zip;

import unnamed.Static;

/**
 * Static tables of ten entries each, one per compression level: the match search limits and the
 * compress function (1 fast, 2 lazy); index 0 holds 0 in every table.
 */
public class DeflateTables {

   static int maxChunk;
   static int[] goodLength;
   static int[] maxLazy;
   static int[] niceLength;
   static int[] maxChain;
   static int[] compressFunction;

   static {
      Static.regClass(5);
      cinitclone();
   }

   DeflateTables() { }

   // (Re)initializes the static tables.
   public static void cinitclone() {
      // Evaluates to 65531.
      maxChunk = Math.min(65535, 65531);
      goodLength = new int[]{0, 4, 4, 4, 4, 8, 8, 8, 32, 32};
      maxLazy = new int[]{0, 4, 5, 6, 4, 16, 16, 32, 128, 258};
      niceLength = new int[]{0, 8, 16, 32, 16, 32, 128, 128, 258, 258};
      maxChain = new int[]{0, 4, 8, 32, 16, 32, 128, 256, 1024, 4096};
      compressFunction = new int[]{0, 1, 1, 1, 1, 2, 2, 2, 2, 2};
   }

   // Releases the static tables.
   public static void clears() {
      // After this, reading any table throws NullPointerException until cinitclone runs again.
      maxChunk = 0;
      goodLength = null;
      maxLazy = null;
      niceLength = null;
      maxChain = null;
      compressFunction = null;
   }
}
