package com.galtanor.archive.zip;

import com.galtanor.archive.BlockBuffer;
import com.galtanor.archive.PagedBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes a zip entry by entry: putNextEntry, write, and finish for the central directory. A
 * deflated entry is followed by a data descriptor with its CRC and sizes. Level 0 deflates into
 * stored blocks; levels 1 to 9 use the fixed Huffman codes, finding matches through hash chains
 * over a window of 65536 bytes (two halves of 32768; the upper half moves down when full).
 */
public final class EntryWriter extends OutputStream {

   private OutputStream out;
   private long written;
   private int method = 8;
   private int level = 6;
   private JarEntry entry;
   private long dataStart;
   private long size;
   private Vector entries = new Vector();
   private Vector offsets = new Vector();
   private boolean finished;
   private byte[] oneByte = new byte[1];
   private byte[] outBuf = new byte[4096];
   private Crc32 crc = new Crc32();
   private BitWriter pending = new BitWriter(65536);
   private PagedBuffer window = new PagedBuffer(65536);
   // heads of the hash chains at 0..32767, the chain links at 32768 + (pos & 32767)
   private BlockBuffer hash = new BlockBuffer(65536);
   // fixed Huffman codes, already bit-reversed, and their lengths
   private short[] litCode = new short[288];
   private byte[] litBits = new byte[288];
   private short[] distCode = new short[30];
   private int entryLevel;
   private int goodLength;
   private int maxLazy;
   private int niceLength;
   private int maxChain;
   private int strstart;
   private int lookahead;
   private int insH;
   private int matchStart;
   private int matchLen;
   /**
    * In lazy mode, while this is set, the byte at strstart - 1 is still owed as a literal unless a
    * match starting there is kept.
    */
   private boolean prevAvailable;

   public EntryWriter(OutputStream out) {
      this.out = out;

      // The four ranges are the fixed literal/length code: 0-143 in 8 bits, 144-255 in 9, 256-279
      // in 7, 280-287 in 8.
      for(int sym = 0; sym < 288; ++sym) {
         int code;
         int bits;
         if(sym < 144) {
            code = 48 + sym;
            bits = 8;
         } else if(sym < 256) {
            code = 400 + sym - 144;
            bits = 9;
         } else if(sym < 280) {
            code = sym - 256;
            bits = 7;
         } else {
            code = 192 + sym - 280;
            bits = 8;
         }

         // For example, literal 0 has code 48, 00110000 in 8 bits, stored reversed as 00001100 =
         // 12.
         this.litCode[sym] = (short)reverse(code, bits);
         this.litBits[sym] = (byte)bits;
      }

      for(int d = 0; d < 30; ++d) {
         this.distCode[d] = (short)reverse(d, 5);
      }

   }

   // Huffman codes go out most significant bit first, BitWriter fills from the least.
   private static int reverse(int code, int bits) {
      int r = 0;

      while(bits-- > 0) {
         // For example, reverse(6, 3) turns 110 into 011 = 3.
         r = r << 1 | code & 1;
         code >>= 1;
      }

      return r;
   }

   public final void setMethod(int method) {
      // Only deflated (8) and stored (0); a stored entry must have its size and CRC set before.
      if(method != 0 && method != 8) {
         throw new IllegalArgumentException();
      } else {
         this.method = method;
      }
   }

   public final void setLevel(int level) {
      // Takes effect from the next entry.
      if(level < 0 || level > 9) {
         throw new IllegalArgumentException();
      } else {
         this.level = level;
      }
   }

