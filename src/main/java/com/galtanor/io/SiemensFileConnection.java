/*
 * Implements FileConnection2 on the File class imported from com.siemens.mp.io, which addresses
 * files by path string and integer handle. parseUrl turns the URL into a path, without scheme or
 * leading slashes, and a name. At most one input and one output stream exist at a time. They share
 * this object's File, handle and last position through the static accessors: the first stream to
 * open creates the handle and the last to close releases it. close only zeroes mode, so later
 * attempts to open a stream fail their mode checks.
 */
package com.galtanor.io;

import com.siemens.mp.io.File;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

public final class SiemensFileConnection implements FileConnection2 {

   public SiemensFileConnection(String url, int mode) throws IOException {
      this.file = new File();
      this.fileHandle = -1;
      this.mode = mode;
      this.parseUrl(url);
   }

   public final InputStream openInputStream() throws IOException {
      if(this.inputStream != null) {
         throw new IOException("stream already opened");
      } else if((this.mode & Connector.READ) == 0) {
         throw new IOException("stream is not for reading");
      } else if(!this.exists()) {
         throw new IOException("file not exists");
      } else if(File.isDirectory(this.path)) {
         throw new IOException("attempt to open directory");
      } else {
         this.inputStream = new ConnectionInputStream(this, this);
         return this.inputStream;
      }
   }

   public final DataInputStream openDataInputStream() throws IOException {
      return new DataInputStream(this.openInputStream());
   }

   public final OutputStream openOutputStream() throws IOException {
      if(this.outputStream != null) {
         throw new IOException("stream already opened");
      } else if((this.mode & Connector.WRITE) == 0) {
         throw new IOException("stream is not for writing");
      } else {
         // A missing file is first created empty; the stream then writes from position 0.
         if(!this.exists()) {
            this.createFile(0L);
         } else if(File.isDirectory(this.path)) {
            throw new IOException("attempt to open directory");
         }

         this.outputStream = new ConnectionOutputStream(this, this, 0L);
         return this.outputStream;
      }
   }

   public final DataOutputStream openDataOutputStream() throws IOException {
      return new DataOutputStream(this.openOutputStream());
   }

   public final long fileSize() throws IOException {
      if(!this.exists()) {
         return -1L;
      } else if(File.isDirectory(this.path)) {
         throw new IOException("attempt to open directory");
      } else if(this.fileHandle >= 0) {
         return this.file.length(this.fileHandle);
      } else {
         long size = -1L;
         File probe = new File();

         try {
            int handle = probe.open(this.path);
            size = probe.length(handle);
            probe.close(handle);
         } catch (IOException e) {
            // size stays unknown
         }

         return size;
      }
   }

   public final boolean canWrite() {
      return this.outputStream == null && (this.mode & Connector.WRITE) > 0;
   }

   public final void setWritable(boolean writable) throws IOException {
   }

   public final Enumeration list(String filter, boolean includeHidden) throws IOException {
      StringBuffer pathBuf = new StringBuffer(this.path);
      String[] entries = File.list(this.path);

      // Each directory entry gets a trailing '/'. pathBuf is cut back to the bare path after each
      // test, so for path "A:/docs/" the directory "img" is tested as "A:/docs/img" and listed as
      // "img/".
      for(int i = 0; i < entries.length; ++i) {
         if(File.isDirectory(pathBuf.append(entries[i]).toString())) {
            entries[i] = (new StringBuffer()).append(entries[i]).append('/').toString();
         }
         pathBuf.setLength(this.path.length());
      }

      return new FileListEnumeration(this, entries, filter);
   }

   public final void create() throws IOException {
      this.createFile(0L);
   }

   /**
    * Refuses when the path exists, when it names a directory by a trailing '/', or when a stream
    * is open. Otherwise it opens a handle on the path, truncates the file to size and closes the
    * handle.
    */
   private void createFile(long size) throws IOException {
      if(this.exists()) {
         throw new IOException("file or directory already exists");
      } else if(this.path.endsWith("/")) {
         throw new IOException("could not create directory");
      } else if(this.inputStream == null && this.outputStream == null) {
         File newFile = new File();
         int handle = newFile.open(this.path);
         File.truncate(handle, (int)size);
         newFile.close(handle);
      } else {
         throw new IOException("can not create file: stream is opened");
      }
   }

   public final boolean exists() {
      return File.exists(this.path) == 1;
   }

