/*
 * Stand-in for com.siemens.mp.io.file.FileSystemRegistry of Siemens phones, which is on no host
 * here: the roots are the folders in the folder named by the system property siemens.root, folder
 * A giving the root "A:/".
 */
package com.siemens.mp.io.file;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {

    public static Enumeration listRoots() {
        Vector roots = new Vector();
        File[] folders = new File(System.getProperty("siemens.root", ".")).listFiles();
        for (int i = 0; folders != null && i < folders.length; i++) {
            if (folders[i].isDirectory()) {
                roots.addElement(folders[i].getName() + ":/");
            }
        }
        return roots.elements();
    }
}
