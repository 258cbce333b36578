package c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 描述 常量池父类
 *
 */
public abstract class ConstantPool {
	
	/**
	 * Not used by the subclasses shown; each one reads from the stream passed to read.
	 */
	DataInputStream in;

	/**
	 * 从输入流中解析该常量池
	 * 
	 * @param in
	 *            输入流
	 * @throws IOException
	 *             IO异常
	 */
	public abstract void read(DataInputStream in) throws IOException;

	/**
	 * 将该常量池写入输出流
	 * 
	 * @param out
	 *            输出流
	 * @throws IOException
	 *             IO异常
	 */
	public abstract void write(DataOutputStream out) throws IOException;

}
