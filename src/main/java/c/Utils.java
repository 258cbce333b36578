package c;

import java.util.Vector;

/**
 * String helpers of the text editor: splitting a file into lines and replacing text in a line.
 */
public final class Utils {
    /**
     * How many occurrences the last replace call changed.
     */
    public static int replaceCount;

    static {
        Static.regClass(7);
        cinitclone();
    }

    /**
     * Appends to v every piece of s between delimiters, empty pieces and the last one included,
     * so "a\n\nb\n" gives "a", "", "b" and "".
     */
    public static void split(Vector v, String s, String delim) {
        int start = 0;
        int i;
        // An empty delimiter adds s whole as one piece.
        while (delim.length() > 0 && (i = s.indexOf(delim, start)) != -1) {
            v.addElement(s.substring(start, i));
            start = i + delim.length();
        }
        // So an empty s gives one empty piece.
        v.addElement(s.substring(start));
    }

    /**
     * Returns s with each occurrence of from replaced by to, left to right, without rescanning
     * the inserted text; an empty from changes nothing.
     */
    public static String replace(String s, String from, String to) {
        // Static, so each call overwrites the count of the call before.
        replaceCount = 0;
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int i;
        while (from.length() > 0 && (i = s.indexOf(from, start)) != -1) {
            sb.append(s.substring(start, i)).append(to);
            // Scanning resumes after the match: replace("aaa", "aa", "b") gives "ba" and a count
            // of 1.
            start = i + from.length();
            replaceCount++;
        }
        sb.append(s.substring(start));
        return sb.toString();
    }

    public static void cinitclone() {
        replaceCount = 0;
    }

    public static void clears() {
        replaceCount = 0;
    }
}
