/*
 * Reads and writes a string table made of a little-endian 16-bit file size, a type byte, a 16-bit
 * string count, count+1 absolute offsets and then the UTF-8 strings back to back. read() appends
 * each string to the vector, taking its length from the gap between neighbouring offsets. write()
 * rebuilds every offset from the vector's current strings and always writes type 2.
 */
package c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class HandyGame implements ReadAndWrite
{

	/*
	 * format:file size\0x2\count\offset1\offset2\offset3\......\offsetn\content
	 */
	int fileSize;
	int type;
	int count;

	public void read(Vector vector, InputStream in) throws IOException
	{
		fileSize = readLittle(in);
		type = in.read(); //get file type
		// File types 0 to 2 are accepted; -1, an empty stream, is not.
		if (type > 2 || type < 0)
			throw new IOException("Không phải là HandyGame file.lng");
		count = readLittle(in);
		int[] offsets = new int[count + 1];
		for (int i = 0; i < offsets.length; i++)
		{
			offsets[i] = readLittle(in);
		}
		for (int i = 0; i < offsets.length - 1; i++)
		{
			vector.addElement(readString(in, offsets[i + 1] - offsets[i]));
		}
	}

	/**
	 * The low byte comes first, so bytes 0x34 then 0x12 give 0x1234.
	 */
	private int readLittle(InputStream in) throws IOException
	{
		int l = in.read();
		return ((in.read() & 0xFF) << 8) | (l & 0xFF);
	}

	private String readString(InputStream in, int len) throws IOException
	{
		byte[] b = new byte[len];
		in.read(b, 0, b.length);
		return new String(b, "UTF-8");
	}

	public void write(Vector vector, OutputStream out) throws IOException
	{
		ByteArrayOutputStream bs = new ByteArrayOutputStream(fileSize);
		//加1是多加一个内容大小项
		int[] offs = new int[vector.size() + 1];
		// The header is 2 bytes of size, 1 of type and 2 of count (5 bytes), plus 2 bytes per
		// offset. With three strings that is 4 × 2 + 5 = 13, where the first string starts.
		offs[0] = offs.length * 2 + 5;
		int length = 0;
		for (int i = 0; i < offs.length - 1; i++)
		{
			byte[] b = vector.elementAt(i).toString().getBytes("utf-8");
			length += b.length;
			offs[i + 1] = offs[i] + b.length;
			bs.write(b);
		}
		bs.close();
		fileSize = offs[0] + length;
		writeLittle(fileSize, out);
		out.write(2);
		writeLittle(offs.length - 1, out);
		for (int i = 0; i < offs.length; i++)
		{
			writeLittle(offs[i], out);
		}
		out.write(bs.getBufArray(), 0, bs.size());
	}

	/**
	 * Only the low 16 bits are written, so sizes or offsets above 65535 lose their high bits.
	 */
	private void writeLittle(int i, OutputStream out) throws IOException
	{
		out.write(i & 0xFF);
		out.write((i & 0xFF00) >> 8);
	}

}