   public final void putNextEntry(JarEntry e) throws IOException {
      // Starting an entry closes the open one, writing its data descriptor first.
      if(this.entry != null) {
         this.closeEntry();
      }

      if(e.getMethod() == -1) {
         e.setMethod(this.method);
      }

      if(e.getMethod() == 0) {
         if(e.getSize() == -1L || e.getCrc() == -1L) {
            throw new IOException("Thiếu CRC và kích thước : " + e.getName());
         }

         // Stored data goes out unchanged, so its compressed size is its size.
         e.setCompressedSize(e.getSize());
      }

      // An entry without a time gets the current one.
      if(e.getDosTime() == 0) {
         e.setTime(System.currentTimeMillis() / 1000L);
      }

      // offsets and entries grow in step: the offset is added here and the entry in closeEntry.
      // finish pairs them by index.
      this.offsets.addElement(new Long(this.written));
      this.writeHeader(e, 0x04034b50, 0L);
      this.entry = e;
      this.dataStart = this.written;
      this.size = 0L;
      this.crc.reset();
      // The level is fixed per entry, so a setLevel between writes never mixes strategies in one
      // stream.
      this.entryLevel = this.level;
      this.strstart = 0;
      this.lookahead = 0;
      this.prevAvailable = false;
      // matchLen 2 means no match, since the shortest match is 3.
      this.matchLen = 2;
      if(e.getMethod() == 8 && this.level > 0) {
         this.goodLength = DeflateTables.goodLength[this.level];
         this.maxLazy = DeflateTables.maxLazy[this.level];
         this.niceLength = DeflateTables.niceLength[this.level];
         this.maxChain = DeflateTables.maxChain[this.level];
         // 0 marks an empty chain. Heads left from the previous entry would point at data that is
         // no longer in the window.
         this.hash.fillCopy(0, 65536, (short)0);
         // the first block: not the last, fixed codes
         this.pending.writeBits(2, 3);
      }

   }

   // A local header (sig 0x04034b50) or, with sig 0x02014b50, a central directory record
   // pointing at the local header at offset.
   private void writeHeader(JarEntry e, int sig, long offset) throws IOException {
      byte[] name = e.getName().getBytes("UTF-8");
      byte[] extra = e.getExtra();
      boolean central = sig == 0x02014b50;
      // flag bit 3: sizes in a data descriptor; bit 11: the name is UTF-8
      boolean deflated = e.getMethod() == 8;
      this.put(sig, 4);
      if(central) {
         this.put(20, 2);
      }

      this.put(deflated?20:10, 2);
      // 2056 sets bits 3 and 11, and 2048 sets bit 11 only. A stored entry has its CRC and sizes
      // in the local header.
      this.put(deflated?2056:2048, 2);
      this.put(e.getMethod(), 2);
      this.put(e.getDosTime(), 4);
      if(deflated && !central) {
         // CRC, compressed size and size are not known yet. They follow in the data descriptor.
         this.put(0, 12);
      } else {
         this.put((int)e.getCrc(), 4);
         this.put((int)e.getCompressedSize(), 4);
         this.put((int)e.getSize(), 4);
      }

      this.put(name.length, 2);
      this.put(extra == null?0:extra.length, 2);
      if(central) {
         // no comment, disk 0
         this.put(0, 4);
         this.put(e.internalAttr, 2);
         this.put(e.externalAttr, 4);
         this.put((int)offset, 4);
      }

      this.out.write(name);
      this.written += name.length;
      if(extra != null) {
         this.out.write(extra);
         this.written += extra.length;
      }

   }

   // n bytes of v, least significant first; n may pass 4 for zeros
   private void put(int v, int n) throws IOException {
      while(n-- > 0) {
         // OutputStream.write(int) keeps the low 8 bits, so put(0x04034b50, 4) writes 50 4b 03 04.
         this.out.write(v);
         v >>>= 8;
         ++this.written;
      }

   }

   public final void write(int b) throws IOException {
      this.oneByte[0] = (byte)b;
      this.write(this.oneByte, 0, 1);
   }

