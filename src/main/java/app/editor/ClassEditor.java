/*
 * Lists and edits the text held in a Java class file's constant pool. showStrings parses the pool
 * of the file named by FileBrowser.directory and FileBrowser.fileName, keeps every UTF8 entry in
 * constants, and shows one list row per String constant, with stringIndexes mapping each row to
 * the pool slot it references. commandAction edits those slots through a text box. saveChanges
 * copies the file to a .tmp sibling, then rebuilds the original from that copy, writing the edited
 * strings in place of the old ones and copying the other bytes across. All state is static and
 * shared by these calls, so showStrings must run before any edit or save.
 */
package app.editor;

import app.editor.javay.microedition.lcdui.TextBoz;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.List;

/**
 * One instance serves as command listener for both the string list and the editing text box, and
 * every field is static, so only one class file can be edited at a time.
 */
public final class ClassEditor implements CommandListener {
	private static ClassEditor instance;
	private static List stringList;
	private static TextBoz textBox;
	/**
	 * Byte length of the class file, set when it is read and again after each save; saveChanges
	 * uses it as a floor on how many bytes to copy when available() reports fewer.
	 */
	private static int fileSize = 0;
	/**
	 * Reused as a counter: in showStrings it counts the String constants found, and in saveChanges
	 * it counts source bytes consumed up to the end of the constant pool.
	 */
	private static int offset = 0;
	private static int constantCount = 0;
	private static int remaining = 0;
	private static int chunkSize = 0;
	private static FileConnection sourceFile;
	private static FileConnection tempFile;
	private static DataInputStream input;
	private static DataOutputStream output;
	/**
	 * Indexed by constant pool slot; only UTF8 slots get a value, and slot 0 is never filled
	 * because pool indexes start at 1.
	 */
	private static String[] constants;
	private static byte[] data;
	private static byte[] buffer;
	private static byte[] oldBytes;
	/**
	 * Pool indexes named by String constants, in pool order, one per list row; stringRefs is sized
	 * to the pool count and stringIndexes is its copy trimmed to the number found.
	 */
	private static int[] stringRefs;
	private static int[] stringIndexes;
	private static Ticker ticker;

	static {
		Static.regClass(5);
		cinitclone();
	}

	public final void commandAction(Command com, Displayable dis) {
		if (com == Main.okCommand)
		{
			// The selected row is mapped to its UTF8 slot, so two rows that point at the same slot
			// both get the edit in the saved file, though only the selected row's label changes.
			constants[stringIndexes[stringList.getSelectedIndex()]] = textBox.getString();
			stringList.set(stringList.getSelectedIndex(), textBox.getString(), Main.editedIcon);
			Main.display.setCurrent(stringList);
		}
		
		if (com == List.SELECT_COMMAND)
		{
			// Text box limited to 5000 characters, titled with the one-based row number and
			// preloaded with the row's current text; the ticker repeats that text as it was when
			// the box opened.
			textBox = new TextBoz("Chi\u0309nh s\u01b0\u0309a " + (stringList.getSelectedIndex() + 1), stringList.getString(stringList.getSelectedIndex()), 5000, TextField.ANY);
			ticker = new Ticker(textBox.getString());
			textBox.setTicker(ticker);
			textBox.addCommand(Main.okCommand);
			textBox.addCommand(Main.backCommand);
			textBox.addCommand(Main.clearCommand);
			textBox.setCommandListener(this);
			Main.display.setCurrent(textBox);
		}
		
		if (com == Main.closeCommand)
		{
			Main.display.setCurrent(FileBrowser.fileList);
		}
		
		if (com == Main.backCommand)
		{
			Main.display.setCurrent(stringList);
		}
		
		if (com == Main.saveCommand)
		{
			saveChanges();
		}
		
		if (com == Main.clearCommand)
		{
			textBox.setString(null);
		}
	}
	
