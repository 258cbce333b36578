/*
 * Finishes editing one constant. If the editor was accepted, its text replaces the selected row in
 * both the constants list and its backing vector, then the list is shown again.
 */
package com.galtanor;

public final class CommitTask implements Runnable {
    private JarBrowser controller;
    private final JarBrowser source;

    public CommitTask(JarBrowser source, JarBrowser controller) {
        this.source = source;
        this.controller = controller;
    }

    public final void run() {
        if (JarBrowser.getConstantsWriter(controller).isAccepted()) {
            String s = JarBrowser.getConstantsWriter(controller).getText();
            // The row index comes from source, so both writes hit the same position; a cancelled
            // edit changes neither.
            JarBrowser.getConstantsList(controller).set(JarBrowser.getSelectedIndex(source), s, null);
            JarBrowser.getConstants(controller).setElementAt(s, JarBrowser.getSelectedIndex(source));
        }
        JarBrowser.getDisplay(controller).setCurrent(JarBrowser.getConstantsList(controller));
        // Restarts the title updater for the constants list, stopped when the row was chosen.
        new Thread(JarBrowser.getTitleUpdater(controller)).start();
    }

}
