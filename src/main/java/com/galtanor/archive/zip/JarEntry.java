/*
 * Holds the metadata of one zip entry. CRC, compressed size, size and time each have a bit in
 * flags; the setter raises that bit, and the getter returns -1 while it is clear. The three 32-bit
 * values live in int fields and come back unsigned through a mask. Time is kept in the packed DOS
 * date-time form and converted through one shared Calendar, and setExtra can also set it from an
 * extended-timestamp record.
 */
package com.galtanor.archive.zip;

import java.util.Calendar;
import java.util.Date;

import unnamed.Static;

public final class JarEntry {

   public JarEntry(String name) {
      int length = name.length();
      if(length > 0xFFFF) {
         throw new IllegalArgumentException("name length is " + length);
      } else {
         this.name = name;
      }
   }

   final void setDosTime(int dosTime) {
      this.dosTime = dosTime;
      this.flags = (short)(this.flags | flagTime);
   }

   final int getDosTime() {
      return (this.flags & flagTime) == 0?0:this.dosTime;
   }

   public final String getName() {
      return this.name;
   }

   // time is given in seconds since the epoch
   public final void setTime(long time) {
      Calendar cal = getCalendar();
      synchronized(cal) {
         cal.setTime(new Date(time * 1000L));
         // Works in the Calendar's default time zone and packs year minus 1980 into bits 25-31,
         // month 1-12 into bits 21-24, day into 16-20, hour into 11-15, minute into 5-10 and half
         // the seconds into 0-4. A time of 14:30:45 stores 22 and reads back as 44 seconds.
         this.dosTime = (cal.get(Calendar.YEAR) - 1980 & 127) << 25 | cal.get(Calendar.MONTH) + 1 << 21 | cal.get(Calendar.DAY_OF_MONTH) << 16 | cal.get(Calendar.HOUR_OF_DAY) << 11 | cal.get(Calendar.MINUTE) << 5 | cal.get(Calendar.SECOND) >> 1;
      }

      this.flags = (short)(this.flags | flagTime);
   }

   /**
    * Returns milliseconds since the epoch, whereas setTime takes seconds. If the Calendar rejects
    * the decoded fields, the time flag is cleared, so later calls return -1 at once.
    */
   public final long getTime() {
      if((this.flags & flagTime) == 0) {
         return -1L;
      } else {
         int second = 2 * (this.dosTime & 31);
         int minute = this.dosTime >> 5 & 63;
         int hour = this.dosTime >> 11 & 31;
         int day = this.dosTime >> 16 & 31;
         int month = (this.dosTime >> 21 & 15) - 1;
         int year = (this.dosTime >> 25 & 127) + 1980;

         try {
            Calendar cal = getCalendar();
            synchronized(cal) {
               cal.set(Calendar.YEAR, year);
               cal.set(Calendar.MONTH, month);
               cal.set(Calendar.DAY_OF_MONTH, day);
               cal.set(Calendar.HOUR_OF_DAY, hour);
               cal.set(Calendar.MINUTE, minute);
               cal.set(Calendar.SECOND, second);
               return cal.getTime().getTime();
            }
         } catch (RuntimeException e) {
            this.flags = (short)(this.flags & ~flagTime);
            return -1L;
         }
      }
   }

   /**
    * One Calendar is shared by all entries. Callers also lock on it, because each conversion is a
    * sequence of set and get calls on it.
    */
   private static synchronized Calendar getCalendar() {
      if(calendar == null) {
         calendar = Calendar.getInstance();
      }

      return calendar;
   }

   public final void setCrc(long crc) {
      // Any bit above the low 32 rejects the value, negatives included: 0xFFFFFFFFL is kept as int
      // -1 and read back as 4294967295, while -1L throws.
      if((crc & 0xFFFFFFFF00000000L) != 0L) {
         throw new IllegalArgumentException();
      } else {
         this.crc = (int)crc;
         this.flags = (short)(this.flags | flagCrc);
      }
   }

