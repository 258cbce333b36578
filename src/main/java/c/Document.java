package c;

import java.util.Vector;

/**
 * One open file in the editor: its lines, its name, the cursor and the first row shown.
 */
public class Document {
    /**
     * Rows of text that fit the editor view; Work sets it.
     */
    public static int maxLines;
    public Vector data;
    public String fileName;
    /**
     * Cursor column and row in data, and the first row shown.
     */
    int x, y, top;

    static {
        Static.regClass(3);
        cinitclone();
    }

    public Document(Vector data, String fileName, int maxLines) {
        this.data = data;
        this.fileName = fileName;
        // maxLines is static, so each new Document resets it for all documents.
        Document.maxLines = maxLines;
    }

    /**
     * Moves the cursor to column x of row y; the first row shown follows so that row y stays in
     * view.
     */
    public void setCursor(int x, int y) {
        this.x = x;
        this.y = y;
        if (y < top) {
            top = y;
        } else if (y >= top + maxLines) {
            // With maxLines 10 and y 25, top becomes 16, showing rows 16 to 25.
            top = y - maxLines + 1;
        }
    }

    /**
     * 0 gives the column, 1 the row in data.
     */
    public int getCursor(int i) {
        return i == 0 ? x : y;
    }

    public int globalY() {
        return y;
    }

    public static void cinitclone() {
        maxLines = 1;
    }

    public static void clears() {
        maxLines = 0;
    }
}
