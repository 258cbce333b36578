/*
 * Reads and rewrites a binary string table whose 16-bit fields are little-endian. openLang parses
 * the selected file into strings and shows them in a list, commandAction edits one entry at a time
 * through a text box, and saveLang recreates the file from the array with fresh offsets. The
 * layout is a total size, a version byte, a string count, count + 1 offsets, then the UTF-8 text
 * of each string back to back. All fields are static, so openLang must run before any edit or
 * save.
 */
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

public final class LangEditor implements CommandListener {
	private static LangEditor instance;
	private static List stringList;
	private static TextBoz textBox;
	private static Ticker ticker;
	/**
	 * Total file length from the header; after a save it holds the size just written, and it is
	 * the starting capacity of the save buffer.
	 */
	private static int dataSize = 0;
	private static int version = 0;
	private static int stringCount = 0;
	private static FileConnection file;
	private static DataInputStream input;
	private static DataOutputStream output;
	private static String[] strings;

	static {
		Static.regClass(6);
		cinitclone();
	}

	public final void commandAction(Command com, Displayable dis) {
		if (com == Main.closeCommand)
		{
			Main.display.setCurrent(FileBrowser.fileList);
		}
			
		if (com == Main.okCommand)
		{
			stringList.set(stringList.getSelectedIndex(), textBox.getString(), Main.editedIcon);
			// List rows and array entries share indexes, so the selected row's position is the
			// string's index.
			strings[stringList.getSelectedIndex()] = textBox.getString();
			Main.display.setCurrent(stringList);
		}
		
		if (com == Main.backCommand)
		{
			Main.display.setCurrent(stringList);
		}
		
		if (com == List.SELECT_COMMAND)
		{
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
	
	// little-endian 16-bit value
	private static int readShort(DataInputStream stream) throws IOException {
	    int low = stream.read();
	    int high = stream.read();
	    return (high & 0xFF) << 8 | low & 0xFF;
	}
	
	/**
	 * Writes the low byte and then the high byte, so only the low 16 bits of value are kept.
	 */
	private static void writeShort(int value, DataOutputStream stream) throws IOException {
	      stream.write(value & 0xFF);
	      stream.write(value >> 8 & 0xFF);
	}
	
	private static void saveLang() {
		try {
        try {
	    	// Opened read-write; the old file is deleted and recreated, so it is replaced rather
	    	// than overwritten in place.
	    	file = (FileConnection) Connector.open("file:///" + FileBrowser.directory + FileBrowser.fileName);
	    	if (file.exists())
	    	{
	    		file.delete();
	    	}
	        file.create();
	        output = file.openDataOutputStream();
	          
	          ByteArrayOutputStream buffer = new ByteArrayOutputStream(dataSize);
	          
	          int size = strings.length;
	          int[] dirs = new int[size + 1];
	          // Offsets count from just after the 2-byte size field: 1 version byte, 2 count bytes
	          // and 2 bytes per offset come before the text, so with 2 strings the first string
	          // starts at 9.
	          dirs[0] = (size + 1 << 1) + 3;
	      
	          int sizeChars = 0;
	          for (int i = 0; i < strings.length; i++) {
	            byte[] sub = strings[i].getBytes("UTF-8");
	            sizeChars += sub.length;
	            // Each offset is the previous one plus that string's UTF-8 byte length, so the
	            // last entry marks the end of the text.
	            dirs[i + 1] = dirs[i] + sub.length;
	            buffer.write(sub);
	          }
	          
	          buffer.close();
	          // Whole-file length: with strings "ab" and "c" the offsets are 9, 11 and 12 and the
	          // size is 9 + 2 + 3 = 14, matching the bytes written.
	          dataSize = dirs[0] + 2 + sizeChars;
	      
	          writeShort(dataSize, output);
	          // Version 2 is always written, whatever version was read.
	          output.write(2);
	          writeShort(size, output);
	          
	          for (int i = 0; i < dirs.length; i++) {
	            writeShort(dirs[i], output);
	          }
	          
	          output.write(buffer.toByteArray(), 0, buffer.size());
	          output.close(); 
	          file.close();
	          Main.showSaved();
	      }
	      catch (Exception ex)
	      {
	    	  if (output != null) {
	    		  output.close();
	    	  }
	    	  file.close();
	    	  Main.showError(ex.toString());
	      }
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	  
	public static void openLang () {
		try {
		instance = new LangEditor();
		try {
			file = (FileConnection) Connector.open("file:///" + FileBrowser.directory + FileBrowser.fileName, Connector.READ);
			input = file.openDataInputStream();
			dataSize = readShort(input);
			version = input.read();
			// Versions above 2 are rejected, and so is a file that ends before its version byte.
			if (version > 2 || version < 0) {
				input.close();
				file.close();
				Main.showError("Sai file .lng");
				return;
			} else {
				stringCount = readShort(input);
				strings = new String[stringCount];
				int[] dirs = new int[stringCount + 1];
				for (int cc = 0; cc < dirs.length; cc++) {
					dirs[cc] = readShort(input);
				}
			
				// String lengths come only from differences of neighbouring offsets, and the text
				// is read straight after the table, so the first offset is not used to seek. dd
				// and str always advance together.
				for (int dd = 0, str = 0; str < dirs.length - 1; str++, dd++) {
					int strSize = dirs[str + 1] - dirs[str];
					byte[] sub = new byte[strSize];
					input.readFully(sub, 0, sub.length);
					strings[dd] = new String(sub, "UTF-8");
				}
				input.close();
				file.close();
			}
		} catch (Exception ex) {
				if (input != null) {
					input.close();
				}
				if (file != null) {
					file.close();
				}
				Main.showError(ex.toString());
				return;
		}
		// Reached only after a successful read, because a rejected version or a failed read
		// returns earlier.
		stringList = new List("N\u00f4\u0323i dung", List.IMPLICIT);
		stringList.addCommand(Main.saveCommand);
		stringList.addCommand(Main.closeCommand);
		stringList.setCommandListener(instance);
									
		for (int i = 0; i < strings.length; i++) {
			stringList.append(strings[i], Main.textIcon);
		}
		Main.display.setCurrent(stringList);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public LangEditor() {
		instance = this;
	}

	public static void cinitclone() {}

	/**
	 * Resets each static field to null or zero, dropping the file handle, streams and loaded
	 * strings.
	 */
	public static void clears() {
		instance = null;
		stringList = null;
		textBox = null;
		ticker = null;
		dataSize = 0;
		version = 0;
		stringCount = 0;
		file = null;
		input = null;
		output = null;
		strings = null;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
