/*
 * Registers class codes in a shared static vector passed to the Stack base class, and maps each
 * code to one class's static setup and clear methods. cinitclones and clears use the same code
 * table, for example code 4 for Main and codes 2 and 6 both for URLEncode. A code added to one
 * switch needs the same case in the other, so that setup and clearing apply to the same class.
 */
package c;

import app.editor.javay.microedition.lcdui.Database;
import app.editor.javay.microedition.lcdui.TextBoz;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack{
    private static Vector staticvector = new Vector();

    public Static() {
        super(staticvector);
    }
    /**
     * Main's static initializer calls this with 4.
     */
    public static void regClass(int c){
        staticvector.addElement(new Integer(c));
    }


    public final void cinitclones(int i) {
        switch(i) {
        case 0: TextBoz.cinitclone(); break;
        case 1: Database.cinitclone(); break;
        case 2: URLEncode.cinitclone(); break;
        case 3: Document.cinitclone(); break;
        case 4: Main.cinitclone(); break;
        case 5: TextEditor.cinitclone(); break;
        case 6: URLEncode.cinitclone(); break;
        case 7: Utils.cinitclone(); break;
        case 8: Work.cinitclone(); break;
        }
    }

    public final void clears(int i) {
        switch(i) {
        case 0: TextBoz.clears(); break;
        case 1: Database.clears(); break;
        case 2: URLEncode.clears(); break;
        case 3: Document.clears(); break;
        case 4: Main.clears(); break;
        case 5: TextEditor.clears(); break;
        case 6: URLEncode.clears(); break;
        case 7: Utils.clears(); break;
        case 8: Work.clears(); break;
        }
    }
}
