package c;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** Readable class to encode strings.
 */
public class URLEncode {

	private static boolean[] dontNeedEncoding; // true nếu ký tự không cần mã hóa

	static {
		Static.regClass(6);
		cinitclone();
	}

	public static String encode(String s) {
		boolean needToChange = false;
		StringBuffer out = new StringBuffer(s.length());			// Tạo một chuỗi ban đầu để lưu các chuỗi kết quả
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {		// Bắt đầu lặp lại từng ký tự trong chuỗi
			int c = s.charAt(i);
			// Only letters, digits and " -_.*" pass through; everything else is percent-encoded.
			if (c < 256 && dontNeedEncoding[c]) {	// Nếu nó không cần phải được mã hóa, chỉ cần bao gồm nó như là
				if (c == ' ') {						// khoảng trắng thành '+'
					c = '+';
				}
				out.append((char)c);
				needToChange = true;
			} else {
				try {
					// The first unsafe char after a safe run starts a new buffer.
					if (needToChange) {
						buf = new StringBuffer();
						needToChange = false;
					}
					buf.append((char)c);
					// A high surrogate followed by a low one is encoded as a single pair.
					if (c >= 0xd800 && c <= 0xdbff) {	// cặp surrogate UTF-16
						if ( (i+1) < s.length()) {
							int d = (int)s.charAt(i+1);
							if (d >= 0xdc00 && d <= 0xdfff) {
								buf.append((char)d);
								i++;	// Tăng lên đến đây để bỏ qua ký tự thứ hai
							}
						}
					}
				} catch (Exception e) {
					buf = new StringBuffer();
					continue;
				}
				String str = buf.toString();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos2 = new DataOutputStream(baos);
				try {
					// writeUTF writes modified UTF-8, so a NUL becomes C0 80 instead of 00.
					dos2.writeUTF(str);
					dos2.flush();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// bỏ 2 byte độ dài do writeUTF ghi ở đầu
				byte[] ba = baos.toByteArray();
				byte[] ba2 = new byte[ba.length - 2];
				for (int k=0; k<ba2.length; k++)
					ba2[k] = ba[k+2];
				for (int k=0; k<ba2.length; k++) {
					out.append('%');
					// Each byte becomes %XX in uppercase hex, so 'é' becomes %C3%A9.
					out.append(forDigit((ba2[k] >> 4) & 0xF, 16));
					out.append(forDigit(ba2[k] & 0xF, 16));
				}
				buf = new StringBuffer();
				try {
					dos2.close();
					baos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return out.toString();
	}

	/**
	 * Out-of-range digits give '0' instead of throwing.
	 */
	private static char forDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0)) {
			return '0';
		}
		if (digit < 10) {
			return (char)('0' + digit);
		} else {
			return (char)('A' + digit - 10);
		}
	}

	public static void cinitclone() {
		dontNeedEncoding = new boolean[256];
		/** Tạo giá trị bảng
		*/
		for (int i=0; i<256; i++) {
			int v = i;					// Giá trị Ascii của ký tự
			boolean b = (v >= '0' && v <= '9')
					|| (v >= 'A' && v <= 'Z')
					|| (v >= 'a' && v <= 'z');	// b= true nếu là ký tự từ 0 --> 9, a,b,c --> z, A,B,C --> Z
			dontNeedEncoding[i] = b;			// Lưu b cho từng ký tự
		}

		// Space is kept here so encode can turn it into '+'.
		dontNeedEncoding[' '] = true;
		dontNeedEncoding['-'] = true;
		dontNeedEncoding['_'] = true;
		dontNeedEncoding['.'] = true;
		dontNeedEncoding['*'] = true;
	}

	public static void clears() {
		dontNeedEncoding = null;
	}
}
