package c;

/**
 * A java.io.ByteArrayOutputStream whose buffer can be written out without copying it.
 */
public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
    public ByteArrayOutputStream(int size) {
        super(size);
    }

    /**
     * Returns the buffer itself; only the first size() bytes are written.
     */
    public byte[] getBufArray() {
        // A later write may swap in a larger array; take it last.
        return buf;
    }
}
