package lib;

/**
 * Gives the MIDP alert types (ERROR, INFO, ...) under this package's name.
 */
public class AlertType extends javax.microedition.lcdui.AlertType {
    protected AlertType() {
    }
}
