/*
 * Runs a MIDP file browser. buildView opens the current path through ConnectionFactory and turns
 * the listing into an implicit List: drives at the root, folders ahead of files elsewhere, and a
 * help entry added at the root. commandAction handles the list. Picking a folder pushes the
 * current screen onto history and appends the name to the shared path buffer. Back pops that
 * screen and trims path to its parent, Exit runs the supplied callback, and a .zip entry hands its
 * URL to JarBrowser on a new thread. cinitclone must set rootPrefix before construction, since
 * every root check reads its length.
 */
package com.galtanor;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import com.galtanor.io.ConnectionFactory;
import com.galtanor.io.FileConnection2;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import unnamed.Static;

public final class FileBrowser implements Runnable, CommandListener {
	private Command exitCommand;
	private Command backCommand;
	private static String rootPrefix;
	/**
	 * Screens shown before each folder was entered; Back pops one, so each push must stay paired
	 * with a step of path.
	 */
	private Stack history;
	private Display display;
	private Runnable onExit;
	/**
	 * Current URL, kept ending in '/'; it is the root exactly when its length equals
	 * rootPrefix.length().
	 */
	private StringBuffer path;
	private HelpForm helpForm;
	private JarBrowser unzipper;
	private Image driveIcon;
	private Image folderIcon;
	private Image appIcon;
	private Image helpIcon;

	static {
		Static.regClass(0);
		cinitclone();
	}

