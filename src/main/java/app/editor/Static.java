package app.editor;

import app.editor.javay.microedition.lcdui.Database;
import app.editor.javay.microedition.lcdui.TextBoz;

import java.util.Vector;

import lib.Stack;

/**
 * Keeps the registered class indices of LangEditor's classes on a shared Vector that is handed to
 * the Stack base.
 */
public final class Static extends Stack{
    /**
     * Filled by each class's static initialiser as it runs, so the order follows class loading,
     * not the index.
     */
    private static Vector staticvector = new Vector();

    public Static() {
        super(staticvector);
    }
    public static void regClass(int c){
        // Boxed, since a CLDC Vector holds only objects.
        staticvector.addElement(new Integer(c));
    }

    /**
     * The index-to-class mapping must agree with the numbers each class passes to regClass.
     */
    public final void cinitclones(int i) {
        // An index with no case does nothing.
        switch(i) {
        case 0: TextBoz.cinitclone(); break;
        case 1: Database.cinitclone(); break;
        case 2: Main.cinitclone(); break;
        case 3: FileResizer.cinitclone(); break;
        case 4: LangEditorB.cinitclone(); break;
        case 5: ClassEditor.cinitclone(); break;
        case 6: LangEditor.cinitclone(); break;
        case 8: FileBrowser.cinitclone(); break;
        }
    }

    /**
     * Uses the same indices as cinitclones, to release each class's static state.
     */
    public final void clears(int i) {
        switch(i) {
        case 0: TextBoz.clears(); break;
        case 1: Database.clears(); break;
        case 2: Main.clears(); break;
        case 3: FileResizer.clears(); break;
        case 4: LangEditorB.clears(); break;
        case 5: ClassEditor.clears(); break;
        case 6: LangEditor.clears(); break;
        case 8: FileBrowser.clears(); break;
        }
    }
}
