package com.galtanor.archive.zip;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a zip one local entry after another: getNextEntry, then read until -1. Method 8 is
 * inflated here (stored, fixed and dynamic Huffman blocks); the window keeps the last 32768 bytes.
 * Bits are taken one input byte at a time, so the data descriptor or the next header starts
 * right after the last byte of the deflate data.
 */
public final class EntryReader extends InputStream {

   private InputStream in;
   private byte[] buf = new byte[4096];
   private int bufPos;
   private int bufLen;
   private byte[] oneByte = new byte[1];
   private JarEntry entry;
   private int flags;
   private boolean entryEnd;
   // bytes left of a stored entry
   private long remaining;
   private long count;
   private Crc32 crc = new Crc32();
   private byte[] window = new byte[32768];
   private int windowPos;
   private int bitBuf;
   private int bitCount;
   // 0 reading a block header, 1 in a stored block, 2 in a Huffman block
   private int state;
   private boolean lastBlock;
   private int storedLeft;
   private int copyLen;
   private int copyDist;
   /**
    * These also hold the code length code while a dynamic block header is read.
    */
   private short[] lenCount = new short[16];
   private short[] lenSymbol = new short[288];
   private short[] distCount = new short[16];
   private short[] distSymbol = new short[30];
   /**
    * Room for the 318 fixed lengths, or up to 316 dynamic ones.
    */
   private byte[] lengths = new byte[320];
   // the order in which a dynamic block lists the code length code lengths
   private final byte[] order = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

   public EntryReader(InputStream in) {
      this.in = in;
   }

   /**
    * Skips what is left of the entry before, then returns the next local entry, or null at the
    * central directory or end record.
    */
   public final JarEntry getNextEntry() throws IOException {
      if(this.entry != null) {
         // Reading through the rest also runs that entry's CRC and size check.
         byte[] skip = new byte[1024];

         while(this.read(skip, 0, 1024) >= 0) {
         }
      }

      this.entry = null;
      // All header fields are little-endian.
      int sig = this.readInt();
      // 0x02014b50 central directory, 0x06054b50 end record
      if(sig == 0x02014b50 || sig == 0x06054b50) {
         return null;
      } else if(sig != 0x04034b50) {
         throw new IOException("Sai định dạng zip");
      } else {
         this.readShort();
         this.flags = this.readShort();
         int method = this.readShort();
         int dosTime = this.readInt();
         int crc = this.readInt();
         int compressedSize = this.readInt();
         int size = this.readInt();
         byte[] name = new byte[this.readShort()];
         byte[] extra = new byte[this.readShort()];
         // Both lengths come before both fields, in header order.
         this.readFully(name);
         this.readFully(extra);
         // The name is taken as UTF-8 whatever flag bit 11 says.
         JarEntry e = new JarEntry(new String(name, "UTF-8"));
         e.setMethod(method);
         e.setDosTime(dosTime);
         // With flag bit 3 the header fields are zero and the data descriptor brings the values.
         if((this.flags & 8) == 0) {
            e.setCrc(crc & 0xFFFFFFFFL);
            e.setCompressedSize(compressedSize & 0xFFFFFFFFL);
            e.setSize(size & 0xFFFFFFFFL);
         }

         if(extra.length > 0) {
            e.setExtra(extra);
         }

         this.remaining = compressedSize & 0xFFFFFFFFL;
         this.count = 0L;
         this.crc.reset();
         this.entryEnd = false;
         this.state = 0;
         this.lastBlock = false;
         this.copyLen = 0;
         // No bits carry over from the entry before.
         this.bitBuf = 0;
         this.bitCount = 0;
         this.entry = e;
         return e;
      }
   }

   public final int read() throws IOException {
      // Masked to 0..255 so a 0xFF byte is not taken for the end of the entry.
      return this.read(this.oneByte, 0, 1) < 0?-1:this.oneByte[0] & 255;
   }

