/*
 * Reads a file through the File handle held by a SiemensFileConnection, and opens that handle if
 * no stream has done so yet. The connection records the handle's last position, which it shares
 * with its output stream. This stream keeps its own position and seeks before each read or skip
 * whenever the two differ, so interleaved reads and writes each resume where they left off.
 * Closing frees the connection's input slot and closes the handle only when no output stream is
 * open.
 */
package com.galtanor.io;

import java.io.IOException;
import java.io.InputStream;

public final class ConnectionInputStream extends InputStream {

   public ConnectionInputStream(SiemensFileConnection owner, SiemensFileConnection connection) throws IOException {
      this.buffer = new byte[4];
      this.connection = connection;
      if(SiemensFileConnection.getFileHandle(connection) < 0 && SiemensFileConnection.setFileHandle(connection, SiemensFileConnection.getFile(connection).open(connection.getPath())) < 0) {
         throw new IOException("could not open file");
      }
   }

   /**
    * Reads through the 4-byte scratch buffer; any count other than 1, including 0, is reported as
    * end of stream.
    */
   public final int read() throws IOException {
      int count = this.read(this.buffer, 0, 1);
      return count != 1?-1:this.buffer[0] & 255;
   }

   public final int read(byte[] data) throws IOException {
      return this.read(data, 0, data.length);
   }

   public final int read(byte[] data, int offset, int length) throws IOException {
      int count;
      if(this.position != SiemensFileConnection.getPosition(this.connection)) {
         SiemensFileConnection.getFile(this.connection).seek(SiemensFileConnection.getFileHandle(this.connection), this.position);
      }

      count = SiemensFileConnection.getFile(this.connection).read(SiemensFileConnection.getFileHandle(this.connection), data, offset, length);
      // Any negative count from File becomes -1 and leaves both positions where they were.
      if(count < 0) {
         count = -1;
      } else {
         this.position += count;
         SiemensFileConnection.setPosition(this.connection, this.position);
      }

      return count;
   }

   public final long skip(long n) throws IOException {
      if(this.position != SiemensFileConnection.getPosition(this.connection)) {
         SiemensFileConnection.getFile(this.connection).seek(SiemensFileConnection.getFileHandle(this.connection), this.position);
      }

      // n is truncated to int; seek takes an absolute position and returns the new one, so the
      // difference is what position advances by, and a negative result returns -1 without moving.
      int moved = SiemensFileConnection.getFile(this.connection).seek(SiemensFileConnection.getFileHandle(this.connection), this.position + (int)n) - this.position;
      if(moved < 0) {
         return -1L;
      } else {
         this.position += moved;
         SiemensFileConnection.setPosition(this.connection, this.position);
         return moved;
      }
   }

   /**
    * Counted from this stream's own position, not from where the handle last stood.
    */
   public final int available() throws IOException {
      int length = SiemensFileConnection.getFile(this.connection).length(SiemensFileConnection.getFileHandle(this.connection));
      return length - this.position;
   }

   public final void close() throws IOException {
      SiemensFileConnection.clearInputStream(this.connection, null);
      if(SiemensFileConnection.getOutputStream(this.connection) == null) {
         SiemensFileConnection.getFile(this.connection).close(SiemensFileConnection.getFileHandle(this.connection));
         SiemensFileConnection.setFileHandle(this.connection, -1);
      }

      this.connection = null;
      this.buffer = null;
   }

   /**
    * readLimit is ignored. reset only moves the local position, and the next read or skip seeks if
    * that position then differs from the shared one.
    */
   public final void mark(int readLimit) {
      this.markPosition = this.position;
   }

   public final void reset() throws IOException {
      this.position = this.markPosition;
   }

   public final boolean markSupported() {
      return true;
   }

   private SiemensFileConnection connection;
   private int position;
   private byte[] buffer;
   private int markPosition;
}
