package c;

/**
 * Constant pool entry with a one-byte tag and a three-byte body that is kept as raw bytes.
 */
public class Three extends Two {

    public Three(int tag) {
        super(tag);
        // The body is always three bytes, whatever the tag.
        buf = new byte[3];
    }
}
