/*
 * Reader and writer contract: read fills a Vector from a stream, and write saves a Vector back to
 * a stream.
 */
package c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public interface ReadAndWrite {
    public void write(Vector v,OutputStream out)throws IOException;
    public void read(Vector v,InputStream in )throws IOException;
}
