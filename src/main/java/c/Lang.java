package c;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A table of "key: value" lines read from a UTF-8 resource, such as /manifest.mf, which names the
 * plug-in of each file extension and describes every plug-in.
 */
public class Lang {
    private Hashtable table = new Hashtable();

    /**
     * Reads the resource; a missing or unreadable one gives an empty table.
     */
    public static Lang getLang(String name) {
        Lang lang = new Lang();
        try {
            // getResourceAsStream gives null for a missing resource; the read then throws and the
            // catch leaves the table empty.
            InputStream in = lang.getClass().getResourceAsStream(name);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            int ch;
            while ((ch = in.read()) != -1) {
                baos.write(ch);
            }
            in.close();
            Vector lines = new Vector();
            // Decoded as a whole before splitting, so no character is cut between lines.
            Utils.split(lines, new String(baos.toByteArray(), "UTF-8"), "\n");
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.elementAt(i).toString();
                int colon = line.indexOf(':');
                // A line without a colon, or starting with one, is skipped; the value keeps any
                // later colons, and trim drops the carriage return of CRLF lines.
                if (colon > 0) {
                    // A repeated key keeps its last value.
                    lang.table.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        } catch (Exception e) {
        }
        return lang;
    }

    /**
     * Returns the value of key, or "Lỗi" when there is none.
     */
    public String get(String key) {
        Object value = table.get(key);
        return value == null ? "Lỗi" : value.toString();
    }

    /**
     * One descriptor for each Plugin-1, Plugin-2, ... value, in order, up to the first number
     * missing.
     */
    public PluginDescriptor[] getDes() {
        Vector v = new Vector();
        for (int i = 1; table.containsKey("Plugin-" + i); i++) {
            v.addElement(new PluginDescriptor(get("Plugin-" + i)));
        }
        PluginDescriptor[] des = new PluginDescriptor[v.size()];
        v.copyInto(des);
        return des;
    }
}
