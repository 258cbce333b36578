/*
 * A constant pool entry for a string kept in a shared Vector: read appends the string it reads,
 * and write emits the tag and then the element at position count.
 */
package c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Utf extends ConstantPool {
    int tag;
    int count;
    Vector UtfString;
    public Utf(int tag,Vector strings,int count){
        this.tag=tag;UtfString=strings;
        this.count=count;
    }
    public void read(DataInputStream in)throws IOException{
        UtfString.addElement(in.readUTF());
    }
    public void write(DataOutputStream out)throws IOException{
        out.writeByte(tag);
        out.writeUTF(UtfString.elementAt(count).toString());
    }
}