   public final int read(byte[] b, int off, int len) throws IOException {
      if(this.entry == null || this.entryEnd) {
         return -1;
      } else if(len <= 0) {
         return 0;
      } else {
         int n;
         if(this.entry.getMethod() == 0) {
            if(this.remaining == 0L) {
               n = -1;
            } else {
               if(this.bufPos == this.bufLen) {
                  this.fill();
               }

               // Never past the buffered bytes or the entry's end.
               n = (int)Math.min(Math.min(len, this.bufLen - this.bufPos), this.remaining);
               System.arraycopy(this.buf, this.bufPos, b, off, n);
               this.bufPos += n;
               this.remaining -= n;
            }
         } else {
            n = this.inflate(b, off, len);
         }

         if(n < 0) {
            this.endEntry();
            return -1;
         } else {
            // CRC and count cover the uncompressed bytes handed out.
            this.crc.update(b, off, n);
            this.count += n;
            return n;
         }
      }
   }

   public final void close() throws IOException {
      this.in.close();
   }

   // Reads the data descriptor when flag bit 3 is set, then checks CRC and size.
   private void endEntry() throws IOException {
      // Set before the checks, so after a failed check later reads return -1.
      this.entryEnd = true;
      if((this.flags & 8) != 0) {
         int v = this.readInt();
         // the descriptor's signature 0x08074b50 is optional
         if(v == 0x08074b50) {
            v = this.readInt();
         }

         this.entry.setCrc(v & 0xFFFFFFFFL);
         this.entry.setCompressedSize(this.readInt() & 0xFFFFFFFFL);
         this.entry.setSize(this.readInt() & 0xFFFFFFFFL);
      }

      if(this.crc.getValue() != this.entry.getCrc() || this.count != this.entry.getSize()) {
         throw new IOException("Lỗi CRC : " + this.entry.getName());
      }
   }

