/*
 * Drives the AppMaker MIDlet in MicroEmulator through its screens, in test-name order, because the
 * tests hand state to each other in static fields: j18 leaves the folder lists c and g, j19 leaves
 * the info form of Game.zip, and later jobs edit, save and reopen that jar. start builds a small
 * jar from the two nested classes, a manifest and a random resource, copies it under several names
 * into folder g, and adds a named pipe slow.zip whose reads block until a writer feeds it. Saved
 * jars are checked with java.util.zip and by loading the rewritten classes in a fresh class
 * loader.
 */
package com.galtanor;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.zip.*;

import javax.microedition.io.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.List;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

import app.editor.javay.microedition.lcdui.TextBoz;
import com.galtanor.archive.Manifest;
import com.galtanor.io.ConnectionFactory;
import com.galtanor.io.SiemensFileConnection;
import com.siemens.mp.io.file.StandInConnector;
import suite.Phone;

/** Jobs 18-23 of AppMaker, through com.galtanor.ClassTranslator as the suite starts it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClassTranslatorTest {
    /**
     * Hello's string constants are what the language editor lists; a calls b, so j22 also checks
     * that a call inside the rewritten class still links.
     */
    public static class Hello {
        public static String a() { b(); return "Xin chào"; }
        public static String b() { return "b"; }
    }
    public static class Bye {
        public static String c() { return "Tạm biệt"; }
    }

    /**
     * P is the jar path prefix of the nested classes, so entry names are P plus "Hello.class" or
     * "Bye.class".
     */
    static final String P = "com/galtanor/ClassTranslatorTest$", NAME = "Trò chơi";
    static File dir = new File(Phone.root(), "g");
    /**
     * res is the 3000-byte resource filled from Random(1) in start; jar holds the whole built
     * archive, which write copies under several file names.
     */
    static byte[] res = new byte[3000], jar;
    static ClassTranslator m;
    static List root, c, g;
    static Form info;
    static File siemens = new File(Phone.root().getParentFile(), "siemens");
    /**
     * The lists to leave with "Quay lại" to get back to the roots: g and c at first, then the
     * Siemens folder lists from j23, which zExit uses too.
     */
    static List[] back;

    @BeforeClass
    public static void start() throws Exception {
        new Random(1).nextBytes(res);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(bo);
        // The manifest is the second entry, not the first, and a folder entry res/ sits beside
        // res/a.bin; j19 counts one resource and j22 expects four entries after saving, so the
        // folder entry is not carried over.
        put(z, P + "Hello.class", read(ClassTranslatorTest.class.getResourceAsStream("ClassTranslatorTest$Hello.class")));
        put(z, "META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\r\nMIDlet-Name: " + NAME
                + "\r\nMIDlet-Vendor: Galt\r\nMIDlet-Version: 1.2\r\n").getBytes("UTF-8"));
        put(z, "res/", new byte[0]);
        put(z, "res/a.bin", res);
        put(z, P + "Bye.class", read(ClassTranslatorTest.class.getResourceAsStream("ClassTranslatorTest$Bye.class")));
        z.close();
        jar = bo.toByteArray();
        // Two folders and four files, each file holding the jar; mixed case and the prefix pair
        // ab/abc set up the listing order asserted in j18.
        for (String f : new String[] {"Z/", "a/", "b.txt", "Game.zip", "abc", "ab"})
            write(dir, f);
        // Bare.zip holds only a resource and no manifest, for the generic-title case in j19.
        ZipOutputStream bare = new ZipOutputStream(new FileOutputStream(new File(dir, "Bare.zip")));
        put(bare, "a.bin", res);
        bare.close();
        // mkfifo makes slow.zip a named pipe: opening it to read blocks until some thread opens it
        // to write, which holds the app mid-read in j19 and j22SaveCancel. Exit code 0 means the
        // pipe was made.
        assertEquals(0, new ProcessBuilder("mkfifo", new File(dir, "slow.zip").getPath()).start().waitFor());
        // Phone.start returns once the MIDlet shows a screen, and that first screen is the root
        // list.
        m = (ClassTranslator) Phone.start("com.galtanor.ClassTranslator");
        root = (List) Phone.current();
    }

    static void put(ZipOutputStream z, String name, byte[] b) throws IOException {
        // No entry is closed here: putNextEntry closes the previous one and close ends the last.
        z.putNextEntry(new ZipEntry(name));
        z.write(b);
    }

    /** Writes the jar under that name, or makes a folder for a name ending in '/'. */
    static void write(File base, String name) throws IOException {
        File f = new File(base, name);
        // mkdirs creates the parent folders, so nested names such as A/g/X.ZIP in j23 work.
        f.getParentFile().mkdirs();
        if (name.endsWith("/")) {
            f.mkdir();
        } else {
            FileOutputStream o = new FileOutputStream(f);
            o.write(jar);
            o.close();
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; )
            o.write(b, 0, n);
        return o.toByteArray();
    }

    static Vector<String> rows(List l) {
        Vector<String> v = new Vector<String>();
        for (int i = 0; i < l.size(); i++)
            v.add(l.getString(i));
        return v;
    }

    static String text(Form f) {
        // The forms checked here keep their text in a StringItem at index 0.
        return ((StringItem) f.get(0)).getText();
    }

    /**
     * choose with an empty label presses the list's command labelled ""; waitForNext then returns
     * whichever screen replaces l.
     */
    static List open(List l, String row) throws Exception {
        Phone.choose(l, row, "");
        return (List) Phone.waitForNext(l);
    }

    @Test
    public void j18Browse() throws Exception {
        assertEquals("Trợ giúp/", rows(root).lastElement());
        Phone.choose(root, "Trợ giúp/", "");
        Form help = (Form) Phone.waitFor(Form.class, "Trợ giúp - AppMaker");
        assertTrue(text(help).startsWith("Phần mềm dịch Java"));
        // Each "Xem tiếp thông tin" shows the next page; after nine presses in all the text again
        // starts with "Phần mềm", as the first page does.
        Phone.press(help, "Xem tiếp thông tin");
        assertTrue(text(help).startsWith("Chung tay"));
        for (int i = 0; i < 8; i++)
            Phone.press(help, "Xem tiếp thông tin");
        assertTrue(text(help).startsWith("Phần mềm"));
        Phone.press(help, "Đóng cửa sổ");
        assertSame(root, Phone.waitForNext(help));
        // The roots include c/, and g/ is the folder that start filled.
        c = open(root, "c/");
        g = open(c, "g/");
        // Folders first, then names with A-Z folded, a prefix before the longer name.
        assertEquals(Arrays.asList("a/", "Z/", "ab", "abc", "b.txt", "Bare.zip", "Game.zip", "slow.zip"), rows(g));
        // After backing out to c, g is reopened so later jobs start from a fresh g list.
        Phone.press(g, "Quay lại");
        assertSame(c, Phone.waitForNext(g));
        g = open(c, "g/");
    }

    @Test
    public void j19Open() throws Exception {
        // Cancel while the jar is still being read: the folder comes back and no info form follows.
        Phone.choose(g, "slow.zip", "");
        // "Xử lí thông tin" is the progress form shown while the jar is read.
        Form p = (Form) Phone.waitFor(Form.class, "Xử lí thông tin");
        Phone.press(p, "Hủy bỏ");
        assertSame(g, Phone.waitForNext(p));
        // Feeding the pipe ends the read that is still blocked; the half-second wait checks that
        // this finished read does not bring up the info form after the cancel.
        write(dir, "slow.zip");
        Thread.sleep(500);
        assertSame(g, Phone.current());
        // A jar with no manifest opens under the generic title.
        Phone.choose(g, "Bare.zip", "");
        // Bare.zip has no MIDlet-Name, so its form takes the title "Ứng dụng"; closing it returns
        // to g.
        Phone.press(Phone.waitFor(Form.class, "Ứng dụng"), "Đóng cửa sổ");
        until(g);
        Phone.choose(g, "Game.zip", "");
        info = (Form) Phone.waitFor(Form.class, NAME);
        // Two .class entries, three string constants (one each in a, b and c) and one resource, so
        // neither the res/ folder entry nor the manifest is counted; the Jar figure is the byte
        // length of the built archive.
        assertEquals(NAME + " [6945]\nv1.2 by Galt\nJar: " + jar.length
                + "\nTệp .class : 2\nCác hằng số : 3\nTài nguyên : 1\n", text(info));
    }

    static TextBoz edit(List l, String row) throws Exception {
        Phone.choose(l, row, "");
        // The editor title is the cursor position, a slash, the text length and "Biên tập"; row
        // "b" gives "0/1Biên tập".
        return (TextBoz) Phone.waitFor(TextBoz.class, "0/" + row.length() + "Biên tập");
    }

    static void title(List l, int row, String cls) throws Exception {
        // Selecting a row changes the list title to the class file that holds that constant;
        // waitFor polls until it does.
        l.setSelectedIndex(row, true);
        Phone.waitFor(List.class, "ClassTranslatorTest$" + cls + ".class");
    }

    @Test
    public void j20Language() throws Exception {
        Phone.press(info, "Biên tập ngôn ngữ");
        // The title is null here because it changes with the selection, so only the type is
        // matched.
        List l = (List) Phone.waitFor(List.class, null);
        // Rows follow the jar's entry order: Hello's two constants, then Bye's.
        assertEquals(Arrays.asList("Xin chào", "b", "Tạm biệt"), rows(l));
        title(l, 2, "Bye");
        title(l, 0, "Hello");
        TextBoz t = edit(l, "Xin chào");
        t.setString("Chào bạn");
        // "Chấp nhận" stores the new text in row 0; "Hủy bỏ" further down leaves row 1 as "b".
        Phone.press(t, "Chấp nhận");
        Phone.waitForNext(t);
        assertEquals("Chào bạn", l.getString(0));
        // The title follows the selection again after an edit (once the stopped poll is over).
        Thread.sleep(200);
        title(l, 2, "Bye");
        t = edit(l, "b");
        t.setString("x");
        Phone.press(t, "Hủy bỏ");
        Phone.waitForNext(t);
        assertEquals(Arrays.asList("Chào bạn", "b", "Tạm biệt"), rows(l));
        Phone.press(l, "Trở lại");
        assertSame(info, Phone.waitForNext(l));
    }

    @Test
    public void j20PagingAndJumpClamp() throws Exception {
        Phone.press(info, "Biên tập ngôn ngữ");
        List l = (List) Phone.waitFor(List.class, null);
        // Bye's constant gets 500 digits, more than one 384-character window holds.
        TextBoz t = edit(l, "Tạm biệt");
        String s = "";
        while (s.length() < 500)
            s += "0123456789";
        t.setString(s);
        // Each step is a command or a jump target, with the expected start: next goes 0 to 384,
        // next again 384 to 500 (an empty window at the end), previous 500 to 116 (500 - 384),
        // jump -3 is raised to 0, 9999 is lowered to 500, and an empty jump keeps 500.
        String[][] steps = {{"Cửa sổ sau", "384"}, {"Cửa sổ sau", "500"}, {"Cửa sổ trước", "116"},
                {"-3", "0"}, {"9999", "500"}, {"", "500"}};
        for (String[] step : steps) {
            if (step[0].startsWith("C")) {
                Phone.press(t, step[0]);
            } else {
                Phone.press(t, "Nhảy kí tự ...");
                TextBoz j = (TextBoz) Phone.waitForNext(t);
                // The jump box title carries the full text length, 500.
                assertEquals("500 Nhảy kí tự ...", j.getTitle());
                j.setString(step[0]);
                Phone.press(j, "Nhảy kí tự !");
            }
            int at = Integer.parseInt(step[1]);
            assertEquals(at + "/500Biên tập", t.getTitle());
            // The box shows at most 384 characters from the start, cut off at the text end.
            assertEquals(s.substring(at, Math.min(500, at + 384)), t.getString());
        }
        // Cancelling drops the long text, so row 2 keeps "Tạm biệt" for the save checks.
        Phone.press(t, "Hủy bỏ");
        Phone.waitForNext(t);
        assertEquals("Tạm biệt", l.getString(2));
        Phone.press(l, "Trở lại");
        Phone.waitForNext(l);
    }

    @Test
    public void j21Resources() throws Exception {
        Phone.press(info, "Tài nguyên");
        List l = (List) Phone.waitFor(List.class, "Tài nguyên");
        // Only res/a.bin is listed: the class files, the manifest and the folder entry res/ are
        // not shown as resources.
        assertEquals(Arrays.asList("res/a.bin"), rows(l));
        Phone.press(l, "Trở lại");
        assertSame(info, Phone.waitForNext(l));
    }

    /** Saves the jar shown by info at that level and reads the result back with java.util.zip. */
    static ZipFile save(File f, int level) throws Exception {
        // The save form's first item is a Gauge whose value sets the compression level; "Bắt đầu"
        // starts the save, and the info form comes back when it ends.
        Phone.press(info, "Lưu");
        Form c = (Form) Phone.waitFor(Form.class, "ExampleSite.example");
        ((Gauge) c.get(0)).setValue(level);
        Phone.press(c, "Bắt đầu");
        Phone.waitForNext(c);
        Phone.waitFor(Form.class, NAME);
        // No .tmp file is left beside the target once the save is over.
        assertFalse(new File(f.getPath() + ".tmp").exists());
        ZipFile z = new ZipFile(f);
        assertArrayEquals(res, read(z.getInputStream(z.getEntry("res/a.bin"))));
        // Even at level 0 the entry keeps method DEFLATED.
        assertEquals(ZipEntry.DEFLATED, z.getEntry("res/a.bin").getMethod());
        return z;
    }

    /**
     * With a null parent, lookups go only to the bootstrap loader and this one, so the test's own
     * compiled Hello and Bye are never used; each call makes a new Loader, so the same name can be
     * defined again.
     */
    static class Loader extends ClassLoader {
        Loader() {
            super(null);
        }

        Object call(ZipFile z, String cls, String method) throws Exception {
            byte[] b = read(z.getInputStream(z.getEntry(P + cls + ".class")));
            // defineClass with a null name takes the name from the bytes; the static method is
            // invoked with no target and no arguments.
            return defineClass(null, b, 0, b.length).getMethod(method).invoke(null);
        }
    }

    @Test
    public void j22Save() throws Exception {
        // Level 9 save over Game.zip itself.
        ZipFile z = save(new File(dir, "Game.zip"), 9);
        // Four entries: the manifest, the two classes and res/a.bin; the source's res/ folder
        // entry is gone.
        assertEquals(4, z.size());
        java.util.jar.Manifest mf = new java.util.jar.Manifest(z.getInputStream(z.getEntry("META-INF/MANIFEST.MF")));
        assertEquals(NAME, mf.getMainAttributes().getValue("MIDlet-Name"));
        // The accepted edit from j20Language shows in Hello.a, while the cancelled edits left b
        // and c as they were.
        assertEquals("Chào bạn", new Loader().call(z, "Hello", "a"));
        assertEquals("b", new Loader().call(z, "Hello", "b"));
        assertEquals("Tạm biệt", new Loader().call(z, "Bye", "c"));
        z.close();
    }

    /** Writes the jar into the FIFO slow.zip once a reader opens it. */
    static void feed() {
        // Opening the pipe to write blocks until a reader opens it, so the write runs on a daemon
        // thread that cannot keep the JVM alive.
        Thread t = new Thread() {
            public void run() {
                try {
                    write(dir, "slow.zip");
                } catch (IOException e) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void j22SaveCancel() throws Exception {
        // The save waits on the FIFO until fed, so Cancel lands after its first entry at the latest.
        File slow = new File(dir, "slow.zip");
        Phone.press(info, "Đóng cửa sổ");
        until(g);
        Phone.choose(g, "slow.zip", "");
        // Opening slow.zip reads the pipe, and this feed supplies the jar for that read.
        feed();
        info = (Form) Phone.waitFor(Form.class, NAME);
        Phone.press(info, "Lưu");
        Form c = (Form) Phone.waitFor(Form.class, "ExampleSite.example");
        Phone.press(c, "Bắt đầu");
        Phone.press(Phone.waitFor(Form.class, "Xử lí thông tin"), "Hủy bỏ");
        // Feeding the pipe after the cancel releases anything still reading it.
        feed();
        Phone.waitFor(Form.class, NAME);
        // slow.zip is still the pipe, not a regular file, so the cancelled save replaced nothing.
        assertFalse(slow.isFile());
        assertFalse(new File(dir, "slow.zip.tmp").exists());
        // The next save runs in full.
        feed();
        // A level 0 save, after which ZipFile opens slow.zip as a regular zip.
        ZipFile z = save(slow, 0);
        assertEquals(4, z.size());
        assertEquals("Tạm biệt", new Loader().call(z, "Bye", "c"));
        z.close();
    }

    @Test
    public void j23Siemens() throws Exception {
        // Drive A holds a file, an empty folder z, and the jar as X.ZIP inside folder g.
        for (String f : new String[] {"A/a.txt", "A/g/X.ZIP", "A/z/"})
            write(siemens, f);
        System.setProperty("siemens.root", siemens.getPath());
        // fileApi is a private static int that selects the file API; it is set by reflection
        // before each restart.
        Field api = ConnectionFactory.class.getDeclaredField("fileApi");
        api.setAccessible(true);
        back = new List[] {g, c};
        // i is 3, then 2; the saves use level i-2, so 1 and then 0.
        for (int i = 3; i >= 2; i--) {
            // Back to the roots, then resumed with 3: com.siemens.mp.io.File, 2: its file
            // connection API.
            for (List l : back)
                Phone.press(l, "Quay lại");
            until(root);
            if (i == 2)
                StandInConnector.install();
            api.setInt(null, i);
            // startApp rebuilds the roots with the chosen API, and waitForNext picks up the new
            // root list.
            m.startApp();
            root = (List) Phone.waitForNext(root);
            // back is refilled with this pass's folder lists, so the next pass and zExit back out
            // of A:/ and g/.
            List a = back[1] = open(root, "A:/");
            // Folders come first, then files.
            assertEquals(Arrays.asList("g/", "z/", "a.txt"), rows(a));
            Phone.choose(back[0] = open(a, "g/"), "X.ZIP", "");
            info = (Form) Phone.waitFor(Form.class, NAME);
            assertTrue(text(info).contains("Các hằng số : 3"));
            ZipFile z = save(new File(siemens, "A/g/X.ZIP"), i - 2);
            assertEquals("Xin chào", new Loader().call(z, "Hello", "a"));
            z.close();
        }
    }

    /**
     * Polls every 20 ms and fails after 500 tries, about ten seconds.
     */
    static void until(Displayable d) throws Exception {
        for (int i = 0; Phone.current() != d; i++) {
            assertTrue(i < 500);
            Thread.sleep(20);
        }
    }

    @Test
    public void rSiemensStreams() throws Exception {
        // Both streams of one connection share its handle; each keeps its own position.
        new File(siemens, "B").mkdirs();
        System.setProperty("siemens.root", siemens.getPath());
        // Uses API number 3, as j23's first pass does; the stub maps B:/s.bin to siemens/B/s.bin.
        SiemensFileConnection f = new SiemensFileConnection("file:///B:/s.bin", 3);
        OutputStream o = f.openOutputStream();
        o.write("0123456789".getBytes());
        InputStream in = f.openInputStream();
        // Input starts at 0 although output has written 10 bytes: read '0' moves to 1, skip 2 to
        // 3, skip 3 to 6, read '6' to 7, and skip 100 returns only the 3 bytes left.
        assertEquals('0', in.read());
        assertEquals(2, in.skip(2));
        assertEquals(3, in.skip(3));
        assertEquals('6', in.read());
        assertEquals(3, in.skip(100));
        assertEquals(-1, in.read());
        // The output's own position is still 10, so X is appended and the size becomes 11.
        o.write('X');
        in.close();
        o.close();
        assertEquals(11, f.fileSize());
    }

    @Test
    public void rManifest() throws Exception {
        // A blank line does not stop parsing, the line without a colon is dropped, and the vendor
        // value carries spaces.
        Manifest mf = new Manifest(new ByteArrayInputStream(("A: 1\r\n\r\nno colon\nMIDlet-Vendor:  a \n"
                + "MIDlet-Info-URL: http://x\nA: 2\nMIDlet-Name: b\nManifest-Version: 1.0").getBytes("UTF-8")));
        // The later "A: 2" replaces "A: 1"; the URL keeps its own colon because a line is split at
        // the first colon.
        assertEquals("2", mf.getAttribute("A"));
        assertEquals("http://x", mf.getAttribute("MIDlet-Info-URL"));
        assertNull(mf.getAttribute("no colon"));
        // The expected id, 97*37+98 = 3687, combines 'a' (97) and 'b' (98), so the spaces around
        // the vendor are not counted.
        assertEquals(97 * 37 + 98, mf.computeId());
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        mf.write(o);
        String w = o.toString("UTF-8");
        // Manifest-Version is written first, ahead of its place in the input, and is followed by
        // the platform line separator.
        assertTrue(w, w.startsWith("Manifest-Version: 1.0" + System.getProperty("line.separator")));
        Manifest back = new Manifest(new ByteArrayInputStream(o.toByteArray()));
        for (String k : new String[] {"A", "MIDlet-Vendor", "MIDlet-Info-URL", "MIDlet-Name", "Manifest-Version"})
            assertEquals(mf.getAttribute(k), back.getAttribute(k));
        // Without a vendor the id is -1.
        assertEquals(-1, new Manifest(new ByteArrayInputStream("MIDlet-Name: b\n".getBytes())).computeId());
    }

    @Test
    public void zExit() throws Exception {
        // On a phone with no file protocol the roots cannot be listed; the alert offers Exit.
        for (List l : back)
            Phone.press(l, "Quay lại");
        until(root);
        Field api = ConnectionFactory.class.getDeclaredField("fileApi");
        api.setAccessible(true);
        // fileApi 0 plus a file protocol that throws for every URL leaves no way to list the
        // roots.
        api.setInt(null, 0);
        ImplFactory.registerGCF("file", new ConnectorAdapter() {
            public Connection open(String url, int mode, boolean t) throws IOException {
                throw new ConnectionNotFoundException(url);
            }
        });
        m.startApp();
        Phone.press(Phone.waitFor(Alert.class, "Lỗi I/O !"), "Thoát");
        // "Thoát" ends the MIDlet, so it is no longer the current one.
        assertNotSame(m, MIDletBridge.getCurrentMIDlet());
    }
}
