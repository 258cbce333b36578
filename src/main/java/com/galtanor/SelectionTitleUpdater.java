/*
 * Keeps a list's title matching the titles entry at its current selection, polling every 64 ms on
 * its own thread until stop() is called.
 */
package com.galtanor;

import java.util.Vector;

import javax.microedition.lcdui.List;

public final class SelectionTitleUpdater implements Runnable {
    private List list;
    private Vector titles;
    private volatile boolean stopped;

    public SelectionTitleUpdater(JarBrowser controller, List list, Vector titles) {
        this.list = list;
        this.titles = titles;
    }

    public final void run() {
        // Starting at -1 makes the first poll set the title, unless nothing is selected yet.
        int lastidx = -1;
        // A stopped updater can be started again (CommitTask does so after an edit).
        stopped = false;

        while (!stopped) {
            try {
                Thread.sleep(64);
            } catch (InterruptedException ex) {
            }

            final int t;
            if ((t = list.getSelectedIndex()) != lastidx) {
                // A selection of -1 (nothing selected) or an index past the vector's end gets the
                // placeholder title.
                if (t >= 0 && t < titles.size()) {
                    list.setTitle(titles.elementAt(t).toString());
                } else {
                    list.setTitle("??? ???");
                }
                lastidx = t;
            }
        }
    }

    public final void stop() {
        stopped = true;
    }

}
