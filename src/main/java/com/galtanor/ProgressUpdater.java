/*
 * Timer task that sets the owner's progress gauge to the shared byte count divided by 16, matching
 * the gauge's units.
 */
package com.galtanor;

import java.util.TimerTask;

public final class ProgressUpdater
        extends TimerTask {
    private JarBrowser owner;

    public ProgressUpdater(JarBrowser source, JarBrowser owner) {
        this.owner = owner;
    }

    public final void run() {
        int value = (int) (JarBrowser.getByteCounter(owner)[0] >> 4);
        JarBrowser.getProgressGauge(owner).setValue(value);
    }
}
