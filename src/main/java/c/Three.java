package c;

/**
 * Constant pool entry with a one-byte tag and a three-byte body that is kept as raw bytes.
 */
public class Three extends Two {

    public Three(int paramInt) {
        super(paramInt);
        buf = new byte[3];
    }
}
