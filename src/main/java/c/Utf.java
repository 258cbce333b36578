package c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * UTF-8 constant pool entry whose text sits in a shared Vector at position count.
 */
public class Utf extends ConstantPool {
    int tag;
    int count;
    Vector UtfString;
    public Utf(int paramInt1,Vector paramVector,int paramInt2){
        tag=paramInt1;UtfString=paramVector;
        count=paramInt2;
    }
    public void read(DataInputStream paramDataInputStream)throws IOException{
        // read appends to the end, while write uses index count, so the two only match when
        // entries are read in pool order.
        UtfString.addElement(paramDataInputStream.readUTF());
    }
    public void write(DataOutputStream paramDataOutputStream)throws IOException{
        paramDataOutputStream.writeByte(tag);
        paramDataOutputStream.writeUTF(UtfString.elementAt(count).toString());
    }
}