   public final void write(byte[] b, int off, int len) throws IOException {
      if(this.entry == null) {
         throw new IOException("Chưa có mục zip");
      } else {
         this.crc.update(b, off, len);
         this.size += len;
         if(this.entry.getMethod() == 0) {
            this.out.write(b, off, len);
            this.written += len;
         } else {
            while(len > 0) {
               if(this.entryLevel == 0) {
                  // stored blocks of up to maxChunk bytes, gathered at the window's start
                  if(this.strstart == DeflateTables.maxChunk) {
                     this.storedBlock(false);
                  }

                  // Level 0 gathers at the window's start and never slides; strstart counts the
                  // gathered bytes.
                  int more = Math.min(len, DeflateTables.maxChunk - this.strstart);
                  this.copyIn(b, off, more);
                  this.strstart += more;
                  off += more;
                  len -= more;
               } else {
                  // Sliding at 65274 (65536 - 262) means a full window with under 262 bytes of
                  // lookahead has always been slid first, so more below never stays 0 forever.
                  if(this.strstart >= 65274) {
                     this.slide();
                  }

                  // at most 16384 bytes a round, so the pending output of a round stays small
                  int more = Math.min(Math.min(len, 16384), 65536 - this.strstart - this.lookahead);
                  this.copyIn(b, off, more);
                  this.lookahead += more;
                  off += more;
                  len -= more;
                  // This reseeds insH from the two bytes at strstart. It gives the same value the
                  // rolling hash would.
                  if(this.lookahead >= 3) {
                     this.updateHash();
                  }

                  this.deflate(false);
                  this.drain();
               }
            }
         }

      }
   }

   private void copyIn(byte[] b, int off, int len) {
      int pos = this.strstart + this.lookahead;

      while(len > 0) {
         int chunk = Math.min(len, 4096 - (pos & 4095));
         System.arraycopy(b, off, this.window.pages[pos >> 12], pos & 4095, chunk);
         pos += chunk;
         off += chunk;
         len -= chunk;
      }

   }

   // Writes the window's first strstart bytes as one stored block.
   private void storedBlock(boolean last) throws IOException {
      this.pending.writeBits(last?1:0, 3);
      this.pending.flushBits();
      this.pending.writeShortLE(this.strstart);
      this.pending.writeShortLE(~this.strstart);
      this.pending.copyFrom(this.window, 0, this.strstart);
      this.strstart = 0;
      this.drain();
   }

   private void drain() throws IOException {
      while(!this.pending.isEmpty()) {
         int n = this.pending.readBytes(this.outBuf, 0, this.outBuf.length);
         this.out.write(this.outBuf, 0, n);
         this.written += n;
      }

   }

   // Moves the upper half of the window down; chain positions below 32768 become 0, no match.
   private void slide() {
      byte[][] pages = this.window.pages;

      // Swapping the page arrays moves 32768 bytes without copying. The old lower pages become the
      // upper half and are overwritten.
      for(int i = 0; i < 8; ++i) {
         byte[] page = pages[i];
         pages[i] = pages[i + 8];
         pages[i + 8] = page;
      }

      this.strstart -= 32768;
      // matchStart must follow the window, because the lazy path reads it as prevMatch after the
      // slide and may still emit that match.
      this.matchStart -= 32768;
      short[][] blocks = this.hash.blocks;

      // Link slots are indexed by pos & 32767, so they stay in place across a slide and only the
      // positions they hold shift. Position 32768 becomes 0 too, which always reads as no match.
      for(int i = 0; i < 65536; ++i) {
         int m = blocks[i >> 11][i & 2047] & '\uffff';
         blocks[i >> 11][i & 2047] = (short)(m >= 32768?m - 32768:0);
      }

   }

   private int windowByte(int pos) {
      return this.window.pages[pos >> 12][pos & 4095];
   }

   private void updateHash() {
      this.insH = this.windowByte(this.strstart) << 5 ^ this.windowByte(this.strstart + 1);
   }

   // Enters strstart into its hash chain; returns the position before it with the same 3 bytes'
   // hash, or 0.
   private int insertString() {
      // insH must hold the hash of the two bytes at strstart. Each further shift of 5 pushes the
      // oldest byte past the 15-bit mask, so the rolling value equals a fresh three-byte hash.
      int h = (this.insH << 5 ^ this.windowByte(this.strstart + 2)) & 32767;
      short[][] blocks = this.hash.blocks;
      short match = blocks[h >> 11][h & 2047];
      int link = 32768 + (this.strstart & 32767);
      blocks[link >> 11][link & 2047] = match;
      blocks[h >> 11][h & 2047] = (short)this.strstart;
      this.insH = h;
      return match & '\uffff';
   }

