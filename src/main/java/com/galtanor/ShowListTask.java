/*
 * Runs compressJar on the controller and, once it returns, shows the controller's info form.
 */
package com.galtanor;

public final class ShowListTask implements Runnable {
    private JarBrowser controller;

    public ShowListTask(JarBrowser source, JarBrowser controller) {
        this.controller = controller;
    }

    public final void run() {
        JarBrowser.compressJar(controller);
        JarBrowser.getDisplay(controller).setCurrent(JarBrowser.getInfoForm(controller));
    }

}
