/*
 * Writes a file through the same File handle and shared position used by ConnectionInputStream. It
 * opens the handle if needed, seeks when its own position differs from the connection's, and on
 * close shuts the handle only if no input stream remains open.
 */
package com.galtanor.io;

import java.io.IOException;
import java.io.OutputStream;

public final class ConnectionOutputStream extends OutputStream {

   public ConnectionOutputStream(SiemensFileConnection owner, SiemensFileConnection connection, long position) throws IOException {
      this.buffer = new byte[4];
      this.connection = connection;
      // The long start position is cut to int; SiemensFileConnection passes 0, so writing begins
      // at the start of the file.
      this.position = (int)position;
      if(SiemensFileConnection.getFileHandle(connection) < 0 && SiemensFileConnection.setFileHandle(connection, SiemensFileConnection.getFile(connection).open(connection.getPath())) < 0) {
         throw new IOException("could not open file");
      }
   }

   public final void write(int value) throws IOException {
      this.buffer[0] = (byte)value;
      this.write(this.buffer, 0, 1);
   }

   public final void write(byte[] data) throws IOException {
      this.write(data, 0, data.length);
   }

   public final void write(byte[] data, int offset, int length) throws IOException {
      int written;
      if(this.position != SiemensFileConnection.getPosition(this.connection)) {
         SiemensFileConnection.getFile(this.connection).seek(SiemensFileConnection.getFileHandle(this.connection), this.position);
      }

      written = SiemensFileConnection.getFile(this.connection).write(SiemensFileConnection.getFileHandle(this.connection), data, offset, length);
      // Position advances by whatever was written, even when that is short, and only then is the
      // short write thrown as an IOException; a negative result moves nothing.
      if(written >= 0) {
         this.position += written;
         SiemensFileConnection.setPosition(this.connection, this.position);
      }

      if(written != length) {
         throw new IOException("could not write data");
      }
   }

   public final void close() throws IOException {
      SiemensFileConnection.clearOutputStream(this.connection, null);
      if(SiemensFileConnection.getInputStream(this.connection) == null) {
         SiemensFileConnection.getFile(this.connection).close(SiemensFileConnection.getFileHandle(this.connection));
         SiemensFileConnection.setFileHandle(this.connection, -1);
      }

      this.connection = null;
      this.buffer = null;
   }

   private SiemensFileConnection connection;
   private int position;
   private byte[] buffer;
}