   // Inflates up to len bytes; -1 once the last block has ended.
   private int inflate(byte[] b, int off, int len) throws IOException {
      int n = 0;

      while(n < len) {
         if(this.copyLen > 0) {
            // a back-reference, byte by byte since it may overlap what it writes
            while(this.copyLen > 0 && n < len) {
               // The mask wraps the window: windowPos 5 with distance 10 reads slot 32763.
               byte v = this.window[this.windowPos - this.copyDist & 32767];
               this.window[this.windowPos] = v;
               this.windowPos = this.windowPos + 1 & 32767;
               b[off + n++] = v;
               --this.copyLen;
            }
         } else if(this.state == 1) {
            if(this.storedLeft == 0) {
               // A zero-length stored block goes straight back to the next header.
               this.state = 0;
            } else {
               byte v = (byte)this.readByte();
               this.window[this.windowPos] = v;
               this.windowPos = this.windowPos + 1 & 32767;
               b[off + n++] = v;
               --this.storedLeft;
            }
         } else if(this.state == 2) {
            int sym = this.decode(this.lenCount, this.lenSymbol);
            if(sym < 256) {
               this.window[this.windowPos] = (byte)sym;
               this.windowPos = this.windowPos + 1 & 32767;
               b[off + n++] = (byte)sym;
            } else if(sym == 256) {
               this.state = 0;
            } else {
               // Length codes 257..284 carry (c >> 2) - 1 extra bits over a base of
               // (4 + (c & 3)) << extra, plus 3; below 265 the length is c + 3; 285 is 258.
               int c = sym - 257;
               // Codes 286 and 287 exist in the fixed code but carry no length.
               if(c > 28) {
                  throw new IOException("Sai mã độ dài");
               }

               if(c == 28) {
                  this.copyLen = 258;
               } else if(c < 8) {
                  // Code 262 gives length 8.
                  this.copyLen = c + 3;
               } else {
                  int extra = (c >> 2) - 1;
                  // Code 269: c is 12, two extra bits over 16, lengths 19 to 22.
                  this.copyLen = ((4 + (c & 3)) << extra) + this.bits(extra) + 3;
               }

               // Distance codes: below 4 the distance is d + 1; then (d >> 1) - 1 extra bits over
               // (2 + (d & 1)) << extra, plus 1.
               int d = this.decode(this.distCount, this.distSymbol);
               if(d > 29) {
                  throw new IOException("Sai mã khoảng cách");
               }

               if(d < 4) {
                  this.copyDist = d + 1;
               } else {
                  int extra = (d >> 1) - 1;
                  // Code 6: two extra bits over 8, distances 9 to 12; code 29 reaches 32768.
                  this.copyDist = ((2 + (d & 1)) << extra) + this.bits(extra) + 1;
               }

               // A distance may not reach before this entry's first byte; count plus n bytes exist
               // so far.
               if(this.copyDist > this.count + n) {
                  throw new IOException("Sai mã khoảng cách");
               }
            }
         } else if(this.lastBlock) {
            // the rest of the last byte is padding
            this.bitBuf = 0;
            this.bitCount = 0;
            // lastBlock stays set with state 0, so the next call returns -1.
            return n > 0?n:-1;
         } else {
            this.lastBlock = this.bits(1) == 1;
            int type = this.bits(2);
            if(type == 0) {
               // A stored block starts on a byte boundary; bit reading never keeps a whole byte,
               // so only padding bits are dropped.
               this.bitBuf = 0;
               this.bitCount = 0;
               this.storedLeft = this.readShort();
               // The second field must be the one's complement of the length.
               if((this.readShort() ^ 65535) != this.storedLeft) {
                  throw new IOException("Sai khối dữ liệu");
               }

               this.state = 1;
            } else if(type == 1) {
               int i = 0;

               // Fixed code: literals 0 to 143 take 8 bits, 144 to 255 take 9, 256 to 279 take 7,
               // 280 to 287 take 8, and all 30 distances take 5.
               while(i < 144) {
                  this.lengths[i++] = 8;
               }

               while(i < 256) {
                  this.lengths[i++] = 9;
               }

               while(i < 280) {
                  this.lengths[i++] = 7;
               }

               while(i < 288) {
                  this.lengths[i++] = 8;
               }

               while(i < 318) {
                  this.lengths[i++] = 5;
               }

               this.build(this.lenCount, this.lenSymbol, 0, 288);
               this.build(this.distCount, this.distSymbol, 288, 30);
               this.state = 2;
            } else if(type == 2) {
               this.readDynamic();
               this.state = 2;
            } else {
               throw new IOException("Sai khối dữ liệu");
            }
         }
      }

      return n;
   }

   // Reads a dynamic block's code lengths and builds its literal/length and distance codes.
   private void readDynamic() throws IOException {
      // Literal/length codes are 257 plus 5 bits, distance codes 1 plus 5 bits, code length codes
      // 4 plus 4 bits.
      int nlen = this.bits(5) + 257;
      int ndist = this.bits(5) + 1;
      int ncode = this.bits(4) + 4;
      // Five bits allow up to 288 and 32; 286 and 30 are the most accepted.
      if(nlen > 286 || ndist > 30) {
         throw new IOException("Sai khối dữ liệu");
      }

      for(int i = 0; i < 19; ++i) {
         // Lengths not sent are 0, so no value from the block before remains.
         this.lengths[this.order[i]] = (byte)(i < ncode?this.bits(3):0);
      }

      // Built into the literal/length tables, which are rebuilt once all lengths are read.
      this.build(this.lenCount, this.lenSymbol, 0, 19);
      int index = 0;

      // Both sets of lengths form one run, so a repeat may cross from one into the other.
      while(index < nlen + ndist) {
         int sym = this.decode(this.lenCount, this.lenSymbol);
         if(sym < 16) {
            this.lengths[index++] = (byte)sym;
         } else {
            // 16 repeats the length before 3..6 times, 17 and 18 give 3..10 and 11..138 zeros
            byte len = 0;
            int repeat;
            if(sym == 16) {
               if(index == 0) {
                  throw new IOException("Sai khối dữ liệu");
               }

               len = this.lengths[index - 1];
               repeat = 3 + this.bits(2);
            } else if(sym == 17) {
               repeat = 3 + this.bits(3);
            } else {
               repeat = 11 + this.bits(7);
            }

            if(index + repeat > nlen + ndist) {
               throw new IOException("Sai khối dữ liệu");
            }

            while(repeat-- > 0) {
               this.lengths[index++] = len;
            }
         }
      }

      // Without a code for 256 the block could never end.
      if(this.lengths[256] == 0) {
         throw new IOException("Sai khối dữ liệu");
      }

      this.build(this.lenCount, this.lenSymbol, 0, nlen);
      this.build(this.distCount, this.distSymbol, nlen, ndist);
   }

