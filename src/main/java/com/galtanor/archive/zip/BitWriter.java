/*
 * Accumulates output in a PagedBuffer of 4096-byte pages, where position p lives in page p >> 12
 * at offset p & 4095. Whole bytes and shorts go straight to outPos. writeBits packs values least
 * significant bit first into a 32-bit accumulator and spills 16 bits at a time, and flushBits
 * writes out the last partial bytes. readBytes hands out stored bytes from inPos and rewinds both
 * positions to zero once a read takes everything left.
 */
package com.galtanor.archive.zip;

import com.galtanor.archive.PagedBuffer;

public class BitWriter {

   private PagedBuffer buffer;
   int inPos;
   int outPos;
   private int bitBuf;
   int bitCount;

   public BitWriter() {
      this(4096);
   }

   public BitWriter(int capacity) {
      this.buffer = new PagedBuffer(capacity);
   }

   public final void writeShortLE(int value) {
      this.buffer.pages[this.outPos >> 12][this.outPos++ & 4095] = (byte)value;
      this.buffer.pages[this.outPos >> 12][this.outPos++ & 4095] = (byte)(value >> 8);
   }

   public final void copyFrom(PagedBuffer source, int sourcePos, int length) {
      PagedBuffer target = this.buffer;
      int targetPos = this.outPos;
      int remaining = length;

      int chunk;
      while(remaining > 0) {
         // Each chunk stops at whichever page end, source or target, comes first: from sourcePos
         // 4090, 20 bytes are copied as 6 and then 14.
         chunk = Math.min(remaining, Math.min(4096 - (sourcePos & 4095), 4096 - (targetPos & 4095)));
         System.arraycopy(source.pages[sourcePos >> 12], sourcePos & 4095, target.pages[targetPos >> 12], targetPos & 4095, chunk);
         sourcePos += chunk;
         targetPos += chunk;
         remaining -= chunk;
      }

      this.outPos += length;
   }

   public final void flushBits() {
      if(this.bitCount > 0) {
         this.buffer.pages[this.outPos >> 12][this.outPos++ & 4095] = (byte)this.bitBuf;
         if(this.bitCount > 8) {
            this.buffer.pages[this.outPos >> 12][this.outPos++ & 4095] = (byte)(this.bitBuf >>> 8);
         }
      }

      this.bitBuf = 0;
      this.bitCount = 0;
   }

   /**
    * value must have no bits set at or above count, because it is ORed in. Example: with 13 bits
    * pending, writeBits(5, 3) fills bits 13 to 15 and reaches 16, so two bytes are written and the
    * accumulator shifts down to empty.
    */
   public final void writeBits(int value, int count) {
      this.bitBuf |= value << this.bitCount;
      this.bitCount += count;
      if(this.bitCount >= 16) {
         this.buffer.pages[this.outPos >> 12][this.outPos++ & 4095] = (byte)this.bitBuf;
         this.buffer.pages[this.outPos >> 12][this.outPos++ & 4095] = (byte)(this.bitBuf >>> 8);
         this.bitBuf >>>= 16;
         this.bitCount -= 16;
      }

   }

   public final void writeShortBE(int value) {
      this.buffer.pages[this.outPos >> 12][this.outPos++ & 4095] = (byte)(value >> 8);
      this.buffer.pages[this.outPos >> 12][this.outPos++ & 4095] = (byte)value;
   }

   public final boolean isEmpty() {
      return this.outPos == 0;
   }

   public final int readBytes(byte[] dest, int offset, int length) {
      if(this.bitCount >= 8) {
         this.buffer.pages[this.outPos >> 12][this.outPos++ & 4095] = (byte)this.bitBuf;
         this.bitBuf >>>= 8;
         this.bitCount -= 8;
      }

      // Example: with inPos 4 and outPos 10, a request for 8 returns 6 bytes and resets both
      // positions to 0.
      if(length > this.outPos - this.inPos) {
         length = this.outPos - this.inPos;
         this.buffer.read(this.inPos, dest, offset, length);
         this.inPos = this.outPos = 0;
      } else {
         this.buffer.read(this.inPos, dest, offset, length);
         this.inPos += length;
      }

      return length;
   }
}