   public final long getCrc() {
      return (this.flags & flagCrc) != 0?this.crc & 0xFFFFFFFFL:-1L;
   }

   public final void setCompressedSize(long compressedSize) {
      if((compressedSize & 0xFFFFFFFF00000000L) != 0L) {
         throw new IllegalArgumentException();
      } else {
         this.compressedSize = (int)compressedSize;
         this.flags = (short)(this.flags | flagCompSize);
      }
   }

   public final long getCompressedSize() {
      return (this.flags & flagCompSize) != 0?this.compressedSize & 0xFFFFFFFFL:-1L;
   }

   public final void setSize(long size) {
      if((size & 0xFFFFFFFF00000000L) != 0L) {
         throw new IllegalArgumentException();
      } else {
         this.size = (int)size;
         this.flags = (short)(this.flags | flagSize);
      }
   }

   public final long getSize() {
      return (this.flags & flagSize) != 0?this.size & 0xFFFFFFFFL:-1L;
   }

   public final void setMethod(int method) {
      // Only 0 (stored) and 8 (deflated) are accepted; method stays -1 until one of them is set.
      if(method != 0 && method != 8) {
         throw new IllegalArgumentException();
      } else {
         this.method = (short)method;
      }
   }

   public final int getMethod() {
      return this.method;
   }

   public final void setExtra(byte[] data) {
      if(data.length > 0xFFFF) {
         throw new IllegalArgumentException();
      } else {
         // The array is kept even if a truncated record ends the scan early, and any time set
         // before that point stays set.
         this.extra = data;
         int pos = 0;

         try {
            // Each record is a little-endian 2-byte id and a 2-byte size, followed by size bytes
            // of data; after the id check, pos jumps from the start of the data to the next
            // record.
            while(pos < data.length) {
               int headerId = (data[pos++] & 255 | (data[pos++] & 255) << 8);
               int dataSize = (data[pos++] & 255 | (data[pos++] & 255) << 8);
               // 0x5455: extended timestamp, bit 0 marks a modification time
               if(headerId == 0x5455) {
                  // Byte 0 of the data holds the flags; when bit 0 is set, the next four bytes are
                  // a little-endian time in seconds, which is passed to setTime.
                  int timeFlags = data[pos];
                  if((timeFlags & 1) != 0) {
                     int time = data[pos + 1] & 255;
                     time |= (data[pos + 2] & 255) << 8;
                     time |= (data[pos + 3] & 255) << 16;
                     time |= (data[pos + 4] & 255) << 24;
                     this.setTime(time);
                  }
               }

               pos += dataSize;
            }
         } catch (ArrayIndexOutOfBoundsException e) {
            // truncated extra field: ignore the rest
         }

      }
   }

   public final byte[] getExtra() {
      return this.extra;
   }

   public final String getComment() {
      return null;
   }

   public final boolean isDirectory() {
      int length = this.name.length();
      return length > 0 && this.name.charAt(length - 1) == '/';
   }

   public final String toString() {
      return this.name;
   }

   public final int hashCode() {
      return this.name.hashCode();
   }

   private String name;
   int internalAttr;
   int externalAttr;
   private int crc;
   private int size;
   private short flags = 0;
   private short method = -1;
   private byte[] extra = null;
   private String comment = null;
   private int dosTime;
   private int compressedSize;
   private static int flagCrc;
   private static int flagCompSize;
   private static int flagSize;
   private static int flagTime;
   private static Calendar calendar;

   static {
      Static.regClass(10);
      cinitclone();
   }

   public static void cinitclone() {
      flagCrc = 1;
      flagCompSize = 2;
      flagSize = 4;
      flagTime = 8;
   }

   /**
    * Once every flag constant is zero, setters raise no bit and getters report every value as
    * unset until cinitclone runs again.
    */
   public static void clears() {
      flagCrc = 0;
      flagCompSize = 0;
      flagSize = 0;
      flagTime = 0;
      calendar = null;
   }
}
