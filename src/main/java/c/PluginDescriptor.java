/*
 * Parses one plugin table line into a class path, a display name and a help text. In the line
 * c.Text "Text" "Plain text", the first space-separated token is the class path, and the second
 * and fourth quote-separated tokens are the name and the help text.
 */
package c;

import java.util.StringTokenizer;

public class PluginDescriptor {
    public String name;
    public String path;
    public String des;
    public PluginDescriptor(String s){
        StringTokenizer stro = new StringTokenizer(s," ");
        path=stro.nextToken();
        stro = new StringTokenizer(s,"\"");
        stro.nextToken();
        name = stro.nextToken();
        stro.nextToken();
        des = stro.nextToken();
    }
}
