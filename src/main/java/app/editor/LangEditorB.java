package app.editor;

import app.editor.javay.microedition.lcdui.TextBoz;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.List;

/**
 * Reads and writes the Fishlabs .lang string table: a big-endian 16-bit count, then each string as
 * a 16-bit length and its modified UTF-8 bytes (the writeUTF layout), up to the end of the file.
 */
public final class LangEditorB implements CommandListener {
	private static LangEditorB instance;
	private static List stringList;
	private static TextBoz textBox;
	private static Ticker ticker;
	private static FileConnection file;
	private static DataInputStream input;
	private static DataOutputStream output;
	private static String[] strings;

	static {
		Static.regClass(4);
		cinitclone();
	}

	public final void commandAction(Command com, Displayable dis) {
		if (com == Main.closeCommand)
		{
			Main.display.setCurrent(FileBrowser.fileList);
		}

		if (com == Main.okCommand)
		{
			// Row and array share the selected index, so the list and the table that gets saved
			// stay in step.
			stringList.set(stringList.getSelectedIndex(), textBox.getString(), Main.editedIcon);
			strings[stringList.getSelectedIndex()] = textBox.getString();
			Main.display.setCurrent(stringList);
		}

		if (com == Main.backCommand)
		{
			Main.display.setCurrent(stringList);
		}

		if (com == List.SELECT_COMMAND)
		{
			// The box takes at most 5000 characters; its title numbers rows from 1.
			textBox = new TextBoz("Chi\u0309nh s\u01b0\u0309a " + (stringList.getSelectedIndex() + 1), stringList.getString(stringList.getSelectedIndex()), 5000, TextField.ANY);
			ticker = new Ticker(textBox.getString());
			textBox.setTicker(ticker);
			textBox.addCommand(Main.okCommand);
			textBox.addCommand(Main.backCommand);
			textBox.addCommand(Main.clearCommand);
			textBox.setCommandListener(this);
			Main.display.setCurrent(textBox);
		}

		if (com == Main.saveCommand)
		{
			saveLang();
		}

		if (com == Main.clearCommand)
		{
			textBox.setString(null);
		}
	}

	/**
	 * Reads the selected file as a table. A short file, a broken string or bytes left after the
	 * last string mean it is not such a table.
	 */
	private static String[] readTable() throws IOException {
		// Cleared first so that finally closes only what this call opened.
		file = null;
		input = null;
		try {
			file = (FileConnection) Connector.open("file:///" + FileBrowser.directory + FileBrowser.fileName, Connector.READ);
			input = file.openDataInputStream();
			// The count is unsigned: 0 to 65535 strings.
			String[] table = new String[input.readUnsignedShort()];
			for (int i = 0; i < table.length; i++) {
				table[i] = input.readUTF();
			}
			// Any byte after the last string rejects the file.
			if (input.read() != -1) {
				throw new IOException("Sai file .lang");
			}
			return table;
		} finally {
			if (input != null) {
				input.close();
				input = null;
			}
			if (file != null) {
				file.close();
			}
		}
	}

	/**
	 * Writes data as the whole of the named file in the browser's folder, then shows saved.
	 */
	private static void writeFile(String name, byte[] data) throws IOException {
		file = (FileConnection) Connector.open("file:///" + FileBrowser.directory + name);
		try {
			// Deleted and created again, so a shorter table leaves no old bytes after its end.
			if (file.exists())
			{
				file.delete();
			}
			file.create();
			output = file.openDataOutputStream();
			output.write(data);
		} finally {
			if (output != null) {
				output.close();
			}
			file.close();
		}
		Main.showSaved();
	}

	private static void saveLang() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			output = new DataOutputStream(buffer);
			// The count takes 16 bits, the way readTable reads it back.
			output.writeShort(strings.length);
			for (int i = 0; i < strings.length; i++) {
				// writeUTF throws when a string encodes to more than 65535 bytes; the error is
				// shown and nothing is written.
				output.writeUTF(strings[i]);
			}
			output.close();
			// The whole table is built in memory first, so a failed encoding leaves the file as it
			// was.
			writeFile(FileBrowser.fileName, buffer.toByteArray());
		} catch (Exception ex) {
			Main.showError(ex.toString());
		}
	}

	public static void openLang() {
		instance = new LangEditorB();
		try {
			strings = readTable();
		} catch (Exception ex) {
			Main.showError(ex.toString());
			// On a failed read no list is built; the error alert is shown instead.
			return;
		}
		stringList = new List("N\u00f4\u0323i dung", List.IMPLICIT);
		stringList.addCommand(Main.saveCommand);
		stringList.addCommand(Main.closeCommand);
		stringList.setCommandListener(instance);

		for (int i = 0; i < strings.length; i++) {
			stringList.append(strings[i], Main.textIcon);
		}
		Main.display.setCurrent(stringList);
	}

	/**
	 * Writes the strings of the selected table beside it as plain UTF-8 text, one a line, in
	 * <name>.txt.
	 */
	public static void decryptFile() {
		try {
			String[] table = readTable();
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < table.length; i++) {
				// A string that holds a newline comes out as more than one line.
				text.append(table[i]).append('\n');
			}
			writeFile(FileBrowser.fileName + ".txt", text.toString().getBytes("UTF-8"));
		} catch (Exception ex) {
			Main.showError(ex.toString());
		}
	}

	public LangEditorB() {
		instance = this;
	}

	public static void cinitclone() {}

	public static void clears() {
		instance = null;
		stringList = null;
		textBox = null;
		ticker = null;
		file = null;
		input = null;
		output = null;
		strings = null;
	}
}
