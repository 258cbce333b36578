package c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 描述 8个字节的Constant pool
 */
public class Eight extends ConstantPool
{

	int tag; // 常量池标志
	byte[] buf = new byte[8]; // 具体内容

	/**
	 * 设置常量池标志
	 * @param tag
	 */
	public Eight(int tag)
	{
		this.tag = tag;
	}

	/**
	 * 读取通用常量池
	 * @param in
	 * @throws IOException
	 */
	@Override
	public void read(DataInputStream in) throws IOException
	{
		in.readFully(buf);
	}

	/**
	 * 输出通用常量池
	 * @param out
	 * @throws IOException
	 */
	@Override
	public void write(DataOutputStream out) throws IOException
	{
		out.writeByte(tag);
		out.write(buf);
	}

}