	// Copies the class file to a .tmp file, then rewrites the original with the edited constant pool strings
	private static void saveChanges() {
		try {
			try {
				// Mode 1 is Connector.READ, so the source is only read while its bytes go to the
				// .tmp file, which is deleted first if an earlier save left it behind.
				sourceFile = (FileConnection) Connector.open("file:///" + FileBrowser.directory + FileBrowser.fileName,
						1);
				tempFile = (FileConnection) Connector.open("file:///" + FileBrowser.directory + FileBrowser.fileName + ".tmp");
				if (tempFile.exists())
				{
					tempFile.delete();
				}
				tempFile.create();
				input = sourceFile.openDataInputStream();
				output = tempFile.openDataOutputStream();
				buffer = new byte[2048];
				remaining = input.available();
							
				// available() can come back short on a file stream, so the copy length is raised
				// to the size recorded when the file was last read or saved.
				if (fileSize > remaining)
				{
					remaining = fileSize;
				}
				
				while (remaining > 0)
				{
					// Copies in blocks of at most 2048 bytes: a 5000-byte file goes across as
					// 2048, 2048 and 904.
					chunkSize = Math.min(2048, remaining);
					input.readFully(buffer, 0, chunkSize);
					output.write(buffer, 0, chunkSize);
					remaining-=chunkSize;
				}
				input.close();
				output.close();
				sourceFile.close();
				tempFile.close(); 
			} catch (Exception ex) {
				Main.showError(ex.toString());
				return;
			}
			
			// Second pass: the copy becomes the input and the original is deleted and recreated. A
			// failure from here on leaves the .tmp copy in place.
			tempFile = (FileConnection) Connector.open("file:///" + FileBrowser.directory + FileBrowser.fileName + ".tmp", Connector.READ_WRITE);
			sourceFile = (FileConnection) Connector.open("file:///" + FileBrowser.directory + FileBrowser.fileName);
			
			if (sourceFile.exists())
			{
				sourceFile.delete();
			}
				
			sourceFile.create();
			input = tempFile.openDataInputStream();
			output = sourceFile.openDataOutputStream();
			data = new byte[fileSize = (int) tempFile.fileSize()];
			input.read(data, 0, 8);
			output.write(data, 0, 8);
			input.read(data, 0, 2);
			output.write(data, 0, 2);
			// Big-endian unsigned pool count; the 10 bytes copied so far are the magic number, the
			// minor and major version, and this count.
			constantCount = (data[0] & 0xFF) << 8 | data[1] & 0xFF;
			// Starts offset at the 10 header bytes plus one tag byte for each of the constantCount
			// - 1 entries, so a count of 20 starts it at 29. Each case then adds its payload
			// length.
			offset = constantCount + 9;
			
			// walk the constant pool, replacing UTF8 entries (tag 1) with the edited strings
			for (int x = 1; x < constantCount; x++) {
				input.read(data, 0, 1);
				output.write(data, 0, 1);
				switch (data[0] & 0xFF) {
				case 1 :
					if (constants[x] != null)
					{
						// writeUTF emits a 2-byte length and modified UTF-8, the same form the
						// pool uses, so the entry may grow or shrink. The old length and bytes are
						// then read and dropped to keep the input aligned, and offset grows by the
						// old size because it tracks the input.
						output.writeUTF(constants[x]);
						input.read(data, 0 ,2);
						oldBytes = new byte[(data[0] & 0xFF) << 8 | data[1] & 0xFF];
						input.read(oldBytes);
						offset+=oldBytes.length + 2;
					}
					break;
				case 3 :
					input.read(data, 0, 4);
					output.write(data, 0, 4);
					offset+=4;
					break;
				case 4 :
					input.read(data, 0, 4);
					output.write(data, 0, 4);
					offset+=4;
					break;
				case 5 :
					input.read(data, 0, 8);
					output.write(data, 0, 8);
					// Long and double entries take two pool slots, so the index skips the
					// following slot. It has no tag byte of its own: 7, not 8, evens offset.
					x++;
					offset+=7;
					break;
				case 6 :
					input.read(data, 0, 8);
					output.write(data, 0, 8);
					x++;
					offset+=7;
					break;
				case 7 :
					input.read(data, 0, 2);
					output.write(data, 0, 2);
					offset+=2;
					break;
				case 8 :
					input.read(data, 0, 2);
					output.write(data, 0, 2);
					offset+=2;
					break;
				case 9 :
					input.read(data, 0, 4);
					output.write(data, 0, 4);
					offset+=4;
					break;
				case 10 :
					input.read(data, 0, 4);
					output.write(data, 0, 4);
					offset+=4;
					break;
				case 11 :
					input.read(data, 0, 4);
					output.write(data, 0, 4);
					offset+=4;
					break;
				case 12 :
					input.read(data, 0, 4);
					output.write(data, 0, 4);
					offset+=4;
					break;
					}
				}
			buffer = new byte[2048];
			remaining = input.available();
			
			// fileSize - offset is the exact length of everything after the pool, used as the copy
			// length when available() reports less.
			if (fileSize - offset > remaining)
			{
				remaining = fileSize - offset;
			}
				
			while (remaining > 0)
			{
				chunkSize = Math.min(2048, remaining);
				input.readFully(buffer, 0, chunkSize);
				output.write(buffer, 0, chunkSize);
				remaining-=chunkSize;
			}
			input.close();
			output.close();
			// Updated to the rewritten file's size so that the next save's first copy uses the new
			// length.
			fileSize = (int) sourceFile.fileSize();
			sourceFile.close();
			tempFile.delete();
			tempFile.close();
			Main.showSaved();
		} catch (Exception ex) {
			// Closes whatever was opened, ignoring failures while closing, before the error is
			// shown.
			try {
				sourceFile.close();
				tempFile.close();
				input.close();
				output.close();
			} catch (Exception closing) {
			}
			Main.showError(ex.toString());
		}
	}
	