   public final void delete() throws IOException {
      if(this.inputStream == null && this.outputStream == null) {
         File.delete(this.path);
      } else {
         throw new IOException("can not delete file: stream is opened");
      }
   }

   public final void rename(String newName) throws IOException {
      File.rename(this.path, this.getParentPath() + newName);
      // The connection then names the file by its new name.
      this.parseUrl(this.url.substring(0, this.url.length() - this.name.length()) + newName);
   }

   /**
    * The scan starts one character before the end, so a directory's own trailing '/' is skipped:
    * "A:/docs/" gives "A:/", "A:/docs/a.txt" gives "A:/docs/", and a path with no earlier '/'
    * gives "".
    */
   private String getParentPath() {
      String p;
      if((p = this.path).length() == 0) {
         return "";
      } else {
         int i;
         for(i = p.length() - 2; i >= 0 && p.charAt(i) != '/'; --i) {
            ;
         }

         return p.substring(0, i + 1);
      }
   }

   private void parseUrl(String url) throws IOException {
      if(this.inputStream == null && this.outputStream == null) {
         this.url = url;

         // skip the "file:" scheme and any leading slashes
         int start;
         for(start = 5; start < url.length() && url.charAt(start) == '/'; ++start) {
            ;
         }

         this.path = url.substring(start);
         // An existing directory named without a trailing '/' gets one added to both url and path.
         // An IOException from the check is printed, and the path is kept as given.
         if(this.path.length() > 0 && !this.path.endsWith("/")) {
            try {
               if(File.exists(this.path) == 1 && File.isDirectory(this.path)) {
                  this.url += '/';
                  this.path = this.url.substring(start);
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         // Paths under four characters, such as the root "A:/", get an empty name. Otherwise the
         // name is the last segment and keeps a directory's trailing '/': "A:/docs/" gives
         // "docs/", which rename removes from the url before it appends the new name.
         if(this.path.length() < 4) {
            this.name = "";
         } else {
            int end = this.path.endsWith("/")?this.path.length() - 2:this.path.length() - 1;

            for(; end >= 0 && this.path.charAt(end) != '/'; --end) {
               ;
            }

            this.name = this.path.substring(end + 1);
         }
      } else {
         throw new IOException("could not set connection while streams is opened");
      }
   }

   public final String getName() {
      return this.name;
   }

   /**
    * The Siemens file API has no hidden flag: nothing is hidden, and setHidden changes nothing.
    */
   public final boolean isHidden() {
      return false;
   }

   public final void setHidden(boolean hidden) throws IOException {
   }

   public final String getPath() {
      return this.path;
   }

   public final void close() throws IOException {
      this.mode = 0;
   }

   public final Enumeration listRoots() {
      Vector roots = new Vector();
      roots.addElement("A:/");
      roots.addElement("B:/");
      return roots.elements();
   }

   static int getFileHandle(SiemensFileConnection conn) {
      return conn.fileHandle;
   }

   /**
    * Setters return the assigned value, so a stream constructor can store a new handle and test it
    * for a negative failure in one expression.
    */
   static int setFileHandle(SiemensFileConnection conn, int handle) {
      return conn.fileHandle = handle;
   }

   static File getFile(SiemensFileConnection conn) {
      return conn.file;
   }

   static int getPosition(SiemensFileConnection conn) {
      return conn.position;
   }

   static int setPosition(SiemensFileConnection conn, int position) {
      return conn.position = position;
   }

   /**
    * The stream argument is ignored; the slot is always set to null, so a new stream of that kind
    * can be opened.
    */
   static InputStream clearInputStream(SiemensFileConnection conn, InputStream stream) {
      conn.inputStream = null;
      return null;
   }

   static OutputStream getOutputStream(SiemensFileConnection conn) {
      return conn.outputStream;
   }

   static OutputStream clearOutputStream(SiemensFileConnection conn, OutputStream stream) {
      conn.outputStream = null;
      return null;
   }

   static InputStream getInputStream(SiemensFileConnection conn) {
      return conn.inputStream;
   }

   private File file;
   private int fileHandle;
   /**
    * Last known handle position, shared by both streams to decide whether they must seek before
    * their next read or write.
    */
   private int position;
   private int mode;
   private InputStream inputStream;
   private OutputStream outputStream;
   private String url;
   private String path;
   private String name;
}
