package c;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Vector;

import javax.microedition.lcdui.*;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import suite.Phone;

/** Jobs 1-10 of the text editor, through c.Main as the suite starts it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {
    static Main m;
    static List browser;
    static File dir = new File(Phone.root(), "t");

    @BeforeClass
    public static void start() throws Exception {
        dir.mkdirs();
        write("a.txt", "Một\n\nhai".getBytes("UTF-8"));
        // Five bytes the .lng reader must refuse, the same input PluginsTest.errors rejects.
        write("bad.lng", new byte[] {5, 0, 3, 0, 0});
        Vector v = new Vector();
        v.addElement("Xin");
        v.addElement("chào");
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        new HandyGame().write(v, bo);
        write("b.lng", bo.toByteArray());
        // UCbin, type 1: 40 lines "dòng i", but 5 "Hello foo" and 30 "foo HELLO".
        StringBuffer all = new StringBuffer();
        // The line lengths are gathered in their own stream so they can be written after the text.
        DataOutputStream lens = new DataOutputStream(bo = new java.io.ByteArrayOutputStream());
        for (int i = 0; i < 40; i++) {
            String s = i == 5 ? "Hello foo" : i == 30 ? "foo HELLO" : "dòng " + i;
            all.append(s);
            // The length is counted in chars, matching writeChars' two bytes per char.
            lens.writeShort(s.length());
        }
        java.io.ByteArrayOutputStream u = new java.io.ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(u);
        // Layout: int line count, type byte, int total char count, the chars as UTF-16, then one
        // short length per line.
        d.writeInt(40);
        d.writeByte(1);
        d.writeInt(all.length());
        d.writeChars(all.toString());
        d.write(bo.toByteArray());
        write("u.bin", u.toByteArray());
        // UCbin, type 0: one line of 21000 "ạ", 63000 bytes.
        d = new DataOutputStream(u = new java.io.ByteArrayOutputStream());
        d.writeInt(1);
        d.writeByte(0);
        // 21000 three-byte UTF-8 chars make 63000 bytes, under writeUTF's 65535 limit.
        d.writeUTF(new String(new char[21000]).replace('\0', 'ạ'));
        d.writeShort(21000);
        write("big.bin", u.toByteArray());
        m = (Main) Phone.start("c.Main");
        browser = (List) Phone.current();
    }

    static void write(String name, byte[] b) throws IOException {
        FileOutputStream o = new FileOutputStream(new File(dir, name));
        o.write(b);
        o.close();
    }

    static Vector rows(List l) {
        Vector v = new Vector();
        for (int i = 0; i < l.size(); i++)
            v.addElement(l.getString(i));
        return v;
    }

    static Work w() {
        return m.teditor.w;
    }

    /** Opens a file of c/t/ by its extension from the browser; returns the editor view. */
    static Work open(String name) throws Exception {
        Phone.choose(browser, name, "OK");
        // The editor view is titled with the file's full path.
        return (Work) Phone.waitFor(Work.class, "/c/t/" + name);
    }

    /** Presses a command of the editor view; returns the screen it shows, titled as the command. */
    static Displayable press(String label) throws Exception {
        Phone.press(Phone.waitFor(Work.class, null), label);
        // Waits for a screen titled exactly as the command's label.
        return Phone.waitFor(Displayable.class, label);
    }

    /** The status line, the last string the view draws. */
    static String status() {
        final String[] last = new String[1];
        // Only the drawing calls are overridden; drawString records each string, so the last one
        // drawn remains.
        w().paint(new Graphics() {
            public void drawString(String s, int x, int y, int a) { last[0] = s; }
            public void setColor(int c) {}
            public void setFont(Font f) {}
            public void fillRect(int x, int y, int wd, int h) {}
        });
        return last[0];
    }

    static void key(int action) {
        // Turns the game action into this canvas's key code and delivers it as a key press.
        w().keyPressed(w().getKeyCode(action));
    }

    @Test
    public void j01Browse() throws Exception {
        assertEquals("Chọn ổ đĩa:", browser.getTitle());
        Phone.choose(browser, "c/", "OK");
        Phone.choose(browser, "t/", "OK");
        assertTrue(rows(browser).contains("a.txt"));
        Phone.press(browser, "Trở về");
        assertEquals("..", browser.getString(0));
        assertTrue(rows(browser).contains("t/"));
        Phone.choose(browser, "..", "OK");
        assertTrue(rows(browser).contains("c/") && !rows(browser).contains(".."));
        Phone.choose(browser, "c/", "OK");
        Phone.choose(browser, "t/", "OK");
    }

    @Test
    public void j02Open() throws Exception {
        assertEquals("[Xin, chào]", open("b.lng").doc.data.toString());
        Phone.press(press("Cửa sổ"), m.teditor.openAnother);
        assertEquals("[Một, , hai]", open("a.txt").doc.data.toString());
        // Both the .lng and the text file are now open in the same view.
        assertEquals(2, w().docs.size());
    }

    @Test
    public void j03Plugins() throws Exception {
        Phone.press(press("Cửa sổ"), m.teditor.openAnother);
        // No plug-in is mapped to .bin, so the plug-in list is shown.
        Phone.choose(browser, "u.bin", "OK");
        List plugins = (List) Phone.waitFor(List.class, "All plug-ins");
        assertEquals("[Văn bản, HandyGame, UCbin, ClassFile]", rows(plugins).toString());
        // Index 2 is UCbin in the order checked above.
        plugins.setSelectedIndex(2, true);
        Phone.press(plugins, "Trợ giúp Plugin");
        Form help = (Form) Phone.waitFor(Form.class, "Plug-in information");
        assertEquals("c.UCbin", ((StringItem) help.get(1)).getText());
        Phone.press(help, "Trở về");
        Phone.choose(plugins, "UCbin", "Chọn");
        Phone.waitFor(Work.class, "/c/t/u.bin");
        assertEquals("Hello foo", w().doc.data.elementAt(5));
    }

    @Test
    public void j04View() throws Exception {
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.UP);
        assertEquals(1, w().doc.globalY());
        int page = Document.maxLines;
        // RIGHT moves a page of Document.maxLines lines forward, and LEFT moves the same amount
        // back.
        key(Canvas.RIGHT);
        assertEquals(1 + page, w().doc.globalY());
        assertEquals(2, w().doc.top);
        key(Canvas.LEFT);
        assertEquals(1, w().doc.globalY());
        // FIRE opens the line editor on the current line.
        key(Canvas.FIRE);
        Form box = (Form) Phone.waitFor(Form.class, "Sửa dòng");
        ((TextField) box.get(0)).setString("mới");
        Phone.press(box, "OK");
        assertEquals("mới", w().doc.data.elementAt(1));
        Phone.waitFor(Work.class, null);
    }

    @Test
    public void j05GoTo() throws Exception {
        // Only "30" moves the cursor; 40 is past the last line, 39, and -1 and the empty string
        // are rejected, so each leaves it at 30.
        String[] in = {"30", "40", "-1", ""};
        for (int i = 0; i < in.length; i++) {
            Form f = (Form) press("Nhảy");
            ((TextField) f.get(0)).setString(in[i]);
            Phone.press(f, "OK");
            assertEquals(30, w().doc.globalY());
        }
    }

    static void find(String title, String text, String with, int way) throws Exception {
        Form f = (Form) press(title);
        ((TextField) f.get(0)).setString(text);
        if (with != null)
            ((TextField) f.get(1)).setString(with);
        ((ChoiceGroup) f.get(f.size() - 1)).setSelectedIndex(way, true);
        Phone.press(f, "OK");
    }

    @Test
    public void j06Search() throws Exception {
        find("Tìm", "hello", null, 2);
        assertEquals(5, w().doc.globalY());
        Phone.press(w(), "Tìm tiếp");
        assertEquals(30, w().doc.globalY());
        // The status reads current line / last line index.
        assertEquals("30/39", status());
        Phone.press(w(), "Tìm tiếp");
        assertEquals(30, w().doc.globalY());
        // With no further match the cursor stays and the status shows the not-found message.
        assertEquals("Không tìm thấy", status());
        find("Tìm", "hello f", null, 1);
        assertEquals(5, w().doc.globalY());
        assertEquals("5/39", status());
    }

    @Test
    public void j07Replace() throws Exception {
        find("Thay thế", "dòng", "hàng", 2);
        assertEquals("Đã thay thế 37", status());
        assertEquals("hàng 39", w().doc.data.elementAt(39));
        // The cursor ends on the last replaced line.
        assertEquals(39, w().doc.globalY());
        key(Canvas.UP);
        assertEquals("38/39", status());
    }

    @Test
    public void j08Translate() throws Exception {
        Phone.translator();
        Form f = (Form) press("Nhảy");
        ((TextField) f.get(0)).setString("5");
        Phone.press(f, "OK");
        f = (Form) press("Google Dịch");
        Phone.press(f, "OK");
        Form result = (Form) Phone.waitFor(Form.class, "Kết quả");
        Phone.press(result, "OK");
        Form box = (Form) Phone.waitFor(app.editor.javay.microedition.lcdui.TextBoz.class, "");
        assertEquals("[vi] Hello foo", ((TextField) box.get(0)).getString());
        Phone.press(box, "Thay thế");
        assertEquals("[vi] Hello foo", w().doc.data.elementAt(5));
    }

    @Test
    public void j09Windows() throws Exception {
        List l = (List) press("Cửa sổ");
        // Rows: a header, the current document, a separator, then every open document in the order
        // opened.
        assertEquals("[Cửa sổ hiện tại:, /c/t/u.bin, ------, /c/t/b.lng, /c/t/a.txt, /c/t/u.bin]",
                rows(l).toString());
        // Row 4 is a.txt in that list.
        l.setSelectedIndex(4, true);
        Phone.press(l, "Cửa sổ thông tin");
        Form info = (Form) Phone.waitFor(Form.class, "");
        assertTrue(((StringItem) info.get(0)).getText().indexOf("Dùng plug-ins:Văn bản") > 0);
        Phone.press(info, "Trở lại");
        Phone.press(l, m.teditor.open);
        assertEquals("/c/t/a.txt", w().getTitle());
        assertEquals("Một", w().doc.data.elementAt(0));
        l = (List) press("Cửa sổ");
        Phone.press(l, "Đóng hiện tại");
        // Closing a.txt leaves two names, and the view moves to b.lng.
        assertEquals("[/c/t/b.lng, /c/t/u.bin]", java.util.Arrays.asList(w().getDocumentNames()).toString());
        assertEquals("/c/t/b.lng", w().getTitle());
        assertTrue(m.works.elementAt(1) instanceof UCbin);
        Phone.press(press("Cửa sổ"), "Đóng toàn bộ");
        // Closing everything returns to the drive list, and m.first is set again.
        assertSame(browser, Phone.waitFor(List.class, "Chọn ổ đĩa:"));
        assertTrue(m.first);
    }

    @Test
    public void j10Save() throws Exception {
        // A file its plug-in cannot read leaves no reader behind for the next document.
        Phone.choose(browser, "bad.lng", "OK");
        // The unreadable file brings up two alerts in turn.
        Phone.waitFor(Alert.class, null);
        Phone.waitFor(Alert.class, null);
        open("a.txt");
        Phone.press(press("Cửa sổ"), m.teditor.openAnother);
        open("b.lng");
        List l = (List) press("Cửa sổ");
        // With a.txt opened before b.lng, row 3 is a.txt.
        l.setSelectedIndex(3, true);
        Phone.press(l, m.teditor.open);
        key(Canvas.FIRE);
        Form box = (Form) Phone.waitFor(Form.class, "Sửa dòng");
        ((TextField) box.get(0)).setString("Ba");
        Phone.press(box, "OK");
        Phone.press(press("Cửa sổ"), "Lưu");
        Phone.waitFor(Work.class, "/c/t/b.lng");
        assertEquals("Đã lưu", status());
        assertEquals(1, w().docs.size());
        byte[] b = new byte[99];
        FileInputStream in = new FileInputStream(new File(dir, "a.txt"));
        assertEquals("Ba\n\nhai", new String(b, 0, in.read(b), "UTF-8"));
        in.close();
        // A UCbin type 0 text grown past 65535 bytes cannot be saved, and is not shown as saved.
        Phone.choose(browser, "big.bin", "Plugins");
        Phone.choose((List) Phone.waitFor(List.class, "All plug-ins"), "UCbin", "Chọn");
        Phone.waitFor(Work.class, "/c/t/big.bin");
        // Doubling each char gives 42000 chars, or 126000 UTF-8 bytes, beyond what writeUTF can
        // store.
        find("Thay thế", "ạ", "ạạ", 2);
        l = (List) press("Cửa sổ");
        Phone.press(l, "Lưu");
        Phone.waitFor(Alert.class, null);
        Phone.press(l, "Trở lại");
        // The status still shows the cursor position rather than the saved message.
        assertEquals("0/0", status());
    }

    @Test
    public void zExit() throws Exception {
        Phone.press(browser, "Thoát");
        // Exiting makes a different MIDlet current.
        assertNotSame(m, MIDletBridge.getCurrentMIDlet());
    }
}
