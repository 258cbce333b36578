/*
 * Unit checks on the plug-in readers and writers, with no emulator. Each ReadAndWrite fills a
 * Vector of strings from a stream and writes them back, and the tests require the bytes to
 * round-trip exactly. ClassFile is checked by changing a string in a compiled class that uses a
 * lambda, then loading and running the rewritten bytes. The errors test gives each reader input it
 * must reject with IOException. Utils.split and replace with replaceCount, and the extension table
 * in Main.plugin, are checked last.
 */
package c;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The rules the editor's jobs rest on: the plug-ins' round trips and errors, Utils, Lang. */
public class PluginsTest {
    /** Its lambda puts method handle, method type and invokedynamic entries in the pool. */
    public static class Hello {
        public String toString() {
            // The "Hello" the test edits is the lambda's result, so the rewritten class must still
            // run the lambda.
            return ((java.util.function.Supplier<String>) () -> "Hello").get();
        }
    }

    static Vector read(ReadAndWrite p, byte[] b) throws IOException {
        Vector v = new Vector();
        p.read(v, new ByteArrayInputStream(b));
        return v;
    }

    static byte[] write(ReadAndWrite p, Vector v) throws IOException {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        p.write(v, o);
        return o.toByteArray();
    }

    /**
     * Passes only if read throws IOException; a normal return reaches fail(), whose AssertionError
     * is not caught.
     */
    static void fails(ReadAndWrite p, byte[] b) {
        try {
            read(p, b);
            fail();
        } catch (IOException e) {
        }
    }

    /** count 2, the type, then the lines "ạ" and "bcd" as UCbin stores them. */
    static byte[] ucbin(int type, int length) throws IOException {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        d.writeInt(2);
        d.writeByte(type);
        if (type == 0)
            d.writeUTF("ạbcd");
        else {
            d.writeInt(length);
            d.writeChars("ạbcd");
        }
        d.writeShort(1);
        d.writeShort(3);
        return o.toByteArray();
    }

    @Test
    public void roundTrips() throws Exception {
        byte[] text = "Một\n\nhai\n ba".getBytes("UTF-8");
        Vector v = read(new Text(), text);
        assertEquals("[Một, , hai,  ba]", v.toString());
        assertArrayEquals(text, write(new Text(), v));

        HandyGame hg = new HandyGame();
        v = new Vector(Arrays.asList("Xin", "", "chào"));
        byte[] b = write(hg, v);
        // 2 size, 1 type, 2 count, 2 per each of count+1 offsets, then the UTF-8 text
        assertEquals(13 + 8, b.length);
        // The size fits in the low byte, which comes first in little-endian order.
        assertEquals(b.length, b[0]);
        assertEquals(v, read(hg, b));
        assertArrayEquals(b, write(hg, read(new HandyGame(), b)));

        for (int type = 0; type < 2; type++) {
            b = ucbin(type, 4);
            UCbin u = new UCbin();
            assertEquals("[ạ, bcd]", read(u, b).toString());
            assertArrayEquals(b, write(u, read(u, b)));
        }
    }

    @Test
    public void classFileRewritten() throws Exception {
        InputStream in = getClass().getResourceAsStream("PluginsTest$Hello.class");
        Vector v = new Vector();
        ClassFile cf = new ClassFile();
        cf.read(v, in);
        v.setElementAt("Xin chào", v.indexOf("Hello"));
        final byte[] b = write(cf, v);
        Class c = new ClassLoader(getClass().getClassLoader()) {
            Class load() {
                return defineClass(Hello.class.getName(), b, 0, b.length);
            }
        }.load();
        // Loading and calling the rewritten class shows the edited string reached the lambda's
        // result.
        assertEquals("Xin chào", c.newInstance().toString());
    }

    @Test
    public void errors() throws Exception {
        fails(new HandyGame(), new byte[] {5, 0, 3, 0, 0});
        fails(new HandyGame(), new byte[0]);
        fails(new ClassFile(), new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBF, 0, 0, 0, 50, 0, 1});
        // A char count of -1 must be refused.
        fails(new UCbin(), ucbin(1, -1));
        byte[] b = ucbin(0, 0);
        // The second-to-last byte is the high byte of the last line's length, making it longer
        // than the text.
        b[b.length - 2] = -1;
        fails(new UCbin(), b);
    }

    @Test
    public void utils() {
        Vector v = new Vector();
        Utils.split(v, "", "\n");
        Utils.split(v, "\na\n\nb\n", "\n");
        Utils.split(v, "x", "");
        // An empty input yields one empty string; "\na\n\nb\n" yields "", a, "", b, ""; an empty
        // separator leaves "x" whole; seven elements in all.
        assertEquals("[, , a, , b, , x]", v.toString());
        assertEquals("aaXaa", Utils.replace("aXa", "a", "aa"));
        assertEquals(2, Utils.replaceCount);
        // Matches are found left to right without overlap: "aa" is replaced once and the trailing
        // "a" stays.
        assertEquals("ba", Utils.replace("aaa", "aa", "b"));
        assertEquals(1, Utils.replaceCount);
        // An empty target changes nothing and counts zero.
        assertEquals("abc", Utils.replace("abc", "", "-"));
        assertEquals(0, Utils.replaceCount);
        assertEquals("x", Utils.replace("xy", "y", ""));
    }

    @Test
    public void manifest() {
        Lang l = Main.plugin;
        assertEquals("c.Text", l.get(".txt"));
        // .bin has no plug-in, and get returns the error text in its place.
        assertEquals("Lỗi", l.get(".bin"));
        PluginDescriptor[] d = l.getDes();
        assertEquals(4, d.length);
        // The four plug-ins are listed in manifest order, with ClassFile last.
        assertEquals("c.ClassFile", d[3].path);
        assertEquals("ClassFile", d[3].name);
    }
}
