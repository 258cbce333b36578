package app.editor;

import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Form;

/**
 * Sets a file to a new size: a smaller size cuts the file there, a larger one appends zero bytes
 * up to it. FileBrowser fills in the form, the read-write connection and the size now.
 */
public final class FileResizer implements CommandListener {
	static FileResizer instance;
	static Form form;
	static FileConnection connection;
	static int size = 0;
	static TextField sizeField;

	static {
		Static.regClass(3);
		cinitclone();
	}

	public final void commandAction(Command com, Displayable dis) {
		if (com == Main.okCommand)
		{
			try {
				int newSize = Integer.parseInt(sizeField.getString());
				// Read again: when FileBrowser could not read it, size is still the last file's.
				size = (int) connection.fileSize();
				if (newSize < size) {
					connection.truncate(newSize);
				} else if (newSize > size) {
					// The stream opens at the current end, so the zero bytes follow the existing
					// content.
					OutputStream output = connection.openOutputStream(size);
					// One zero buffer of at most 2048 bytes serves every write; growing 100 bytes
					// to 5000 writes 2048, 2048 and 804.
					byte[] zeros = new byte[Math.min(2048, newSize - size)];
					for (int left = newSize - size; left > 0; left -= zeros.length) {
						output.write(zeros, 0, Math.min(zeros.length, left));
					}
					output.close();
				}
				connection.close();
				// The list is made current before the alert, so dismissing the alert returns to
				// the list.
				Main.display.setCurrent(FileBrowser.fileList);
				Main.showSaved();
			} catch (Exception ex) {
				Main.showError(ex.toString());
			}
		}

		if (com == Main.backCommand)
		{
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ex) {
			}
			Main.display.setCurrent(FileBrowser.fileList);
		}
	}

	public FileResizer() {
		instance = this;
	}

	public static void cinitclone() {}

	public static void clears() {
		instance = null;
		form = null;
		connection = null;
		size = 0;
		sizeField = null;
	}
}
