/*
 * A constant pool entry whose body is a fixed two bytes: read fills buf, and write emits the tag
 * byte and then those same bytes.
 */
package c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Two extends ConstantPool {
    byte[] buf = new byte[2];
    int tag;

    public Two(int tag) {
        this.tag = tag;
    }

    public void read(DataInputStream in) throws IOException {
        in.readFully(buf);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(tag);
        out.write(buf);
    }
}
