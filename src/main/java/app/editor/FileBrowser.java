/*
 * Browses the device file system and hands a chosen file to the matching editor. directory holds
 * the current path, with "/" standing for the list of roots, and fileName holds the selected
 * entry; the editors build their file URLs from these two shared fields. refreshList fills
 * fileList for directory, and commandAction changes directory when the user navigates, dispatches
 * files by extension, and opens the resize, help and about screens. The current directory is
 * copied to Main.lastPath, which the constructor reads as its starting path.
 */
package app.editor;

import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public final class FileBrowser implements CommandListener {
	private static FileBrowser instance;
	/**
	 * Created in the static initializer so it exists before the constructor adds commands to it.
	 */
	static List fileList;
	static String directory;
	static String fileName;
	private static int index = 0;
	private static FileConnection connection = null;
	private static Enumeration entries = null;
	private static Form helpForm;
	private static Form aboutForm;

	static {
		Static.regClass(8);
		cinitclone();
	}

	public static void cinitclone() {
		fileList = new List(null, List.IMPLICIT);
	}

	public final void commandAction(Command com, Displayable dis) {
		if (com == Main.decryptCommand)
		{
			index = fileList.getSelectedIndex();
			fileName = fileList.getString(index);
			// Entries ending in '/' and the ".." row are directories, so decryption applies only
			// to files.
			if (!fileName.endsWith("/") && !fileName.equals("..")) {
				LangEditorB.decryptFile();
				Main.lastPath = directory;
			}
		}
		
		if (com == Main.resizeCommand)
		{
			index = fileList.getSelectedIndex();
			fileName = fileList.getString(index);
			if (!fileName.endsWith("/") && !fileName.equals("..")) {
				// The resize form is built on FileResizer's static fields; the size shown is read
				// by opening the file read-write.
				new FileResizer();
				FileResizer.form = new Form("D\u01b0\u0303 li\u00ea\u0323u file");
				FileResizer.form.addCommand(Main.okCommand);
				FileResizer.form.addCommand(Main.backCommand);
				FileResizer.form.setCommandListener(FileResizer.instance);
				try {
					FileResizer.connection = (FileConnection) Connector.open("file:///" + directory + fileName, Connector.READ_WRITE);
					FileResizer.size = (int) FileResizer.connection.fileSize();
					FileResizer.form.append("K\u00edch th\u01b0\u1edbc: " + FileResizer.size + " byte");
				} catch (Exception ex) {
					FileResizer.form.append("Kh\u00f4ng th\u1ec3 x\u00e1c \u0111\u1ecbnh k\u00edch th\u01b0\u1edbc t\u1eadp tin");
				}
				// Numeric field of up to 200 characters, starting at the current size.
				FileResizer.sizeField = new TextField("Ki\u0301ch th\u01b0\u01a1\u0301c m\u01a1\u0301i", String.valueOf(FileResizer.size), 200, TextField.NUMERIC);
				FileResizer.form.append(FileResizer.sizeField);
				Main.display.setCurrent(FileResizer.form);
				Main.lastPath = directory;
			}
		}
		
		if (com == List.SELECT_COMMAND)
		{
			index = fileList.getSelectedIndex();
			fileName = fileList.getString(index);
			// Handle directory traversal
			if (fileName.endsWith("/") || fileName.equals("..")) {
				String next = fileName;
				// At the root list the selection is a root name, which becomes the whole path.
				if (directory.equals("/")) {
					directory = next;
				} else if (next.equals("..")) {
					// Searching from length - 2 skips the trailing slash: from "E:/games/" the
					// slash at index 2 is found and the path becomes "E:/", while from "E:/" none
					// is found and the path returns to "/".
					index = directory
							.lastIndexOf('/', directory.length() - 2);
					if (index != -1) {
						directory = directory.substring(0, index + 1);
					} else {
						directory = "/";
					}
				} else {
					directory += next;
				}
				refreshList();
			}
			else
			{
				// The three suffix checks are independent; a file that matches none is ignored
				// apart from recording the path.
				if (fileName.endsWith(".lang"))
				{
					LangEditorB.openLang();
				}
				if (fileName.endsWith(".lng"))
				{
					LangEditor.openLang();
				}
				if (fileName.endsWith(".class"))
				{
					ClassEditor.showStrings();
				}
			}
			Main.lastPath = directory;
		}
		
			if (com == Main.backCommand)
			{
				Main.display.setCurrent(fileList);
			}
			
			if (com == Main.exitCommand)
			{
				Main.midlet.destroyApp(true);
			}
			
			if (com == Main.aboutCommand)
			{
				aboutForm = new Form("Gi\u01a1\u0301i thi\u00ea\u0323u :");
				aboutForm.append("LangEditor v.1.0\nTa\u0301c gia\u0309: editorfan\nH\u00f4\u0303 tr\u01a1\u0323 : http://forum.example\nE-mail: editorfan@mail.example\nWap: http://forum.example ^ Admin ^\rPM : 0100000000");
				aboutForm.addCommand(Main.backCommand);
				aboutForm.setCommandListener(this);
				Main.display.setCurrent(aboutForm);
			}
			if (com == Main.helpCommand)
			{
				helpForm = new Form("Tr\u1ee3 gi\u00fap");
				helpForm.append("Ch\u01b0\u01a1ng tr\u00ecnh n\u00e0y \u0111\u01b0\u1ee3c thi\u1ebft k\u1ebf \u0111\u1ec3 ch\u1ec9nh s\u1eeda 1 s\u1ed1 t\u1eadp tin cu\u0309a game Java. No\u0301 co\u0301 kha\u0309 n\u0103ng:\n- Chi\u0309nh s\u01b0\u0309a file .lng cu\u0309a game Handy-Games.\n- Chi\u0309nh s\u01b0\u0309a v\u0103n ba\u0309n ca\u0301c file .class.\n- Chi\u0309nh s\u01b0\u0309a file .lang b\u01a1\u0309i Fishlabs.\n- Gi\u1ea3i m\u00e3 t\u1eadp tin t\u1eeb Fishlabs.\n- Thay \u0111\u1ed5i k\u00edch th\u01b0\u1edbc file d\u01b0\u1edbi b\u00ean ph\u1ea3i, theo byte, c\u00f3 th\u1ec3 thay th\u1ebf c\u00e1c file v\u00e0 c\u00e1c tr\u01b0\u1eddng h\u1ee3p kh\u00e1c. \r+M\u1eddi gh\u00e9 th\u0103m forum http://forum.example"); 
				helpForm.addCommand(Main.backCommand);
				helpForm.setCommandListener(this);
				Main.display.setCurrent(helpForm);
			}
		}
	
	/**
	 * Rebuilds fileList for directory: at "/" it lists the file system roots, otherwise a ".." row
	 * followed by the directory's entries.
	 */
	private static void refreshList() {
		try {
			fileList.deleteAll();
			if ("/".equals(directory)) {
				entries = FileSystemRegistry.listRoots();
				fileList.setTitle("Danh sa\u0301ch");
			} else {
				// fileName briefly holds the directory URL; every command reads the selected row
				// again before using fileName.
				fileName = "file:///" + directory;
				fileList.append("..", Main.upIcon);
				connection = (FileConnection) Connector.open(fileName, Connector.READ);
				entries = connection.list();
				fileList.setTitle(directory);
			}
			while (entries.hasMoreElements()) {
				String entryName = (String) entries.nextElement();
				// Icons go by the first match: every root gets the drive icon, then come folders,
				// .class files, .lng or .lang files, and anything else.
				if ("/".equals(directory)) {
					fileList.append(entryName, Main.driveIcon);
				} else if (entryName.endsWith("/")) {
					fileList.append(entryName, Main.folderIcon);
				} else if (entryName.endsWith(".class")){
					fileList.append(entryName, Main.classIcon);
				} else if (entryName.endsWith(".lng") || entryName.endsWith(".lang")) {
					fileList.append(entryName, Main.langIcon);
				} else {
					fileList.append(entryName, Main.fileIcon);
				}
			}
			if (connection != null) {
				connection.close();
			}
		} catch (Exception ex) {
				try {
					if (connection != null) {
						connection.close();
					}
				} catch (Exception closing) {
				}
				Main.showError(ex.toString());
		}
	}
	/**
	 * Starts at Main.lastPath, so that field must hold a path in the same form as directory before
	 * a browser is created.
	 */
	public FileBrowser () {
		instance = this;
		directory = Main.lastPath;
		fileList.addCommand(Main.decryptCommand);
		fileList.addCommand(Main.resizeCommand);
		fileList.addCommand(Main.helpCommand);
		fileList.addCommand(Main.aboutCommand);
		fileList.addCommand(Main.exitCommand);
		fileList.setCommandListener(instance);
		refreshList();
		Main.display.setCurrent(fileList);
	}

	/**
	 * Resets each static field, including fileList, which cinitclone creates.
	 */
	public static void clears() {
		instance = null;
		fileList = null;
		directory = null;
		fileName = null;
		index = 0;
		connection = null;
		entries = null;
		helpForm = null;
		aboutForm = null;
	}
}
