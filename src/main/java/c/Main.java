/*
 * A MIDlet that opens with a file browser and lets the user read a chosen file into a text editor
 * through a reader class picked by file extension or from a plugin list. Choosing a file sets
 * path. Its extension is looked up in the Lang table loaded from /manifest.mf, and open runs the
 * named ReadAndWrite class on a background thread. The loaded lines are handed to showWork, and
 * the reader is appended to works at the same position as its document in the editor. write later
 * finds that reader by the editor's current document index and saves through it, so works and the
 * editor's documents must stay in the same order.
 */
package c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener {

    /**
     * Rebuilt from scratch by initPlugin each time it is shown, so entries never pile up across
     * visits.
     */
    private List pluginList;
    Display display = Display.getDisplay(this);
    private Command select = new Command("Chọn",Command.OK, 0);
    private Command back = new Command("Trở về",Command.BACK, 0);
    private Command info = new Command("Trợ giúp Plugin",Command.SCREEN, 0);
    /**
     * Full path of the file last chosen in the browser, such as "/E:/docs/a.txt"; the plugin
     * list's select command opens this path.
     */
    String path = "";
    private FileBrowser file = new FileBrowser();
    /**
     * True until the first document creates the TextEditor; closeAll sets it back so the next
     * document builds a new editor.
     */
    boolean first = true;
    TextEditor teditor;
    /**
     * One ReadAndWrite per opened document, kept in the editor's document order so that write can
     * index it with the editor's current index.
     */
    Vector works = new Vector();
    /**
     * Filled by initPlugin; commandAction and pluginInfo index it with the list selection, which
     * works because the list entries are appended in des order.
     */
    public PluginDescriptor[] des;
    static {
        // Code 4 is the one Static.cinitclones and Static.clears map back to Main.cinitclone and
        // Main.clears.
        Static.regClass(4);
        cinitclone();
    }
    public static Lang plugin;
    
    public Main() {
        pluginList = new List("All plug-ins", List.IMPLICIT);
       }
    public void initPlugin(){
        pluginList = new List("All plug-ins", List.IMPLICIT);
        // The plugin table is read here on each call rather than cached, so each visit shows the
        // descriptors plugin returns at that moment.
        des= plugin.getDes();
        for (int i = 0; i <des.length ; i++) {
            pluginList.append(des[i].name,null);
        }
        pluginList.setSelectCommand(select);
        pluginList.addCommand(info);
        pluginList.addCommand(back);
        pluginList.setCommandListener(this);
        display.setCurrent(pluginList);
    }
    
    public void startApp() throws MIDletStateChangeException {
        showFile();
    }

    protected void pauseApp() {}
    
    protected void destroyApp(boolean unconditional) {}

    /**
     * The first test must stay ahead of the general back case: back from the plugin list returns
     * to the file browser, while back from any other screen, such as the info form, returns to the
     * plugin list.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == pluginList && command == back) {
            showFile();
        } else if (command == back) {
            display.setCurrent(pluginList);
        } else if (command == select){
             int selectedindex = pluginList.getSelectedIndex();
             open(path,des[selectedindex].path);
        }else if(command==info){
            pluginInfo();
        }
    }
    public void pluginInfo(){
        Form form = new Form("Plug-in information");
        int selectedindex = pluginList.getSelectedIndex();
        form.append("classPath:\n  ");
        form.append(des[selectedindex].path);
        form.append("- Plug-in Help -");
        form.append(des[selectedindex].des);
        form.addCommand(back);
        form.setCommandListener(this);
        display.setCurrent(form);
    }
    /**
     * The first document constructs the TextEditor with its data; each later one is wrapped in a
     * Document capped at Document.maxLines, added to the existing window and made current. open
     * calls this while holding the lock on Main.
     */
    public void showWork(Vector work,String filename){
        if(first){
            first=false;
            teditor = new TextEditor(this,work,filename);
        }else{
            teditor.w.addDocument(new Document(work,filename,Document.maxLines));
            teditor.w.setDocument();
            teditor.showMenu(TextEditor.MENU_WORK);
        }
    }
    /**
     * While only one reader remains in works it is kept rather than removed.
     */
    public void closeWork(int index){
        if(works.size()!=1){
            works.removeElementAt(index);
        }
    }
    /**
     * Each opened document gets its own plugin instance; open appends it to works once the file is
     * read, so that its position in works lines up with the document's index in the editor.
     */
    public ReadAndWrite load(String name) throws Exception{
        return (ReadAndWrite)Class.forName(name).newInstance();
    }
    public void showFile(){
         display.setCurrent(file);
    }
    public void open(final String path, final String plugin){
       new Thread(new Runnable() {
            public void run() {
                FileConnection fconn = null;
                InputStream is = null;
                try {
                    fconn = (FileConnection) Connector.open("file://" + path, Connector.READ);
                    is = fconn.openInputStream();
                    ReadAndWrite obj = load(plugin);
                    Vector work = new Vector();
                    obj.read(work,is);
                    // One file at a time, so that works and the editor's documents keep one order.
                    synchronized (Main.this) {
                        works.addElement(obj);
                        showWork(work,path);
                    }
                    fconn.close();
                    is.close();

                 }catch (java.lang.ClassNotFoundException ex1){
                        display.setCurrent(new Alert(null, "ClassNotFoundException:"+ex1.getMessage(), null, AlertType.ERROR));
                }catch(Exception e) {
                    display.setCurrent(new Alert(null, e.getMessage(), null, AlertType.ERROR));
                } finally {
                    try {
                        if (fconn != null)
                            fconn.close();
                        if(is!=null)
                                is.close();
                    } catch (Exception _ex) {
                    }
                }
                
            }

        }).start();

    }
    /**
     * Drops every reader and the editor, and resets first so that the next showWork constructs a
     * fresh TextEditor.
     */
    public void closeAll(){
        works = new Vector();
        teditor.w.docs=null;
        teditor.w = null;
        teditor=null;
        first = true;
        System.gc();
    } 
    /**
     * Saves the editor's current document through the reader stored at the same index in works,
     * then closes that document and its reader.
     */
    private final void write(final String path) {
            FileConnection fconn = null;
            OutputStream os = null;
            try {
                    fconn = (FileConnection) Connector.open("file://" + path);
                    // An existing file is deleted and created again so writing starts on an empty
                    // file and no bytes of a longer old version remain after the new content.
                    if (!fconn.exists())
                            fconn.create();
                    else {
                            fconn.delete();
                            fconn.create();
                    }
                    os = fconn.openOutputStream();
                    ((ReadAndWrite)works.elementAt(teditor.w.index)).write(teditor.w.getDocument().data,os);
                    // closeWork runs before closeDocument and with the same index, so works and
                    // the editor's documents lose the entry at one position and stay aligned.
                    closeWork(teditor.w.index);
                    teditor.w.closeDocument(); 
                    os.close();
                    fconn.close();
                    teditor.showMenu(TextEditor.MENU_WORK);
            }catch (IOException ioex) {
                    // A failed save is recorded in Work.success and reported in an alert; the
                    // document stays open because the close steps above were skipped.
                    Work.success = false;
                    display.setCurrent(new Alert(null, "IOException: "+ioex.getMessage(), null, AlertType.ERROR));
            } catch(Exception e) {
                    Work.success = false;
                    display.setCurrent(new Alert(null, e.getMessage(), null, AlertType.ERROR));
            } finally {
                    try {
                            if (os != null)
                                    os.close();
                            if (fconn != null)
                                    fconn.close();
                    } catch (Exception _ex) {
                    }
            }
    }
    /**
     * Writes on a background thread, to the file name stored in the current document.
     */
    public final void write(){
        new Thread(new Runnable() {
            public void run() {
                write(teditor.w.getDocument().fileName);
            }

        }).start();
    }
    /**
     * Loads the extension-to-plugin table from the /manifest.mf resource; called from the static
     * initializer and through Static code 4.
     */
    public static void cinitclone() {
        plugin = Lang.getLang("/manifest.mf");
    }
    public static void clears() {
        plugin = null;
    }
    /**
     * File browser screen. currDirName "/" means the list shows file system roots; otherwise it
     * holds a path ending in "/", such as "E:/docs/".
     */
    private class FileBrowser extends List implements CommandListener, Runnable {

        private String currDirName = "" + '/';
        private Enumeration files;
        private Command cancel = new Command("Hủy", Command.SCREEN, 0);
        private Command exit = new Command("Thoát", Command.EXIT, 1);
        private Command up = new Command("Trở về", Command.BACK, 0);
        private Command open = new Command("OK", Command.OK, 0);
        private Command cmdPlugins = new Command("Plugins", Command.SCREEN, 0);
        
        public FileBrowser() {
            super("Chọn ổ đĩa:", List.IMPLICIT);
            setSelectCommand(open);
            addCommand(cmdPlugins);
            addCommand(cancel);
            addCommand(exit);
            addCommand(up);
            setCommandListener(this);
            showCurrDir();
        }

        public void run() {
            try {
                deleteAll();
                if ("/".equals(currDirName)) {
                    files = FileSystemRegistry.listRoots();
                    while (files.hasMoreElements()) {
                        append((String) files.nextElement(), null);
                    }
                } else {
                    FileConnection fconn = (FileConnection) Connector.open("file:///" + currDirName, Connector.READ);
                    try {
                        files = fconn.list();
                    } finally {
                        fconn.close();
                    }
                    append("..", null );
                    while (files.hasMoreElements()) {
                        append((String) files.nextElement(), null);
                    }
                }
            } catch (Exception ex) {
            }
        }

        /**
         * Root names end in "/", so choosing "E:/" at the root sets currDirName to "E:/", and
         * choosing "docs/" then gives "E:/docs/". For "..", the slash search starts before the
         * trailing slash: "E:/docs/" finds index 2 and becomes "E:/", while "E:/" finds none and
         * goes back to "/".
         */
        private void traverseDirectory(String fileName) {
            if (currDirName.equals("/") && !fileName.equals("..")) {
                currDirName = fileName;
            } else if (fileName.equals("..")) {
                int slashIndex = currDirName.lastIndexOf('/', currDirName.length() - 2);
                if (slashIndex != -1) {
                    currDirName = currDirName.substring(0, slashIndex + 1);
                } else {
                    currDirName = "/";
                }
            } else {
                currDirName = (new StringBuffer(currDirName)).append(fileName).toString();
            }
        }

        /**
         * The listing runs on its own thread, but join makes this call wait until the list is
         * refilled.
         */
        private void showCurrDir() {
            Thread t = new Thread(this);
            t.start();
            try {
                t.join();
            } catch (Exception ex) {
            }
        }

        public void commandAction(Command command, Displayable displayable) {
            if (command.equals(open)) {
                String currFile = getSelectedString();
                if (currFile.endsWith("/") || currFile.equals("..")) {
                    traverseDirectory(currFile);
                    showCurrDir();
                } else {
                    // The extension is taken from the last '.' with the dot included:
                    // "/E:/docs/a.txt" looks up ".txt". When no reader is found, the plugin list
                    // opens so the user can pick one.
                    Main.this.path = "/" + currDirName + currFile;
                    int index = Main.this.path.lastIndexOf('.');
                    if(index!=-1&&!plugin.get(Main.this.path.substring(index)).equals("Lỗi")){
                        Main.this.open(Main.this.path,plugin.get(Main.this.path.substring(index)));
                    }else{
                        Main.this.initPlugin();
                    }
                }
            } else if (command.equals(exit)) {
                Main.this.destroyApp(true);
                Main.this.notifyDestroyed();
            } else if (command.equals(up)) {
                traverseDirectory("..");
                showCurrDir();
            } else if (command.equals(cmdPlugins)) {
                // Only files, not directories, can be opened with a manually chosen plugin.
                String currFile = getSelectedString();
                if (!currFile.endsWith("/")) {
                    Main.this.path = "/" + currDirName + getSelectedString();
                    Main.this.initPlugin();
                }
            } else if (command.equals(cancel)) {
                // Returns to the editor's window menu only once an editor exists.
                if(!first)
                    teditor.showMenu(TextEditor.MENU_WINDOW);
            }
        }

        private String getSelectedString() {
            return getString(getSelectedIndex());
        }

   }
}
