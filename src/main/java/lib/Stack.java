package lib;

import java.util.Vector;

/**
 * Base of each package's Static registry: the Vector holds the indices the package's classes
 * registered, and cinitclones/clears map each index to that class's static state.
 */
public abstract class Stack {
    /**
     * Kept by reference, so indices the owner adds later are seen here too.
     */
    protected Vector classes;

    public Stack(Vector classes) {
        this.classes = classes;
    }

    public abstract void cinitclones(int i);

    public abstract void clears(int i);
}