	public static void showStrings () {
		try {
			// The new instance becomes the list's listener; its constructor also stores it in
			// instance.
			instance = new ClassEditor();
			try {
				sourceFile = (FileConnection) Connector.open("file:///" + FileBrowser.directory + FileBrowser.fileName,
						1);
				input = sourceFile.openDataInputStream();
				data = new byte[fileSize = (int) sourceFile.fileSize()];
				input.read(data, 0, 8);
				input.read(data, 0, 2);
				// Sized to the pool count, so every slot from 1 to count - 1 is addressable.
				constants = new String[constantCount = ((data[0] & 0xFF) << 8 | data[1] & 0xFF)];
				stringRefs = new int[constantCount];
				offset = 0;
							
				// read the constant pool, keeping UTF8 entries and the indexes referenced by String constants (tag 8)
				for (int x = 1; x < constantCount; x++) {
					input.read(data, 0, 1);
					switch (data[0] & 0xFF) {
						case 1 :
							constants[x] = input.readUTF();
							break;
						case 3 :
							input.read(data, 0, 4);
							break;
						case 4 :
							input.read(data, 0, 4);
							break;
						case 5 :
							input.read(data, 0, 8);
							x++;
							break;
						case 6 :
							input.read(data, 0, 8);
							x++;
							break;
						case 7 :
							input.read(data, 0, 2);
							break;
						case 8 :
							input.read(data, 0, 2);
							// A pool of 30 entries holding 4 String constants leaves offset at 4,
							// the number of list rows.
							stringRefs[offset++] = (data[0] & 0xFF) << 8 | data[1] & 0xFF;
							break;
						case 9 :
							input.read(data, 0, 4);
							break;
						case 10 :
							input.read(data, 0, 4);
							break;
						case 11 :
							input.read(data, 0, 4);
							break;
						case 12 :
							input.read(data, 0, 4);
							break;
						}
					}
				stringIndexes = new int[offset];
				System.arraycopy(stringRefs, 0, stringIndexes, 0, offset);						
				input.close();
				sourceFile.close();
				stringList = new List("N\u00f4\u0323i dung", List.IMPLICIT);
				stringList.addCommand(Main.saveCommand);
				stringList.addCommand(Main.closeCommand);
				stringList.setCommandListener(instance);
										
				// Row i shows the text of the i-th String constant, in pool order, which
				// commandAction relies on through stringIndexes.
				for (int i = 0; i < stringIndexes.length; i++) {
					stringList.append(constants[stringIndexes[i]], Main.textIcon);
				}
				Main.display.setCurrent(stringList);
			} catch (Exception ex) {
				if (input != null) {
					input.close();
				}
				if (sourceFile != null) {
					sourceFile.close();
				}
				Main.showError(ex.toString());
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	
	public ClassEditor() {
		instance = this;
	}

	public static void cinitclone() {}

	/**
	 * Resets each static field to null or zero, dropping the file handles, streams and parsed
	 * pool.
	 */
	public static void clears() {
		instance = null;
		stringList = null;
		textBox = null;
		fileSize = 0;
		offset = 0;
		constantCount = 0;
		remaining = 0;
		chunkSize = 0;
		sourceFile = null;
		tempFile = null;
		input = null;
		output = null;
		constants = null;
		data = null;
		buffer = null;
		oldBytes = null;
		stringRefs = null;
		stringIndexes = null;
		ticker = null;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
