/*
 * Stand-in for com.siemens.mp.io.file.FileConnection, the file connection that Connector.open
 * gives for "file:" URLs on Siemens phones with that API, which is on no host here. It has only the
 * members that com.galtanor.io.SiemensApiFileConnection calls. StandInConnector makes such
 * connections over a folder of this machine.
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {

    long fileSize() throws IOException;

    boolean canWrite();

    void setWritable(boolean writable) throws IOException;

    /** The names in the folder that match the filter ('*' any run), folders with a trailing '/'. */
    Enumeration list(String filter, boolean includeHidden) throws IOException;

    void create() throws IOException;

    boolean exists();

    void delete() throws IOException;

    /** newName is a bare name in the same folder. */
    void rename(String newName) throws IOException;

    String getName();
}
