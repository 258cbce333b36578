package c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Pool entry with a four-byte body, used for integer, float, reference, name-and-type, dynamic
 * and invokedynamic tags.
 */
public class Four extends ConstantPool {
	
	int tag;
	byte[] buf = new byte[4];

	public Four(int tag) {
		this.tag = tag;
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		in.readFully(buf);
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeByte(tag);
		out.write(buf);
	}

}
