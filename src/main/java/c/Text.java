/*
 * Plain text reader and writer for files encoded as UTF-8. read takes the whole stream, decodes it
 * and splits it on "\n" into the vector. write joins the elements with "\n" and trims the result,
 * so leading and trailing whitespace, such as a final newline, is not written.
 */
package c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Text implements ReadAndWrite{
        public void write(Vector v,OutputStream out)throws IOException{
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < v.size(); i++) {
                sb.append(v.elementAt(i).toString());
                sb.append("\n");
            }       
            out.write(sb.toString().trim().getBytes("utf-8"));
        }
        public void read(Vector v,InputStream in )throws IOException{
               ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
               int ch;
               // Reads one byte at a time until the end of the stream, so multi-byte characters
               // are decoded only once the whole file is in memory.
               while ((ch = in.read()) != -1) {
                    baos.write(ch);
               }
               Utils.split(v,new String(baos.toByteArray(), "utf-8"),"\n");
        }
}
