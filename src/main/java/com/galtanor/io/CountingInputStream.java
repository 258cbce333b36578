/*
 * Wraps an input stream and passes each call through to it, keeping a running total in the first
 * slot of an array the caller supplies and keeps. Only bytes actually delivered or skipped are
 * counted.
 */
package com.galtanor.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adds every byte read or skipped to counter[0], so another thread can follow the progress.
 */
public final class CountingInputStream extends InputStream {

   public CountingInputStream(InputStream in, long[] counter) {
      this.in = in;
      this.counter = counter;
   }

   public final int read() throws IOException {
      int b = this.in.read();
      // A return of -1 marks the end of the stream and adds nothing.
      if(b >= 0) {
         ++this.counter[0];
      }

      return b;
   }

   public final int read(byte[] data, int offset, int length) throws IOException {
      int count = this.in.read(data, offset, length);
      // For example, reading 512 bytes when counter[0] is 1000 makes it 1512; a result of 0 or -1
      // leaves it as is.
      if(count > 0) {
         this.counter[0] += count;
      }

      return count;
   }

   public final long skip(long n) throws IOException {
      long skipped = this.in.skip(n);
      if(skipped > 0L) {
         this.counter[0] += skipped;
      }

      return skipped;
   }

   public final int available() throws IOException {
      return this.in.available();
   }

   public final void close() throws IOException {
      this.in.close();
   }

   private InputStream in;
   private long[] counter;
}
