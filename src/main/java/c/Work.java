package c;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The editor view: the rows of the current document from its first shown row, the cursor row
 * marked, and a status line under them. Up and down move a row, left and right a page, fire edits
 * the line; the commands open TextEditor's screens.
 */
public class Work extends Canvas implements CommandListener {
    /**
     * Set before a save and cleared when it fails; the status line then says the file was saved.
     */
    public static boolean success;
    public Vector docs = new Vector();
    public Document doc;
    /**
     * Place of doc in docs, the same as its reader's place in Main.works.
     */
    public int index;
    /**
     * Replacements to report, -1 when there is no replace to report.
     */
    public int count = -1;
    private TextEditor teditor;
    private Font font = Font.getDefaultFont();
    private Command cmdGoto = new Command("Nhảy", Command.SCREEN, 1);
    private Command cmdLine = new Command("Sửa dòng", Command.SCREEN, 2);
    private Command cmdSearch = new Command("Tìm", Command.SCREEN, 3);
    private Command cmdNext = new Command("Tìm tiếp", Command.SCREEN, 4);
    private Command cmdReplace = new Command("Thay thế", Command.SCREEN, 5);
    private Command cmdGoogle = new Command("Google Dịch", Command.SCREEN, 6);
    private Command cmdWindow = new Command("Cửa sổ", Command.SCREEN, 7);

    static {
        Static.regClass(8);
        cinitclone();
    }

    public Work(TextEditor teditor, Vector data, String fileName) {
        this.teditor = teditor;
        // One row is kept for the status line.
        addDocument(new Document(data, fileName, Math.max(1, getHeight() / font.getHeight() - 1)));
        setDocument();
        addCommand(cmdGoto);
        addCommand(cmdLine);
        addCommand(cmdSearch);
        addCommand(cmdNext);
        addCommand(cmdReplace);
        addCommand(cmdGoogle);
        addCommand(cmdWindow);
        setCommandListener(this);
    }

    public void addDocument(Document d) {
        docs.addElement(d);
    }

    /**
     * The document added last becomes the current one.
     */
    public void setDocument() {
        // Title first, then the current document and index.
        openDocument(docs.size() - 1);
        setDocument(docs.size() - 1);
    }

    /**
     * Makes document i the current one.
     */
    public void setDocument(int i) {
        doc = getDocument(i);
        index = i;
    }

    /**
     * Shows the name of document i as the view's title.
     */
    public void openDocument(int i) {
        setTitle(getDocument(i).fileName);
    }

    /**
     * Drops the current document, never the last one; the one before it becomes current.
     */
    public void closeDocument() {
        if (docs.size() > 1) {
            docs.removeElementAt(index);
            // Closing the first document makes the new first one current.
            int i = index > 0 ? index - 1 : 0;
            openDocument(i);
            setDocument(i);
        }
    }

    public Document getDocument() {
        return doc;
    }

    public Document getDocument(int i) {
        return (Document) docs.elementAt(i);
    }

    public String[] getDocumentNames() {
        String[] names = new String[docs.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getDocument(i).fileName;
        }
        return names;
    }

    protected void paint(Graphics g) {
        int h = font.getHeight();
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Stops at the end of data, so an empty document draws no rows.
        for (int i = 0; i < Document.maxLines && doc.top + i < doc.data.size(); i++) {
            int row = doc.top + i;
            // The cursor row is drawn white on dark blue.
            if (row == doc.globalY()) {
                g.setColor(0x0000A0);
                g.fillRect(0, i * h, getWidth(), h);
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0x000000);
            }
            g.drawString(row + ": " + doc.data.elementAt(row), 0, i * h, Graphics.TOP | Graphics.LEFT);
        }
        // The status line reports the last replace, failed search or save until the next key or
        // command; otherwise it shows the cursor row and the last row.
        String status = doc.globalY() + "/" + (doc.data.size() - 1);
        // A replace count wins over a failed search, and a failed search over a save.
        if (count > -1) {
            status = "Đã thay thế " + count;
        } else if (!teditor.isSearch) {
            status = "Không tìm thấy";
        } else if (success) {
            status = "Đã lưu";
        }
        g.setColor(0xE0E0E0);
        // The status row sits right under the last text row, maxLines rows down.
        g.fillRect(0, Document.maxLines * h, getWidth(), h);
        g.setColor(0x000000);
        g.drawString(status, 0, Document.maxLines * h, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Each message of the status line is shown once: the next key or command drops it.
     */
    private void clearStatus() {
        count = -1;
        teditor.isSearch = true;
        success = false;
    }

    protected void keyPressed(int keyCode) {
        // Every key drops the status message before it acts.
        clearStatus();
        int action = getGameAction(keyCode);
        int y = doc.globalY();
        int last = doc.data.size() - 1;
        if (action == UP && y > 0) {
            // Every move puts the cursor at column 0.
            doc.setCursor(0, y - 1);
        } else if (action == DOWN && y < last) {
            doc.setCursor(0, y + 1);
        } else if (action == LEFT) {
            // A page up stops at row 0.
            doc.setCursor(0, Math.max(0, y - Document.maxLines));
        } else if (action == RIGHT && last >= 0) {
            doc.setCursor(0, Math.min(last, y + Document.maxLines));
        } else if (action == FIRE && last >= 0) {
            teditor.showMenu(TextEditor.MENU_LINE);
        }
        repaint();
    }

    public void commandAction(Command c, Displayable d) {
        clearStatus();
        // Editing and translating need a current line.
        boolean line = doc.data.size() > 0;
        if (c == cmdGoto) {
            teditor.showMenu(TextEditor.MENU_GOTO);
        } else if (c == cmdLine && line) {
            teditor.showMenu(TextEditor.MENU_LINE);
        } else if (c == cmdSearch) {
            teditor.showMenu(TextEditor.MENU_SEARCH);
        } else if (c == cmdNext) {
            // Searches again for TextEditor.buf from the row after the cursor, so the match at the
            // cursor is not found again.
            teditor.search(doc.globalY() + 1, TextEditor.buf);
        } else if (c == cmdReplace) {
            teditor.showMenu(TextEditor.MENU_REPLACE);
        } else if (c == cmdGoogle && line) {
            teditor.showMenu(TextEditor.MENU_GOOGLE);
        } else if (c == cmdWindow) {
            teditor.showMenu(TextEditor.MENU_WINDOW);
        }
        repaint();
    }

    public static void cinitclone() {
        success = false;
    }

    public static void clears() {
        success = false;
    }
}
