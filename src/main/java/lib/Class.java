package lib;

public class Class {
    /**
     * Returns the class of that name, as java.lang.Class.forName does.
     */
    public static java.lang.Class corName(String name) throws ClassNotFoundException {
        return java.lang.Class.forName(name);
    }
}
