/*
 * Drives the editor MIDlet through the phone harness: before the test it makes a folder and three
 * empty files with different extensions under the emulated root, then starts app.editor.Main. The
 * single test opens c/ and checks that each expected row carries the icon Main keeps for its kind.
 * It then walks into the folder and back, and lists a folder that is deleted between listing and
 * opening. Finally it opens the two info forms and presses exit, waiting until the bridge reports
 * a different current MIDlet.
 */
package app.editor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import suite.Phone;

/** Job 11: browse with icons, Help and About forms, Exit. */
public class BrowseTest {
    static MIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        // Created before the MIDlet starts, so the first listing of c/ already holds the folder
        // and the three files.
        new File(Phone.root(), "d").mkdirs();
        for (String name : new String[] {"x.lng", "y.class", "z.txt"}) {
            new FileOutputStream(new File(Phone.root(), name)).close();
        }
        midlet = Phone.start("app.editor.Main");
    }

    @Test
    public void browseHelpAboutExit() throws Exception {
        List files = (List) Phone.waitFor(List.class, "Danh sa\u0301ch");
        String SEL = List.SELECT_COMMAND.getLabel();
        Phone.choose(files, "c/", SEL);
        assertEquals("c/", files.getTitle());
        assertEquals("..", files.getString(0));
        assertNotNull(Main.upIcon);
        assertNotNull(Main.fileIcon);
        // Each expected row is paired by index with the icon it must show; the list's order is not
        // assumed.
        String[] rows = {"..", "d/", "x.lng", "y.class", "z.txt"};
        Image[] icons = {Main.upIcon, Main.folderIcon, Main.langIcon, Main.classIcon, Main.fileIcon};
        for (int i = 0; i < files.size(); i++) {
            int k = Arrays.asList(rows).indexOf(files.getString(i));
            // Rows not in the table (k is -1) are skipped, so other files under the root do not
            // break the test.
            if (k >= 0) {
                assertSame(rows[k], icons[k], files.getImage(i));
                // Nulling a found row stops a repeated name from matching twice.
                rows[k] = null;
            }
        }
        // Five nulls means every expected row was listed exactly once with its icon.
        assertEquals(Arrays.asList(new String[5]), Arrays.asList(rows));
        Phone.choose(files, "d/", SEL);
        assertEquals("c/d/", files.getTitle());
        // d is empty, so only the ".." row remains.
        assertEquals(1, files.size());
        Phone.choose(files, "..", SEL);
        // The first ".." goes from c/d/ to c/, the second from c/ to the drive list.
        Phone.choose(files, "..", SEL);
        // a folder gone before it is listed: the error, and ".." still leads back
        File gone = new File(Phone.root(), "gone");
        gone.mkdir();
        // The folder exists when c/ is listed and is gone before it is opened, so opening its row
        // fails with the error alert.
        Phone.choose(files, "c/", SEL);
        gone.delete();
        Phone.choose(files, "gone/", SEL);
        Phone.press(Phone.waitFor(Alert.class, "L\u1ed7i"), Alert.DISMISS_COMMAND);
        Phone.choose(files, "..", SEL);
        assertEquals("c/", files.getTitle());
        Phone.choose(files, "..", SEL);
        assertEquals("Danh sa\u0301ch", files.getTitle());
        assertEquals("/", Main.lastPath);

        Phone.press(files, "Tr\u1ee3 gi\u00fap");
        Phone.press(Phone.waitFor(Form.class, "Tr\u1ee3 gi\u00fap"), "Tr\u1edf v\u1ec1");
        // A null title accepts any List.
        Phone.waitFor(List.class, null);
        Phone.press(files, "Gi\u1edbi thi\u1ec7u");
        Phone.press(Phone.waitFor(Form.class, "Gi\u01a1\u0301i thi\u00ea\u0323u :"), "Tr\u1edf v\u1ec1");
        assertSame(files, Phone.waitFor(List.class, null));

        Phone.press(files, "Tho\u00e1t");
        // Gives the exit up to 5000 ms, polling every 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
