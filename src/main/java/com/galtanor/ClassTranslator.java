/*
 * MIDlet entry point: it builds one FileBrowser on this MIDlet's Display when constructed and runs
 * it on each startApp call.
 */
package com.galtanor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ClassTranslator extends MIDlet implements Runnable {
    private Display display = Display.getDisplay(this);
    private FileBrowser mainScreen;

    public ClassTranslator() {
        mainScreen = new FileBrowser(display, this);
    }

    public void startApp() {
        mainScreen.run();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        notifyDestroyed();
    }

    /**
     * Handed to FileBrowser as a Runnable; running it closes the application through
     * destroyApp(false).
     */
    public void run() {
        destroyApp(false);
    }

}
