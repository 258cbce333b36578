/*
 * Exercises the string editor through the phone harness. Each test writes a file under the root,
 * opens it from c/ with pick, edits rows through the TextBoz dialog and saves. It then compares
 * the file's bytes with what lng or table build for the expected strings. The shared files List
 * and select label are set once in start, and pick waits for that list to be current again, so
 * each test begins from the browser. Further tests cover unreadable files, a class file rewritten
 * and loaded back, decoding to a .txt file, resizing a file, and the text box's translate, undo
 * and redo with its choices read back from the record store.
 */
package app.editor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import app.editor.javay.microedition.lcdui.Database;
import app.editor.javay.microedition.lcdui.TextBoz;
import suite.Phone;

/** Jobs 12 to 17 of LangEditor, and the rules they rest on. */
public class LangEditorTest {
    /**
     * Command labels and screen titles as the editor shows them, written as Unicode escapes.
     */
    static final String LIST = "N\u00f4\u0323i dung", OK = "\u0110\u1ed3ng \u00fd", SAVE = "L\u01b0u",
            CLOSE = "\u0110\u00f3ng", ERROR = "L\u1ed7i", SAVED = "Th\u00f4ng b\u00e1o",
            RESIZE = "\u0110\u1ed5i k\u00edch th\u01b0\u1edbc";
    static List files;
    static String sel;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("app.editor.Main");
        files = (List) Phone.current();
        sel = List.SELECT_COMMAND.getLabel();
    }

    /** Lists c/ afresh, presses the command on that file and returns the screen that follows. */
    static Displayable pick(String name, String label) throws Exception {
        // Waits up to 500 × 20 ms, about 10 s, for the previous screen to close back to the
        // browser.
        for (int i = 0; i < 500 && Phone.current() != files; i++) {
            Thread.sleep(20);
        }
        // Inside a folder the first row is ".."; going up first makes choosing c/ re-read the
        // folder, so files written since show up.
        if (files.getString(0).equals("..")) {
            Phone.choose(files, "..", sel);
        }
        Phone.choose(files, "c/", sel);
        Phone.choose(files, name, label == null ? sel : label);
        // The first screen other than the browser: the strings List, an Alert or a Form.
        return Phone.waitForNext(files);
    }

    /** Waits for the alert, dismisses it and returns its text. */
    static String alert(String title) throws Exception {
        Alert a = (Alert) Phone.waitFor(Alert.class, title);
        Phone.press(a, Alert.DISMISS_COMMAND);
        // Waits for the alert to go, so the next press reaches the screen beneath it.
        Phone.waitForNext(a);
        return a.getString();
    }

    static TextBoz box(List strings, int row) throws Exception {
        strings.setSelectedIndex(row, true);
        Phone.press(strings, sel);
        // The title carries the 1-based row number, so row 0 opens the box titled with 1.
        return (TextBoz) Phone.waitFor(TextBoz.class, "Chi\u0309nh s\u01b0\u0309a " + (row + 1));
    }

    static void edit(List strings, int row, String text) throws Exception {
        TextBoz box = box(strings, row);
        // The clear command must empty the box before the new text goes in.
        Phone.press(box, "X\u00f3a");
        assertEquals("", box.getString());
        box.setString(text);
        Phone.press(box, OK);
        assertSame(strings, Phone.waitForNext(box));
        assertEquals(text, strings.getString(row));
    }

    static void write(String name, byte[] b) throws Exception {
        Files.write(new File(Phone.root(), name).toPath(), b);
    }

    static byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(Phone.root(), name).toPath());
    }

    /** HandyGame .lng: LE16 file size, version, LE16 count, count+1 LE16 offsets (from byte 2), UTF-8. */
    static byte[] lng(int version, String... s) {
        // Worked for "Hello", "World", "Bye": at = 3 + 2 × 4 = 11, the text's start measured from
        // byte 2; size = 13 + 5 + 5 + 3 = 26.
        int at = 3 + 2 * (s.length + 1), size = at + 2;
        for (String x : s) {
            size += x.getBytes(UTF_8).length;
        }
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // The first offset is at itself, where string 0 begins.
        b.putShort((short) size).put((byte) version).putShort((short) s.length).putShort((short) at);
        for (String x : s) {
            // Each further offset is where the previous string ends: 16, 21, 24, the last equal to
            // size − 2.
            b.putShort((short) (at += x.getBytes(UTF_8).length));
        }
        for (String x : s) {
            b.put(x.getBytes(UTF_8));
        }
        return b.array();
    }

    /** Fishlabs .lang: BE16 count, then each string as writeUTF writes it. */
    static byte[] table(String... s) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // The count is a big-endian short; writeUTF then adds a 2-byte length and the modified
        // UTF-8 bytes for each string.
        out.writeShort(s.length);
        for (String x : s) {
            out.writeUTF(x);
        }
        return b.toByteArray();
    }

    @Test
    public void lngEditSaveReadsBack() throws Exception {
        write("a.lng", lng(1, "Hello", "World", "Bye"));
        List strings = (List) pick("a.lng", null);
        assertEquals(Arrays.asList("Hello", "World", "Bye"), Arrays.asList(strings.getString(0),
                strings.getString(1), strings.getString(2)));
        edit(strings, 1, "Th\u1ebf gi\u1edbi");
        Phone.press(strings, SAVE);
        alert(SAVED);
        Phone.press(strings, CLOSE);
        // The file was written as version 1 and must read back as version 2 after the save.
        assertArrayEquals(lng(2, "Hello", "Th\u1ebf gi\u1edbi", "Bye"), read("a.lng"));
        strings = (List) pick("a.lng", null);
        assertEquals("Th\u1ebf gi\u1edbi", strings.getString(1));
        Phone.press(strings, CLOSE);
    }

    @Test
    public void lngNotReadable() throws Exception {
        write("v3.lng", lng(3, "Hello"));
        write("empty.lng", new byte[0]);
        byte[] bad = lng(2, "Hello");
        // Bytes 0–1 hold the size, 2 the version, 3–4 the count, so byte 5 is the low byte of the
        // first offset; 100 points past this 14-byte file.
        bad[5] = 100;
        write("bad.lng", bad);
        for (String name : new String[] {"v3.lng", "empty.lng", "bad.lng"}) {
            assertTrue(pick(name, null) instanceof Alert);
            // The version-3 and empty files must give exactly that message; bad.lng only has to
            // give some error alert. The != works because name holds the same interned literal.
            assertEquals(name != "bad.lng", alert(ERROR).equals("Sai file .lng"));
        }
    }

    /**
     * Besides two strings, the compiled class holds a long and a double constant, which must
     * survive the rewrite.
     */
    static class Sample {
        static String a() { return "Hello"; }
        static String b() { return "World"; }
        static long c() { return 1234567890123L; }
        static double d() { return 2.5e100; }
    }

    @Test
    public void classEditSaveLoads() throws Exception {
        byte[] original = Files.readAllBytes(new File(Sample.class.getResource("LangEditorTest$Sample.class").toURI()).toPath());
        write("S.class", original);
        List strings = (List) pick("S.class", null);
        // Only the two strings are listed; the long and double constants are not.
        assertEquals(2, strings.size());
        // the first save makes the file shorter, the second copies what it now holds
        for (String s : new String[] {"W", "Th\u1ebf gi\u1edbi"}) {
            // Edits whichever row is not "Hello", first to a shorter text and then to multi-byte
            // text.
            edit(strings, strings.getString(0).equals("Hello") ? 1 : 0, s);
            Phone.press(strings, SAVE);
            alert(SAVED);
        }
        Phone.press(strings, CLOSE);
        byte[] b = read("S.class");
        // Defines the saved bytes under Sample's name in a fresh loader, so the JVM must parse and
        // verify them apart from the loaded Sample.
        Class<?> k = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass(Sample.class.getName(), b, 0, b.length);
            }
        }.define();
        Object[] got = new Object[4];
        for (int i = 0; i < 4; i++) {
            // Calls a, b, c and d in turn by their one-letter names.
            java.lang.reflect.Method m = k.getDeclaredMethod("abcd".substring(i, i + 1));
            m.setAccessible(true);
            got[i] = m.invoke(null);
        }
        assertArrayEquals(new Object[] {"Hello", "Th\u1ebf gi\u1edbi", 1234567890123L, 2.5e100}, got);
        // The save goes through a .tmp copy, which must not remain afterwards.
        assertFalse(new File(Phone.root(), "S.class.tmp").exists());

        // no copy can be made: the file stays as it was
        write("T.class", original);
        // A directory holding a file at the .tmp name keeps the copy from being made, so the save
        // must fail and T.class must stay byte for byte.
        new File(Phone.root(), "T.class.tmp").mkdir();
        write("T.class.tmp/x", new byte[1]);
        strings = (List) pick("T.class", null);
        edit(strings, 0, "X");
        Phone.press(strings, SAVE);
        alert(ERROR);
        Phone.press(strings, CLOSE);
        assertArrayEquals(original, read("T.class"));
    }

    @Test
    public void langEditSaveRoundTrip() throws Exception {
        write("b.lang", table("One", "Two"));
        List strings = (List) pick("b.lang", null);
        assertEquals("Two", strings.getString(1));
        edit(strings, 0, "M\u1ed9t \u2713");
        Phone.press(strings, SAVE);
        alert(SAVED);
        Phone.press(strings, CLOSE);
        assertArrayEquals(table("M\u1ed9t \u2713", "Two"), read("b.lang"));
    }

    @Test
    public void langNotATable() throws Exception {
        byte[] two = table("One", "Two");
        // One byte short and one byte too many; opening and decoding must both reject each file
        // and leave no .txt behind.
        write("short.lang", Arrays.copyOf(two, two.length - 1));
        write("long.lang", Arrays.copyOf(two, two.length + 1));
        for (String name : new String[] {"short.lang", "long.lang"}) {
            assertTrue(pick(name, null) instanceof Alert);
            alert(ERROR);
            assertTrue(pick(name, "Gi\u1ea3i m\u00e3") instanceof Alert);
            alert(ERROR);
            assertFalse(new File(Phone.root(), name + ".txt").exists());
        }
    }

    @Test
    public void decode() throws Exception {
        write("d.lang", table("Xin ch\u00e0o", "T\u1ea1m bi\u1ec7t"));
        pick("d.lang", "Gi\u1ea3i m\u00e3");
        alert(SAVED);
        // One line per string, each ended by a newline.
        assertEquals("Xin ch\u00e0o\nT\u1ea1m bi\u1ec7t\n", new String(read("d.lang.txt"), UTF_8));
    }

    static void resize(String size) throws Exception {
        Form form = (Form) pick("r.bin", RESIZE);
        assertEquals("D\u01b0\u0303 li\u00ea\u0323u file", form.getTitle());
        ((TextField) form.get(1)).setString(size);
        Phone.press(form, OK);
    }

    @Test
    public void resizeShrinkGrow() throws Exception {
        write("r.bin", new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        resize("4");
        alert(SAVED);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, read("r.bin"));
        resize("9");
        alert(SAVED);
        // Growing pads the file with zero bytes.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 0, 0, 0, 0, 0}, read("r.bin"));
        // An empty size is rejected: the form stays up, going back returns to the browser, and the
        // file keeps its 9 bytes.
        resize("");
        alert(ERROR);
        Phone.press(Phone.waitFor(Form.class, null), "Tr\u1edf v\u1ec1");
        assertSame(files, Phone.waitFor(List.class, null));
        assertEquals(9, read("r.bin").length);
    }

    static void tap(TextBoz box, int item) throws Exception {
        // Reaches the Item's private defaultCommand by reflection and passes it to the box's
        // commandAction, as tapping the item would.
        Field f = Item.class.getDeclaredField("defaultCommand");
        f.setAccessible(true);
        box.commandAction((Command) f.get(box.get(item)), box.get(item));
    }

    @Test
    public void textBoxTranslateUndoRedo() throws Exception {
        // The local translation server is stopped in finally, even when an assertion fails.
        HttpServer server = Phone.translator();
        try {
            write("t.lng", lng(2, "one"));
            List strings = (List) pick("t.lng", null);
            TextBoz box = box(strings, 0);
            ((ChoiceGroup) box.get(1)).setSelectedIndex(1, true);
            ((ChoiceGroup) box.get(2)).setSelectedIndex(2, true);
            box.setString("Hello");
            tap(box, 3);
            // Translation arrives in the background; polls up to 10 s for the server's bracketed
            // reply.
            for (int i = 0; i < 500 && !box.getString().startsWith("["); i++) {
                Thread.sleep(20);
            }
            assertEquals("[ru] Hello", box.getString());
            // Item 4 returns to the typed text, item 5 to the row's original "one".
            tap(box, 4);
            assertEquals("Hello", box.getString());
            tap(box, 5);
            assertEquals("one", box.getString());
            Phone.press(box, "Tr\u1edf v\u1ec1");
            assertSame(strings, Phone.waitForNext(box));

            // as after a restart, the choices come back from the record store
            Database.clears();
            Database.cinitclone();
            box = box(strings, 0);
            assertEquals(1, ((ChoiceGroup) box.get(1)).getSelectedIndex());
            assertEquals(2, ((ChoiceGroup) box.get(2)).getSelectedIndex());
            assertEquals(1, ((ChoiceGroup) box.get(6)).getSelectedIndex());
            Phone.press(box, "Tr\u1edf v\u1ec1");
            Phone.press(strings, CLOSE);
        } finally {
            server.stop(0);
        }
    }
}
