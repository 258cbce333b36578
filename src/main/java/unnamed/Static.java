package unnamed;

import com.galtanor.FileBrowser;
import com.galtanor.HelpForm;
import com.galtanor.JarBrowser;
import com.galtanor.PagedTextEditor;
import com.galtanor.archive.zip.Crc32;
import com.galtanor.archive.zip.DeflateTables;
import com.galtanor.archive.zip.JarEntry;
import com.galtanor.io.ConnectionFactory;

import java.util.Vector;

import lib.Stack;

/**
 * Keeps the registered class indices of AppMaker's classes on a shared Vector that is handed to
 * the Stack base.
 */
public final class Static extends Stack{
    /**
     * Static, so every instance shares one Vector, and indices registered before any instance
     * exists are still seen.
     */
    private static Vector staticvector = new Vector();

    public Static() {
        super(staticvector);
    }
    public static void regClass(int c){
        // Nothing filters duplicates: registering an index twice adds it twice.
        staticvector.addElement(new Integer(c));
    }

    /**
     * The index-to-class mapping must agree with the numbers each class passes to regClass.
     */
    public final void cinitclones(int i) {
        // Indices 6 to 9 and any other unlisted index match no case and do nothing.
        switch(i) {
        case 0: FileBrowser.cinitclone(); break;
        case 1: HelpForm.cinitclone(); break;
        case 2: JarBrowser.cinitclone(); break;
        case 3: PagedTextEditor.cinitclone(); break;
        case 4: Crc32.cinitclone(); break;
        case 5: DeflateTables.cinitclone(); break;
        case 10: JarEntry.cinitclone(); break;
        case 11: ConnectionFactory.cinitclone(); break;
        }
    }

    /**
     * Uses the same indices as cinitclones, to release each class's static state.
     */
    public final void clears(int i) {
        switch(i) {
        case 0: FileBrowser.clears(); break;
        case 1: HelpForm.clears(); break;
        case 2: JarBrowser.clears(); break;
        case 3: PagedTextEditor.clears(); break;
        case 4: Crc32.clears(); break;
        case 5: DeflateTables.clears(); break;
        case 10: JarEntry.clears(); break;
        case 11: ConnectionFactory.clears(); break;
        }
    }
}