   // Canonical code from n lengths at off: count[len] codes of each length, symbols in code order.
   private void build(short[] count, short[] symbol, int off, int n) throws IOException {
      for(int len = 0; len < 16; ++len) {
         count[len] = 0;
      }

      for(int s = 0; s < n; ++s) {
         ++count[this.lengths[off + s]];
      }

      int left = 1;
      int[] offs = new int[16];

      for(int len = 1; len < 16; ++len) {
         // left counts the codes still free at this length: lengths 1, 1, 1 leave -1 and are
         // refused.
         left = (left << 1) - count[len];
         // more codes of a length than the lengths before leave room for
         if(left < 0) {
            throw new IOException("Sai khối dữ liệu");
         }

         if(len < 15) {
            // offs[len] is where the symbols of length len start in symbol.
            offs[len + 1] = offs[len] + count[len];
         }
      }

      for(int s = 0; s < n; ++s) {
         // Symbols of length 0 get no code.
         if(this.lengths[off + s] != 0) {
            symbol[offs[this.lengths[off + s]]++] = (short)s;
         }
      }
   }

   // Reads a Huffman code bit by bit; codes of each length follow those of the length before.
   private int decode(short[] count, short[] symbol) throws IOException {
      int code = 0;
      int first = 0;
      int index = 0;

      for(int len = 1; len < 16; ++len) {
         if(this.bitCount == 0) {
            this.bitBuf = this.readByte();
            this.bitCount = 8;
         }

         // Huffman codes arrive most significant bit first, so each bit goes on the low end of
         // code.
         code |= this.bitBuf & 1;
         this.bitBuf >>>= 1;
         --this.bitCount;
         int c = count[len];
         // True when code is among the c codes of this length, which run from first.
         if(code - c < first) {
            return symbol[index + code - first];
         }

         index += c;
         // Binds as (first + c) << 1: the first code one bit longer.
         first = first + c << 1;
         code <<= 1;
      }

      // No code matched within 15 bits.
      throw new IOException("Sai khối dữ liệu");
   }

   // n bits, least significant first
   private int bits(int n) throws IOException {
      while(this.bitCount < n) {
         // Each byte goes above the bits still held, so values come out least significant bit
         // first.
         this.bitBuf |= this.readByte() << this.bitCount;
         this.bitCount += 8;
      }

      // Zero bits read nothing and return 0.
      int v = this.bitBuf & (1 << n) - 1;
      this.bitBuf >>>= n;
      this.bitCount -= n;
      return v;
   }

   private void fill() throws IOException {
      this.bufLen = this.in.read(this.buf, 0, this.buf.length);
      this.bufPos = 0;
      // End of input inside an entry is an error, not the end of the entry.
      if(this.bufLen <= 0) {
         this.bufLen = 0;
         throw new EOFException();
      }
   }

   private int readByte() throws IOException {
      if(this.bufPos == this.bufLen) {
         this.fill();
      }

      return this.buf[this.bufPos++] & 255;
   }

   private int readShort() throws IOException {
      return this.readByte() | this.readByte() << 8;
   }

   private int readInt() throws IOException {
      return this.readShort() | this.readShort() << 16;
   }

   private void readFully(byte[] b) throws IOException {
      for(int i = 0; i < b.length; ++i) {
         b[i] = (byte)this.readByte();
      }
   }
}
