/*
 * Declares the file operations shared by JsrFileConnection and SiemensFileConnection, so callers
 * of ConnectionFactory.open can use either one the same way; as a StreamConnection it also carries
 * close.
 */
package com.galtanor.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

public interface FileConnection2 extends StreamConnection {

   InputStream openInputStream() throws IOException;

   DataInputStream openDataInputStream() throws IOException;

   OutputStream openOutputStream() throws IOException;

   DataOutputStream openDataOutputStream() throws IOException;

   long fileSize() throws IOException;

   boolean canWrite();

   void setWritable(boolean writable) throws IOException;

   Enumeration list(String filter, boolean includeHidden) throws IOException;

   void create() throws IOException;

   boolean exists();

   void delete() throws IOException;

   void rename(String newName) throws IOException;

   String getName();

   boolean isHidden();

   void setHidden(boolean hidden) throws IOException;

   /**
    * Lists file system roots without regard to the path this connection was opened on.
    */
   Enumeration listRoots();
}
