/*
 * Stand-in for the "file:" protocol of Connector on a Siemens phone with the
 * com.siemens.mp.io.file API: install() makes MicroEmulator's Connector.open answer "file:" URLs
 * (in place of its own JSR-75 connections) with FileConnections over the folder named by the
 * system property siemens.root, where "file:///A:/x" is <siemens.root>/A/x.
 */
package com.siemens.mp.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public final class StandInConnector extends ConnectorAdapter {

    public static void install() {
        ImplFactory.registerGCF("file", new StandInConnector());
    }

    public Connection open(String url, int mode, boolean timeouts) throws IOException {
        int start = 5;
        while (start < url.length() && url.charAt(start) == '/') {
            start++;
        }
        String path = url.substring(start);
        int colon = path.indexOf(':');
        if (colon >= 0) {
            path = path.substring(0, colon) + path.substring(colon + 1);
        }
        return new Folder(new File(System.getProperty("siemens.root", "."), path));
    }

    private static final class Folder implements FileConnection {
        private File file;

        Folder(File file) {
            this.file = file;
        }

        public InputStream openInputStream() throws IOException {
            return new FileInputStream(file);
        }

        public DataInputStream openDataInputStream() throws IOException {
            return new DataInputStream(openInputStream());
        }

        public OutputStream openOutputStream() throws IOException {
            return new FileOutputStream(file);
        }

        public DataOutputStream openDataOutputStream() throws IOException {
            return new DataOutputStream(openOutputStream());
        }

        public long fileSize() throws IOException {
            return file.isFile() ? file.length() : -1;
        }

        public boolean canWrite() {
            return file.canWrite();
        }

        public void setWritable(boolean writable) throws IOException {
            file.setWritable(writable);
        }

        public Enumeration list(String filter, boolean includeHidden) throws IOException {
            String[] names = file.list();
            if (names == null) {
                throw new IOException("not a folder: " + file);
            }
            String pattern = ("\\Q" + filter + "\\E").replace("*", "\\E.*\\Q");
            Vector v = new Vector();
            for (int i = 0; i < names.length; i++) {
                File f = new File(file, names[i]);
                if (names[i].matches(pattern) && (includeHidden || !f.isHidden())) {
                    v.addElement(f.isDirectory() ? names[i] + "/" : names[i]);
                }
            }
            return v.elements();
        }

        public void create() throws IOException {
            if (!file.createNewFile()) {
                throw new IOException("exists: " + file);
            }
        }

        public boolean exists() {
            return file.exists();
        }

        public void delete() throws IOException {
            if (!file.delete()) {
                throw new IOException("could not delete " + file);
            }
        }

        public void rename(String newName) throws IOException {
            File to = new File(file.getParentFile(), newName);
            if (!file.renameTo(to)) {
                throw new IOException("could not rename " + file + " to " + newName);
            }
            file = to;
        }

        public String getName() {
            return file.isDirectory() ? file.getName() + "/" : file.getName();
        }

        public void close() {
        }
    }
}