   // Walks the chain from curMatch for a match longer than matchLen; sets matchStart and matchLen.
   private boolean findLongestMatch(int curMatch) {
      byte[][] w = this.window.pages;
      int chain = this.maxChain;
      int nice = Math.min(this.niceLength, this.lookahead);
      int bestLen = Math.max(this.matchLen, 2);
      // Candidates must lie within 32506 (32768 - 262) bytes back. Position 0 also ends the walk,
      // as it marks an empty chain.
      int limit = Math.max(this.strstart - 32506, 0);
      if(bestLen >= this.goodLength) {
         chain >>= 2;
      }

      do {
         // only a candidate that agrees at bestLen can be longer
         if(w[curMatch + bestLen >> 12][curMatch + bestLen & 4095] == w[this.strstart + bestLen >> 12][this.strstart + bestLen & 4095]) {
            int len = 0;

            // strstart stays below 65274, so reading up to 258 bytes ahead stays inside the
            // window. Bytes past the lookahead can be stale, which is why matchLen is clamped to
            // lookahead below.
            while(len < 258 && w[curMatch + len >> 12][curMatch + len & 4095] == w[this.strstart + len >> 12][this.strstart + len & 4095]) {
               ++len;
            }

            if(len > bestLen) {
               this.matchStart = curMatch;
               bestLen = len;
               if(len >= nice) {
                  break;
               }
            }
         }

         int link = 32768 + (curMatch & 32767);
         curMatch = this.hash.blocks[link >> 11][link & 2047] & '\uffff';
      } while(curMatch > limit && --chain != 0);

      this.matchLen = Math.min(bestLen, this.lookahead);
      return this.matchLen >= 3;
   }

   private void literal(int b) {
      b &= 255;
      this.pending.writeBits(this.litCode[b], this.litBits[b]);
   }

   // A match of len 3..258 at distance dist, in fixed codes with their extra bits.
   private void match(int dist, int len) {
      // For example, len 11 gives x = 8, e = 1, symbol 265 with extra bit 0. Len 257 gives e = 5,
      // symbol 284 with extra bits 30.
      int x = len - 3;
      if(len == 258) {
         this.pending.writeBits(this.litCode[285], this.litBits[285]);
      } else {
         int e = 0;

         while(x >= 8 << e) {
            ++e;
         }

         int sym = 257 + 4 * e + (x >> e);
         this.pending.writeBits(this.litCode[sym], this.litBits[sym]);
         this.pending.writeBits(x & (1 << e) - 1, e);
      }

      // For example, dist 5 gives y = 4, e = 1, code 4 with extra bit 0. Dist 1 gives code 0 with
      // no extra bits.
      int y = dist - 1;
      int e = 0;

      while(y >= 4 << e) {
         ++e;
      }

      this.pending.writeBits(this.distCode[2 * e + (y >> e)], 5);
      this.pending.writeBits(y & (1 << e) - 1, e);
   }

