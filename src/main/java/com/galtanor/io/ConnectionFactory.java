/*
 * Opens connections by URL. A file: URL goes to a wrapper for whichever file API detectFileApi
 * found once at class load. Any other URL, and any file: URL when no file API was found, goes to
 * Connector.open. Connections are always opened read-write.
 */
package com.galtanor.io;

import java.io.IOException;

import javax.microedition.io.Connection;

import javax.microedition.io.Connector;

import unnamed.Static;

public final class ConnectionFactory {

   private static int fileApi;

   static {
      Static.regClass(11);
      cinitclone();
   }

   // 1: JSR-75 FileConnection, 2: Siemens FileConnection, 3: Siemens File, 0: none
   private static int detectFileApi() {
      // Throwable is caught because a missing class can show up as an error, not only as
      // ClassNotFoundException.
      try {
         Class.forName("javax.microedition.io.file.FileConnection");
         return 1;
      } catch (Throwable e1) {
         try {
            Class.forName("com.siemens.mp.io.file.FileConnection");
            return 2;
         } catch (Throwable e2) {
            try {
               Class.forName("com.siemens.mp.io.File");
               return 3;
            } catch (Throwable e3) {
               return 0;
            }
         }
      }
   }

   public static Connection open(String url) throws IOException {
      int mode = Connector.READ_WRITE;
      if(url == null) {
         throw new NullPointerException("url must not be null");
      } else if(mode >= 1 && mode <= 3) {
         if(url.startsWith("file:")) {
            switch(fileApi) {
            case 1:
               return new JsrFileConnection(url, mode, false);
            case 2:
               return new SiemensApiFileConnection(url, mode, false);
            case 3:
               return new SiemensFileConnection(url, mode);
            }
         }

         return Connector.open(url, mode, false);
      } else {
         throw new IllegalArgumentException("illegal mode");
      }
   }

   public static void cinitclone() {
      fileApi = detectFileApi();
   }

   /**
    * After clears, file: URLs go straight to Connector.open until cinitclone runs again.
    */
   public static void clears() {
      fileApi = 0;
   }
}
