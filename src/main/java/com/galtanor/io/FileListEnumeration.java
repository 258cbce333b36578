package com.galtanor.io;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the entries whose names match the filter, where '*' matches any run of characters and
 * every other character itself; a folder's trailing '/' is not matched.
 */
public final class FileListEnumeration implements Enumeration {

   public FileListEnumeration(SiemensFileConnection owner, String[] entries, String filter) {
      this.entries = entries;
      this.filter = filter;
      // index always rests on a matching entry or past the end, so hasMoreElements needs no
      // search.
      this.findNext();
   }

   public final boolean hasMoreElements() {
      return this.index < this.entries.length;
   }

   public final Object nextElement() {
      if(this.index >= this.entries.length) {
         throw new NoSuchElementException();
      } else {
         // The entry is returned as listed, with any trailing '/' kept. The strip in findNext is
         // only for matching.
         String entry = this.entries[this.index++];
         this.findNext();
         return entry;
      }
   }

   private void findNext() {
      while(this.index < this.entries.length) {
         String name = this.entries[this.index];
         if(name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
         }

         if(matches(name, 0, this.filter, 0)) {
            return;
         }

         ++this.index;
      }
   }

   private static boolean matches(String name, int n, String filter, int f) {
      for(; f < filter.length(); ++f) {
         char c = filter.charAt(f);
         if(c == '*') {
            // '*' tries every run it can stand for, from the empty one up.
            for(int k = n; k <= name.length(); ++k) {
               if(matches(name, k, filter, f + 1)) {
                  return true;
               }
            }

            return false;
         }

         if(n >= name.length() || name.charAt(n) != c) {
            return false;
         }

         ++n;
      }

      // With no '*' left, the whole name must be used up: "*.txt" matches "a.txt" but not
      // "a.txt.bak".
      return n == name.length();
   }

   private String[] entries;
   private String filter;
   private int index;
}