	/**
	 * Returns null when the resource cannot be read, so the matching entries are shown without an
	 * icon.
	 */
	private static Image loadImage(String resName) {
		try {
			return Image.createImage(resName);
		}
		catch (java.io.IOException e) {
			return null;
		}
	}
	public FileBrowser(Display display,Runnable onExit) {
		exitCommand=new Command("Thoát",Command.EXIT,1);
		backCommand=new Command("Quay lại",Command.BACK,1);
		history=new Stack();
		path=new StringBuffer().append(rootPrefix);
		driveIcon=loadImage("/res/drive.png");
		folderIcon=loadImage("/res/folder.png");
		appIcon=loadImage("/res/application.png");
		helpIcon=loadImage("/res/help.png");
		this.display=display;
		this.onExit=onExit;
		helpForm=new HelpForm(display);
		unzipper=new JarBrowser(display);
	}
	private Displayable buildView(StringBuffer path) {
		// The help folder appended at the root is not opened as a file URL; its path maps straight
		// to the help form.
		if (path.toString().equals("file:///Trợ giúp/")) {
			return helpForm;
		}
		List lst=new List("Dịch Java - AppMaker",List.IMPLICIT);
		Connection c=null;
		Enumeration el=null;
		try {
			c=ConnectionFactory.open(path.toString());
			if (c instanceof FileConnection2) {
				FileConnection2 fc=(FileConnection2)c;
				// At the root the listing is the drives rather than the entries of a folder.
				if(path.length()==rootPrefix.length()) {
					el=fc.listRoots();
				}
				else {
					el=fc.list("*",true);
				}
				c.close();
			}
			else {
				// Only FileConnection2 listings are supported; any other connection ends in an
				// alert whose only command is Exit.
				c.close();
				Alert a=new Alert("Lỗi!","Các hệ thống tập tin không được hỗ trợ. Hãy tham khảo cho tác giả.",null,AlertType.INFO);
				a.addCommand(exitCommand);
				a.setCommandListener(this);
				return a;
			}
		}		catch (IOException e) {
			if (c!=null) {
				try {c.close();}
				catch (IOException ee) {}
			}
			String msg=e.getMessage();
			Alert a=new Alert("Lỗi I/O !",msg==null?"Có một lỗi hệ thống":msg,null,AlertType.INFO);
			// As on the list below: the root has no earlier screen to go back to.
			a.addCommand(path.length()==rootPrefix.length()?exitCommand:backCommand);
			a.setCommandListener(this);
			return a;
		}
		try {
			// A failure while sorting is printed and the listing is used as the enumeration
			// stands.
			el=sortEntries(el);
		} catch (Throwable t) { t.printStackTrace(); }
		while (el.hasMoreElements()) {
			String fn=(String)el.nextElement();
			Image icon=null;
			// Root entries get the drive icon whatever their names; elsewhere a trailing '/' marks
			// a folder, a .zip ending in any case gets the application icon, and other files get
			// none.
			if (path.length()==rootPrefix.length()) {
				icon=driveIcon;
			}
			else if (fn.endsWith("/")) {
				icon=folderIcon;
			}
			else if (endsWithIgnoreCase(fn,".zip")) {
				icon=appIcon;
			}
			lst.append(fn,icon);
		}
		if (path.length()==rootPrefix.length()) {
			lst.append("Trợ giúp/",helpIcon);
		}
		lst.addCommand(path.length()==rootPrefix.length()?exitCommand:backCommand);
		lst.setCommandListener(this);
		return lst;
	}
	// Shell sort: folders first, then by name ignoring ASCII case
	private Enumeration sortEntries(Enumeration el) {
		// Copies the entries into a Vector, then sorts with halving gaps n/2, n/4 down to 1; the
		// last pass with gap 1 is a plain insertion sort, so "b/", "A.zip", "a/" comes out as
		// "a/", "b/", "A.zip".
		Vector v=new Vector();
		while (el.hasMoreElements()) {
			v.addElement(el.nextElement());
		}
		int n=v.size();
		for (int i=n>>1; i>0; i>>=1) {
			for (int j=i; j<n; j+=i) {
				Object x=v.elementAt(j);
				String xName=x.toString();
				int k;
				for (k=j; k>0; k-=i) {
					Object y=v.elementAt(k-i);
					String yName=y.toString();
					// A folder moves ahead of any file and is compared by name only against other
					// folders; a file stops shifting as soon as it meets a folder.
					if (xName.endsWith("/")) {
						if (yName.endsWith("/")) {
							if (compareNames(xName,yName)<0) {
								v.setElementAt(v.elementAt(k-i),k);
								continue;
							}
							else
								break;
						}
						v.setElementAt(v.elementAt(k-i),k);
						continue;
					}
					else if (yName.endsWith("/")) {
						break;
					}
					if (compareNames(xName,yName)<0) {
						v.setElementAt(v.elementAt(k-i),k);
						continue;
					}
					break;
				}
				// Stores the name string in the hole left by the shifted entries.
				v.setElementAt(xName,k);
			}
		}
		return v.elements();
	}
	/**
	 * Lowers only A-Z before comparing, so "abc" against "ABD" gives -1 at 'c' < 'd'; when one
	 * name is a prefix of the other the shorter comes first, so "ab" sorts before "abc".
	 */
	private static int compareNames(String a,String b) {
		int n=a.length();
		int m=b.length();
		if (n>m)
			n=m;
		for (int i=0; i<n; i++) {
			char ca=a.charAt(i);
			if (ca>='A'&&ca<='Z')
				ca+=0x20;
			char cb=b.charAt(i);
			if (cb>='A'&&cb<='Z')
				cb+=0x20;
			if (ca<cb)
				return -1;
			if (ca>cb)
				return 1;
		}
		if (a.length()>b.length())
			return 1;
		if (a.length()<b.length())
			return -1;
		return 0;
	}
	// b is expected in lower case
	private static boolean endsWithIgnoreCase(String a,String b) {
		// Lowers only A-Z in a before matching, so "GAME.ZIP" ends with ".zip", while an a shorter
		// than b never matches.
		int n=a.length();
		int m=b.length();
		if (m>n)
			return false;
		n=n-m;
		for (int i=0; i<m; i++) {
			char ca=a.charAt(n+i);
			if (ca>='A'&&ca<='Z')
				ca+=0x20;
			if (ca!=b.charAt(i)) {
				return false;
			}
		}
		return true;
	}
	public final void run() {
		buildView(path);
		display.setCurrent(buildView(path));
	}
	public final void commandAction(Command c, Displayable d) {
		// Prints the path and the stacked screens to standard output before handling the command.
		System.out.println(path.toString());
		for (int i=0; i<history.size(); i++) {
			System.out.print(history.elementAt(i).toString()+" ");
		}
		System.out.println();
		if (c==exitCommand) {
			onExit.run();
			return;
		}
		if (c==backCommand) {
			// Returns to the screen saved when the current folder was entered.
			Displayable d2=(Displayable)history.pop();
			display.setCurrent(d2);
			String ps=path.toString();
			int pos=ps.lastIndexOf('/');
			if (pos==ps.length()-1) {
				pos=ps.lastIndexOf('/',pos-1);
			}
			path.setLength(pos+1);
			return;
		}
		List lst=(List)display.getCurrent();
		int i=lst.getSelectedIndex();
		if (i>=0&&i<lst.size()) {
			String name=lst.getString(i);
			if (name.endsWith("/")) {
				history.push(display.getCurrent());
				// Folder names end in '/', so appending one keeps path ending in '/'.
				Displayable next=buildView(path.append(name));
				// Entering help undoes the folder step: path goes back to the root and the pushed
				// screen is popped. The root list is still current here, so saveCurrent records it
				// as the screen the help form's close returns to.
				if (next==helpForm) {
					path.setLength(rootPrefix.length());
					history.pop();
					helpForm.saveCurrent();
				}
				display.setCurrent(next);
			}
			else if (endsWithIgnoreCase(name,".zip")) {
				// The archive URL is the current folder plus the selected name; the new thread
				// lets this listener return at once.
				unzipper.setJarUrl(new StringBuffer().append(path.toString()).append(name).toString());
				new Thread(unzipper).start();
			}
		}
	}
	/**
	 * Sets the root URL every path starts from; clears resets it to null.
	 */
	public static void cinitclone() {
		rootPrefix="file:///";
	}

	public static void clears() {
		rootPrefix=null;
	}

}
