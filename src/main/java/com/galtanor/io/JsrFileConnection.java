/*
 * Adapts a JSR-75 FileConnection to FileConnection2 by passing each call to a connection opened
 * from the full URL. listRoots asks FileSystemRegistry directly and does not use that connection.
 */
package com.galtanor.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import javax.microedition.io.Connector;

public final class JsrFileConnection implements FileConnection2 {

   public JsrFileConnection(String url, int mode, boolean timeouts) throws IOException {
      // skip the "file:" scheme and any leading slashes
      int start;
      for(start = 5; start < url.length() && url.charAt(start) == '/'; ++start) {
         ;
      }

      if(start < url.length()) {
         // The whole URL, scheme and slashes included, goes to Connector.open; a result that is
         // not a FileConnection fails the cast with ClassCastException.
         this.connection = (FileConnection)Connector.open(url, mode, timeouts);
      }

   }

   public final InputStream openInputStream() throws IOException {
      return this.connection.openInputStream();
   }

   public final DataInputStream openDataInputStream() throws IOException {
      return this.connection.openDataInputStream();
   }

   public final OutputStream openOutputStream() throws IOException {
      return this.connection.openOutputStream();
   }

   public final DataOutputStream openDataOutputStream() throws IOException {
      return this.connection.openDataOutputStream();
   }

   public final long fileSize() throws IOException {
      return this.connection.fileSize();
   }

   public final boolean canWrite() {
      return this.connection.canWrite();
   }

   public final void setWritable(boolean writable) throws IOException {
      this.connection.setWritable(true);
   }

   public final Enumeration list(String filter, boolean includeHidden) throws IOException {
      return this.connection.list(filter, true);
   }

   public final void create() throws IOException {
      this.connection.create();
   }

   public final boolean exists() {
      return this.connection.exists();
   }

   public final void delete() throws IOException {
      this.connection.delete();
   }

   public final void rename(String newName) throws IOException {
      this.connection.rename(newName);
   }

   public final String getName() {
      return this.connection.getName();
   }

   public final boolean isHidden() {
      return this.connection.isHidden();
   }

   public final void setHidden(boolean hidden) throws IOException {
      this.connection.setHidden(hidden);
   }

   /**
    * When a pathless URL left the connection null, this does nothing.
    */
   public final void close() throws IOException {
      if(this.connection != null) {
         this.connection.close();
      }

   }

   public final Enumeration listRoots() {
      return FileSystemRegistry.listRoots();
   }

   private FileConnection connection;
}
