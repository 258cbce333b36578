/*
 * Reads and writes a list of lines as an int count, a type byte, all the text joined, then one
 * short length in characters per line. Type 0 stores the joined text as one writeUTF string. Any
 * other non-negative type stores an int char count followed by UTF-16 chars. read rebuilds each
 * line by cutting successive lengths from the text. The type value is taken from read and reused
 * by write, so an instance that has not read anything writes type 0.
 */
package c;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class UCbin implements ReadAndWrite {
	private int count;
	private byte type;
	public void read(Vector info,InputStream is)throws IOException {
		DataInputStream dis=new DataInputStream(is);
		count=dis.readInt();
		type=dis.readByte();
		if(type<0)throw new IOException();
		if(type==0){
			String ts=dis.readUTF();
			int length=0;
			for(int i=0;i<count;i++){
				short lineLength=dis.readShort();
				// Rejects any length that is negative or runs past the text. Example: text "abcde"
				// with lengths 2 and 3 gives "ab" and "cde".
				if(lineLength<0||length+lineLength>ts.length())throw new IOException();
				info.addElement(ts.substring(length, length+lineLength));
				length+=lineLength;
			}
			
		}else{
			int length=dis.readInt();
			if(length<0)throw new IOException();
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<length;i++){
				sb.append(dis.readChar());
			}
			String chars=sb.toString();
			int len=0;
			for(int i=0;i<count;i++){
				short lineLength=dis.readShort();
				if(lineLength<0||len+lineLength>chars.length())throw new IOException();
				info.addElement(chars.substring(len,len+lineLength));
				len+=lineLength;
			}
			
		}
		
	}
	public void write(Vector info,OutputStream os)throws IOException{
		DataOutputStream dos=new DataOutputStream(os);
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		DataOutputStream dosChar=new DataOutputStream(bos);
		// số dòng phải khớp với nội dung hiện tại
		count=info.size();
		dos.writeInt(count);
		dos.writeByte(type);
		// This check runs only after the count and the type have been written.
		if(type<0)throw new IOException();
		if(type==0){
			int count=info.size();int index=0;int j=0;
			int[]len=new int[this.count];
			for(int i=0;i<count;i++){
				String line=info.elementAt(i).toString();
				byte[]bytes=line.getBytes("utf-8");
				// độ dài tính theo ký tự, khớp với read()
				bos.write(bytes);len[j]=line.length();index+=bytes.length;j++;
			}
			// writeUTF writes the modified UTF-8 that readUTF in read() expects, and throws rather
			// than cut a text of more than 65535 bytes.
			dos.writeUTF(new String(bos.toByteArray(), "utf-8"));
			for(int i=0;i<len.length;i++){
				dos.writeShort(len[i]);
			}
			
		}else{
			int count=info.size();int index=0;int j=0;
			int[]len=new int[this.count];
			for(int i=0;i<count;i++){
			String line=info.elementAt(i).toString();
			dosChar.writeChars(line);len[j]=line.length();index+=line.length();j++;
			}
			// index is the total number of chars, which is the length that read expects before the
			// chars.
			dos.writeInt(index);
			dos.write(bos.toByteArray());
			for(int i=0;i<len.length;i++){
				dos.writeShort(len[i]);
			}
			
		}
		
	}
	

}