   /**
    * Emits literals and matches while the lookahead holds a longest match and then some, or to
    * its end when flush is set. DeflateTables' fifth table picks 1 (take a match at once) or 2
    * (lazy: keep it only if the next position has none longer).
    */
   private void deflate(boolean flush) {
      boolean lazy = DeflateTables.compressFunction[this.entryLevel] == 2;

      // 262 is the longest match of 258, plus 3, plus 1, so a search never runs short of bytes
      // except when flushing.
      while(this.lookahead >= 262 || flush && this.lookahead > 0) {
         if(this.strstart >= 65274) {
            this.slide();
         }

         int prevMatch = this.matchStart;
         int prevLen = this.matchLen;
         int head;
         this.matchLen = 2;
         if(this.lookahead >= 3 && (head = this.insertString()) != 0 && this.strstart - head <= 32506 && (!lazy || prevLen < this.maxLazy)) {
            if(lazy) {
               // A lazy search must beat the previous match, so it starts from that match's
               // length.
               this.matchLen = prevLen;
            }

            if(!this.findLongestMatch(head)) {
               this.matchLen = 2;
            }
         }

         if(!lazy) {
            if(this.matchLen >= 3) {
               this.match(this.strstart - this.matchStart, this.matchLen);
               this.lookahead -= this.matchLen;
               // a short match enters each of its positions, a longer one only restarts the hash
               if(this.matchLen <= this.maxLazy && this.lookahead >= 3) {
                  // Enters strstart+1 through strstart+matchLen-1. The match's first position is
                  // already in its chain.
                  while(--this.matchLen > 0) {
                     ++this.strstart;
                     this.insertString();
                  }

                  ++this.strstart;
               } else {
                  this.strstart += this.matchLen;
                  // updateHash reads two bytes at the new strstart.
                  if(this.lookahead >= 2) {
                     this.updateHash();
                  }
               }

               this.matchLen = 2;
            } else {
               this.literal(this.windowByte(this.strstart));
               ++this.strstart;
               --this.lookahead;
            }
         } else if(prevLen >= 3 && this.matchLen <= prevLen) {
            // the match found one position back stays; it started at strstart - 1
            this.match(this.strstart - 1 - prevMatch, prevLen);
            // For example, with prevLen 5 at p, positions p and p+1 are already entered. The loop
            // enters p+2 to p+4, and strstart ends at p+5.
            prevLen -= 2;

            do {
               ++this.strstart;
               --this.lookahead;
               if(this.lookahead >= 3) {
                  this.insertString();
               }
            } while(--prevLen > 0);

            ++this.strstart;
            --this.lookahead;
            this.prevAvailable = false;
            this.matchLen = 2;
         } else {
            if(this.prevAvailable) {
               this.literal(this.windowByte(this.strstart - 1));
            }

            this.prevAvailable = true;
            ++this.strstart;
            --this.lookahead;
         }
      }

      if(flush && this.prevAvailable) {
         this.literal(this.windowByte(this.strstart - 1));
         this.prevAvailable = false;
      }

   }

   // Ends the entry's deflate data and writes its data descriptor.
   private void closeEntry() throws IOException {
      JarEntry e = this.entry;
      if(e.getMethod() == 8) {
         if(this.entryLevel == 0) {
            this.storedBlock(true);
         } else {
            this.deflate(true);
            // end of block, then an empty last block: header 1 01 and its end code
            this.pending.writeBits(0, 7);
            this.pending.writeBits(3, 3);
            this.pending.writeBits(0, 7);
            this.pending.flushBits();
            this.drain();
         }

         e.setCrc(this.crc.getValue());
         e.setSize(this.size);
         // This counts every byte written since the local header, including the final block and
         // its padding.
         e.setCompressedSize(this.written - this.dataStart);
         this.put(0x08074b50, 4);
         this.put((int)e.getCrc(), 4);
         this.put((int)e.getCompressedSize(), 4);
         this.put((int)e.getSize(), 4);
      } else if(this.crc.getValue() != e.getCrc() || this.size != e.getSize()) {
         throw new IOException("Sai CRC và kích thước : " + e.getName());
      }

      this.entries.addElement(e);
      this.entry = null;
   }

   // Closes the last entry, then writes the central directory and the end record.
   public final void finish() throws IOException {
      // Repeated finish or close writes the central directory only once.
      if(!this.finished) {
         if(this.entry != null) {
            this.closeEntry();
         }

         long start = this.written;

         for(int i = 0; i < this.entries.size(); ++i) {
            this.writeHeader((JarEntry)this.entries.elementAt(i), 0x02014b50, ((Long)this.offsets.elementAt(i)).longValue());
         }

         int n = this.entries.size();
         int cdSize = (int)(this.written - start);
         this.put(0x06054b50, 4);
         // This disk and the disk holding the central directory are both 0.
         this.put(0, 4);
         this.put(n, 2);
         this.put(n, 2);
         this.put(cdSize, 4);
         this.put((int)start, 4);
         this.put(0, 2);
         this.out.flush();
         this.finished = true;
      }
   }

   public final void close() throws IOException {
      this.finish();
      this.out.close();
   }
}
