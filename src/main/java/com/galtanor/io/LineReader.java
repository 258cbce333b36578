package com.galtanor.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits the text of a reader into lines; a line ends at LF or CR LF, which readLine leaves out.
 */
public final class LineReader {

   public LineReader(Reader reader) throws IOException {
      this.reader = reader;
      // Reading one character ahead lets hasNextLine answer without reading. Empty text gives no
      // line at all.
      this.next = reader.read();
   }

   public final boolean hasNextLine() {
      return this.next >= 0;
   }

   public final String readLine() throws IOException {
      StringBuffer line = new StringBuffer();

      while(this.next >= 0 && this.next != '\n') {
         line.append((char)this.next);
         this.next = this.reader.read();
      }

      if(this.next == '\n') {
         this.next = this.reader.read();
      }

      int length = line.length();
      // A CR is dropped only at a line's end. Text ending in LF yields no empty last line.
      if(length > 0 && line.charAt(length - 1) == '\r') {
         line.setLength(length - 1);
      }

      return line.toString();
   }

   private Reader reader;
   /** The character after the last one returned, -1 at the end. */
   private int next;
}
