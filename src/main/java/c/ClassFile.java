package c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 描述 Class文件
 */
public class ClassFile implements ReadAndWrite
{
	int magic; // magic number
	int minorVersion; // minor version
	int majorVersion; // major version
	ConstantPool[] pool; // constant pool entries
	int poolCount; // constant pool count

	int size;
	byte[] buf;

	/**
	 * 读取 Class文件
	 * @param vector 常量池需要的字符串
	 * @param in 输入流
	 * @throws IOException IO异常
	 */
	public void read(Vector vector, InputStream in) throws IOException
	{

		DataInputStream din = new DataInputStream(in);

		magic = din.readInt();
		minorVersion = din.readUnsignedShort();
		majorVersion = din.readUnsignedShort();

		if (magic != 0xCAFEBABE)
			throw new IOException("Invaild ClassFile ! ");

		poolCount = din.readUnsignedShort();

		// 初始长度为常量池个数的对象数组
		ConstantPool[] cp = new ConstantPool[poolCount];
		int index = 0;

		// 开始初始化常量池数据
		for (int i = 1; i < poolCount; i++)
		{
			int tag = din.readUnsignedByte();
			ConstantPool obj = null;

			switch (tag)
			{
				case 1: // 常量内容是UTF-8字符串
					// Only UTF-8 entries are numbered, in file order, and that running index is
					// passed on with the shared vector.
					obj = new Utf(tag, vector, index++);
					obj.read(din);
					cp[i] = obj;
					break;
				case 3: // 常量内容是Integer
				case 4: // 常量内容是Float
				case 9: // 常量内容是字段
				case 10: // 常量内容是方法
				case 11: // 常量内容是接口方法
				case 12: // 常量内容是字段或方法
				case 17: // dynamic constant
				case 18: // invokedynamic
					obj = new Four(tag);
					obj.read(din);
					cp[i] = obj;
					break;
				case 5:
				case 6:
					obj = new Eight(tag);
					obj.read(din);
					// Long and double entries take two slots; the second slot refers to the same
					// object so write can skip it.
					cp[i++] = obj;
					cp[i] = cp[i - 1];
					break;
				case 7: // 常量内容存放的是符号引用。类是class
				case 8: // 常量内容是字符串String
				case 16: // method type
				case 19: // module
				case 20: // package
					obj = new Two(tag);
					obj.read(din);
					cp[i] = obj;
					break;
				case 15: // method handle: a kind byte and a two-byte reference
					obj = new Three(tag);
					obj.read(din);
					cp[i] = obj;
					break;
				// An unknown tag leaves its slot null and reads no body, so the rest of the pool
				// would be misread.
				default :
					break;
			}
		}
		pool = cp;
		// 读取类的其他数据
		byte[] b = new byte[1024];
		int len = -1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 5);
		while ((len = din.read(b, 0, b.length)) != -1)
		{
			baos.write(b, 0, len);
		}
		buf = baos.getBufArray();
		size = baos.size();

	}

	/**
	 * 输出Class文件
	 * @param vector //常量池需要的字符串
	 * @param out OUTPUT数据流
	 * @throws IOException
	 */
	public void write(Vector vector, OutputStream out) throws IOException
	{

		DataOutputStream dout = new DataOutputStream(out);
		dout.writeInt(magic);
		dout.writeShort(minorVersion);
		dout.writeShort(majorVersion);
		dout.writeShort(poolCount);
		for (int i = 1; i < poolCount; i++)
		{
			pool[i].write(dout);
			// Skips the second slot of an eight-byte entry so it is written only once.
			if (pool[i] instanceof Eight)
			{
				i++;
			}
		}
		dout.write(buf, 0, size);
	}

}
