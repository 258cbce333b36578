package c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Constant pool entry with a one-byte tag and a two-byte body that is kept as raw bytes.
 */
public class Two extends ConstantPool {
    byte[] buf = new byte[2];
    int tag;

    public Two(int paramInt) {
        tag = paramInt;
    }

    public void read(DataInputStream paramDataInputStream) throws IOException {
        paramDataInputStream.readFully(buf);
    }

    public void write(DataOutputStream paramDataOutputStream) throws IOException {
        paramDataOutputStream.writeByte(tag);
        paramDataOutputStream.write(buf);
    }
}
