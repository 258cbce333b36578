/*
 * Stand-in for com.siemens.mp.io.File, the file API of Siemens phones, which is on no host here.
 * It works on a folder of this machine named by the system property siemens.root: the phone path
 * "A:/x" is <siemens.root>/A/x. It has only the members that com.galtanor.io.SiemensFileConnection
 * and its two streams call. Handles are indexes into one table shared by every File object.
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class File {
    private static final Vector handles = new Vector();

    /** The file of this machine behind a phone path. */
    private static java.io.File local(String path) {
        int colon = path.indexOf(':');
        if (colon >= 0) {
            path = path.substring(0, colon) + path.substring(colon + 1);
        }
        return new java.io.File(System.getProperty("siemens.root", "."), path);
    }

    private static RandomAccessFile file(int handle) throws IOException {
        Object f = handle >= 0 && handle < handles.size() ? handles.elementAt(handle) : null;
        if (f == null) {
            throw new IOException("bad handle " + handle);
        }
        return (RandomAccessFile) f;
    }

    /** Opens the file for reading and writing, making it empty when missing; returns its handle. */
    public int open(String fileName) throws IOException {
        RandomAccessFile f = new RandomAccessFile(local(fileName), "rw");
        synchronized (handles) {
            int handle = handles.indexOf(null);
            if (handle < 0) {
                handles.addElement(f);
                return handles.size() - 1;
            }
            handles.setElementAt(f, handle);
            return handle;
        }
    }

    public int close(int fileDescriptor) throws IOException {
        file(fileDescriptor).close();
        handles.setElementAt(null, fileDescriptor);
        return 0;
    }

    /** Returns the count read, -1 at the end of the file. */
    public int read(int fileDescriptor, byte[] buf, int offset, int numBytes) throws IOException {
        return file(fileDescriptor).read(buf, offset, numBytes);
    }

    public int write(int fileDescriptor, byte[] buf, int offset, int numBytes) throws IOException {
        file(fileDescriptor).write(buf, offset, numBytes);
        return numBytes;
    }

    /** Moves to that absolute position, at most the file's length; returns the new position. */
    public int seek(int fileDescriptor, int seekpos) throws IOException {
        RandomAccessFile f = file(fileDescriptor);
        f.seek(Math.max(0, Math.min(seekpos, f.length())));
        return (int) f.getFilePointer();
    }

    public int length(int fileDescriptor) throws IOException {
        return (int) file(fileDescriptor).length();
    }

    public static int truncate(int fileDescriptor, int size) throws IOException {
        file(fileDescriptor).setLength(size);
        return 0;
    }

    /** 1 when the file or folder exists, 0 when not. */
    public static int exists(String fileName) {
        return local(fileName).exists() ? 1 : 0;
    }

    public static boolean isDirectory(String pathName) throws IOException {
        return local(pathName).isDirectory();
    }

    /** The names in the folder in name order, folders without a trailing '/'. */
    public static String[] list(String pathName) throws IOException {
        String[] names = local(pathName).list();
        if (names == null) {
            throw new IOException("not a folder: " + pathName);
        }
        java.util.Arrays.sort(names);
        return names;
    }

    public static int delete(String fileName) throws IOException {
        if (!local(fileName).delete()) {
            throw new IOException("could not delete " + fileName);
        }
        return 0;
    }

    public static int rename(String source, String dest) throws IOException {
        if (!local(source).renameTo(local(dest))) {
            throw new IOException("could not rename " + source + " to " + dest);
        }
        return 0;
    }
}
