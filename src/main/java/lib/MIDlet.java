package lib;

/**
 * Base of the suite's MIDlets; the application manager drives them through the MIDP MIDlet.
 */
public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
}
