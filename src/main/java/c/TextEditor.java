/*
 * Runs the screens of a line editor on a phone display, around a Work canvas that holds the open
 * documents. showMenu stores a screen id in menu and builds the form, text box or list for that
 * screen. commandAction then acts on the pressed command, and for OK it also acts on menu, reading
 * the fields that the last showMenu created. Search, replace and go-to scan the rows of w.doc.data
 * and place the cursor at column 0 of the chosen row. The inner Google form fetches a translation
 * over HTTP on its own thread and can write it over the current line.
 */
package c;

import app.editor.javay.microedition.lcdui.TextBoz;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

final public class TextEditor implements CommandListener {
	/**
	 * Shared static text: the lowercased search term during a search, the extracted translation
	 * after a request, reset to "" by cinitclone and by Google's back command, and set to null by
	 * clears.
	 */
	static String buf;
	public static final int MENU_GOTO = -1;
	public static final int MENU_LINE = 0;
	public static final int MENU_SEARCH = 1;

	public static final int MENU_REPLACE = 3;
	public static final int MENU_WORK = 4;
	public static final int MENU_GOOGLE = 5;
	public static final int MENU_WINDOW = 6;
	public static final int MENU_PLUGIN = 7;
	/**
	 * Last id passed to showMenu; decides what OK does and where Back goes.
	 */
	int menu;
	/**
	 * Document index of the plug-in info screen: the windows list position minus the three header
	 * rows.
	 */
	int pluginIndex;
	List windows;
	TextField tfEdit1;
	TextField tfEdit2;
	TextBoz textBox;
	private ChoiceGroup cgSearchVar;
	Command cmdBack = new Command("Trở lại", Command.BACK, 99);
	Command cmdOk = new Command("OK", Command.OK, 0);
	Command cmdClear = new Command("Trống", Command.SCREEN, 0);
	Command open = new Command("Mở", Command.OK, 0);
	Command openAnother = new Command("Mở", Command.SCREEN, 0);
Command info=new Command("Cửa sổ thông tin", Command.SCREEN, 0);
	Command close = new Command("Đóng hiện tại", Command.SCREEN, 0);
	Command closeAll = new Command("Đóng toàn bộ", Command.SCREEN, 0);
	Command save = new Command("Lưu", Command.SCREEN, 0);
	private Display display;
	public Work w;
	Main main;
	String temp = "";
	public boolean isSearch = true, isKey = false;

	public TextEditor(Main main, Vector data,
			String fileName) {
		this.main = main;
		display = main.display;
		// The Work is built before the first showMenu, because every screen reads w.doc.
		w = new Work(this, data, fileName);
		showMenu(MENU_WORK);
	}

	/**
	 * Case-insensitive scan downward from row start: the first row that contains text gets the
	 * cursor, and isSearch and isKey turn true only on a hit. Example: rows "Foo" and "bar" with
	 * search(0, "BAR") place the cursor at row 1, column 0.
	 */
	public void search(int start, String text) {
		isSearch = false;
		isKey = false;
		for (int i = start; i < w.doc.data.size(); i++) {
			if (((w.doc.data.elementAt(i).toString().toLowerCase())
					.indexOf(text.toLowerCase()) > -1)) {
				isSearch = true;
				isKey = true;
				w.doc.setCursor(0, i);
				break;
			}
		}
		showMenu(MENU_WORK);
	} 

	/**
	 * Overwrites the whole row; row must be a valid index of w.doc.data.
	 */
	private void editor(int row, String line) {
		w.doc.data.setElementAt(line, row);
	}

	public void commandAction(Command command, Displayable displayable) {
		if ((command == cmdOk)) {
			switch (menu) {
			case MENU_GOTO:
				// A blank or non-numeric entry is ignored, and a number outside 0..size-1 leaves
				// the cursor where it was.
				try {
					int i = Integer.parseInt(tfEdit1.getString());
					if ((i >= 0) && (i < w.doc.data.size())) {
						w.doc.setCursor(0, i);
					}
				} catch (Exception ex) {
				}
				showMenu(MENU_WORK);
				tfEdit1 = null;
				break;
			case MENU_LINE:
				editor(w.doc.globalY(), textBox.getString());
				// After storing the edited line, the cursor goes to its end: column = new length.
				w.doc.setCursor(w.doc.data.elementAt(w.doc.globalY())
						.toString().length(), w.doc.globalY());
				showMenu(MENU_WORK);
				textBox = null;
				break;
			case MENU_SEARCH: {
				isSearch = false;
				isKey = false;

				// Choice 2 starts at row 0; choices 0 and 1 start at the row given by
				// w.doc.getCursor(1).
				int i = cgSearchVar.getSelectedIndex() == 2 ? 0 : w.doc
						.getCursor(1);

				// Choice 1 steps upward (i-1) and the others step downward. The loop ends at
				// either end of the data or at once when the term is empty.
				for (; (i < w.doc.data.size()) && (i > -1)
						&& (tfEdit1.getString().length() != 0); i = cgSearchVar
						.getSelectedIndex() != 1 ? i + 1 : i - 1) {
					buf = tfEdit1.getString().toLowerCase();
					if (((w.doc.data.elementAt(i).toString().toLowerCase())
							.indexOf(buf) > -1)) {
						isSearch = true;
						isKey = true;
						w.doc.setCursor(0, i);
						break;
					}
				}
				showMenu(MENU_WORK);
				tfEdit1 = null;
				break;
			}
			case MENU_REPLACE: {
				int j = 0;
				isSearch = false;
				// Same start and direction rules as search, but matching is case-sensitive and
				// every matching row on the path is rewritten, not only the first.
				int i = cgSearchVar.getSelectedIndex() == 2 ? 0 : w.doc
						.getCursor(1);

				for (; (i < w.doc.data.size()) && (i > -1)
						&& (tfEdit1.getString().length() != 0); i = cgSearchVar
						.getSelectedIndex() != 1 ? i + 1 : i - 1) {
					String s = w.doc.data.elementAt(i).toString();
					if ((s.indexOf(tfEdit1.getString()) > -1)) {
						isSearch = true;
						editor(i, Utils.replace(s, tfEdit1.getString(),
								tfEdit2.getString()));
						// Adds up the replacements over all rows; the total goes to w.count and
						// the cursor is left on the last row changed.
						j += Utils.replaceCount;
						w.doc.setCursor(0, i);
					}
				}

				w.count = j;
				showMenu(MENU_WORK);
				tfEdit1 = null;
				tfEdit2 = null;
				break;
			}
			case MENU_GOOGLE: {
				// The constructor shows the result form and starts the request itself.
				new Google(tfEdit1.getString());
				break;
			}
			default:
				break;
			}
		}

		else if (command == open) {
			int i = windows.getSelectedIndex();
			// Rows 0-2 are the header, the current file name and the separator, so list row 5
			// opens document 2.
			if(i>=3){
			i = i - 3;
			w.openDocument(i);
			w.setDocument(i);
			showMenu(MENU_WORK); }
		}

		else if (command == close) {
			main.closeWork(w.index);
			w.closeDocument();

			showMenu(MENU_WORK);
		}

		else if (command == openAnother) {
			main.showFile();
		}else if (command == info) {
			int i = windows.getSelectedIndex();
			if(i>=3){
			 pluginIndex = i-3;
			 showMenu(MENU_PLUGIN);
			}
		}

		
		else if (command == closeAll) {
			main.closeAll();

			main.showFile();
		}

		else if (command == save) {
			// The flag is raised before main.write is called.
			Work.success = true;
			main.write();
		}

		else if ((command == cmdBack)) {
			// From plug-in info, Back returns to the existing windows list without rebuilding it;
			// from anywhere else it goes to the work screen and drops the input fields.
			if(menu==MENU_PLUGIN){ menu=MENU_WINDOW; display.setCurrent(windows); return; }
			showMenu(MENU_WORK);
			tfEdit1 = null;
			tfEdit2 = null;
			textBox = null;
		}

		else if ((command == cmdClear)) {

			// cmdClear is only added to the Google form, where tfEdit1 has been set.
			tfEdit1.setString("");
		}

	}

	public void showMenu(int id) {
		menu = id;
		switch (id) {
		case MENU_WORK:
			display.setCurrent(w);
			// Drops the list and text box so the next screen builds new ones.
			windows = null;

			textBox = null;
			break; 
		case MENU_GOTO: {
			Form form = new Form("Nhảy");
			// The label shows the highest valid row, size-1; NUMERIC allows up to 10 digits.
			tfEdit1 = new TextField("Dòng dài nhất ("
					+ new Integer(w.doc.data.size() - 1).toString() + ")",
					"", 10, TextField.NUMERIC);
			form.append(tfEdit1);
			form.addCommand(cmdOk);
			form.addCommand(cmdBack);
			form.setCommandListener(this);
			display.setCurrent(form);
			break;
		}
		case MENU_LINE: {
			String s = w.doc.data.elementAt(w.doc.globalY()).toString();
			// Starts with the text of the current line, up to 50000 characters.
			textBox = new TextBoz("Sửa dòng", s, 50000, TextField.ANY);
			textBox.addCommand(cmdOk);
			textBox.addCommand(cmdBack);
			textBox.setCommandListener(this);
			display.setCurrent(textBox);
			break;
		}
		case MENU_SEARCH: {
			Form form = new Form("Tìm");
			tfEdit1 = new TextField("Tìm ký tự", "", 100, TextField.ANY);
			form.append(tfEdit1);
			cgSearchVar = new ChoiceGroup("Cách", ChoiceGroup.EXCLUSIVE);
			// Choice order matters: commandAction treats index 0 as down, 1 as up and 2 as from
			// the start.
			cgSearchVar.append("Xuống", null);
			cgSearchVar.append("Lên", null);
			cgSearchVar.append("Từ đầu", null);

			form.append(cgSearchVar);
			form.addCommand(cmdOk);
			form.addCommand(cmdBack);
			form.setCommandListener(this);
			display.setCurrent(form);
			break;
		}
		case MENU_GOOGLE: {

			Form form = new Form("Google Dịch");
			String s = w.doc.data.elementAt(w.doc.globalY()).toString();
			// Starts with the current line; the order of the choices below matches the language
			// pairs that Google.translate picks by index.
			tfEdit1 = new TextField("Dịch:", s, 100000, TextField.ANY);
			form.append(tfEdit1);
			cgSearchVar = new ChoiceGroup("Ngôn ngữ", ChoiceGroup.EXCLUSIVE);
			cgSearchVar.append("Tiếng Anh> Trung Quốc", null);
			cgSearchVar.append("Trung Quốc> Tiếng Anh", null);
			cgSearchVar.append("Russian> Tiếng Anh", null); 
			form.append(cgSearchVar);

			form.addCommand(cmdOk);
			form.addCommand(cmdClear);
			form.addCommand(cmdBack);
			form.setCommandListener(this);
			display.setCurrent(form);
			break;
		}
		case MENU_REPLACE: {
			Form form = new Form("Thay thế");
			tfEdit1 = new TextField("Tìm ký tự", "", 100, TextField.ANY);
			form.append(tfEdit1);
			tfEdit2 = new TextField("Thay thế các ký tự", "", 100, TextField.ANY);
			form.append(tfEdit2);
			cgSearchVar = new ChoiceGroup("Cách", ChoiceGroup.EXCLUSIVE);
			cgSearchVar.append("Xuống", null);
			cgSearchVar.append("Lên", null);
			cgSearchVar.append("Từ đầu", null);

			form.append(cgSearchVar);
			form.addCommand(cmdOk);
			form.addCommand(cmdBack);
			form.setCommandListener(this);
			display.setCurrent(form);
			break;
		}
		case MENU_WINDOW: {
			windows = new List("Cửa sổ",List.IMPLICIT);
			windows.setSelectCommand(open);
			windows.addCommand(save);
			windows.addCommand(openAnother);
			windows.addCommand(info);
			windows.addCommand(close);
			windows.addCommand(closeAll);
			windows.addCommand(cmdBack); 
			// These three fixed rows come before the document names, which explains the offset of
			// 3 in the open and info handlers.
			windows.append("Cửa sổ hiện tại:",null);
			
			windows.append(w.getDocument().fileName, null);windows.append("------",null);
			String[] names = w.getDocumentNames();
			for (int i = 0; i < names.length; i++) {
				windows.append(names[i], null);
			}

			windows.setCommandListener(this);
			display.setCurrent(windows);
			break;
		}
		case MENU_PLUGIN: {
						
			Form form = new Form("");
			form.addCommand(cmdBack);
			// Refreshed each time; k finds the description of the plug-in that reads document
			// pluginIndex.
			main.des=Main.plugin.getDes();
			int k = 0;
			while (!main.des[k].path.equals(main.works.elementAt(pluginIndex).getClass().getName())) k++;
			form.setCommandListener(this);
			// Shows the file name of document pluginIndex with the name and description found at
			// des[k].
			form.append("Lưu các đường dẫn:"+w.getDocument(pluginIndex).fileName+
					"Dùng plug-ins:"+main.des[k].name+""+
					"Mô tả Plugin:"+main.des[k].des);

			display.setCurrent(form);
			break;
		}
		

		}
	}
	/**
	 * Result screen for one translation request; its commands go to its own commandAction, not the
	 * editor's.
	 */
	class Google extends Form implements CommandListener, Runnable {

		String translate;
		TextBoz textBox;
		Command ok, replace, back;

		Google(String s) {
			super("Google");
			ok = new Command("OK", Command.OK, 1);
			replace = new Command("Thay thế", Command.OK, 1);
			back = new Command("Trở về", Command.BACK, 1);
			translate = s;
			addCommand(ok);
			addCommand(back);
			setCommandListener(this);

			// The form is shown before the thread starts, so the progress title is visible; the
			// HTTP request runs off the UI thread.
			display.setCurrent(this);
			new Thread(this).start();
		}

		public void commandAction(Command command,
				Displayable displayable) {
			if (command == back) {
				// Rebuilds the Google screen with a new tfEdit1 holding the current line and
				// clears the old result.
				showMenu(MENU_GOOGLE);
				buf = "";

			} else if (command == ok) {

				// Opens the last result in an editable box of up to 5000 characters.
				textBox = new TextBoz("", buf, 5000, TextField.ANY);
				textBox.addCommand(back);
				textBox.addCommand(replace);
				textBox.setCommandListener(this);
				display.setCurrent(textBox);
			}

			else if (command == replace) {
				// Writes the edited translation over the current line, then returns to the work
				// screen.
				editor(w.doc.globalY(), textBox.getString());
				showMenu(MENU_WORK);
			}

		}

		public void run() {
			this.setTitle("Đang dịch ...");
			translate(translate);
			this.setTitle("Kết quả");

		}

		private void translate(String text) {
			HttpConnection hc = null;
			InputStream inputStream = null;
			try {

				// The text is URL-encoded, and the language pair is chosen at request time from
				// cgSearchVar index 0, 1 or otherwise.
				hc = (HttpConnection) Connector
						.open("http://ajax.googleapis.com/ajax/services/language/translate?v=1.0&q="
								+ URLEncode.encode(text)
								+ (cgSearchVar.getSelectedIndex() == 0 ? "&langpair=en%7cvi"
										: cgSearchVar.getSelectedIndex() == 1 ? "&langpair=zh-CN%7cvi"
												: "&langpair=ru%7cvi"));

				hc.setRequestMethod(HttpConnection.GET);
				inputStream = hc.openInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int ch;
				// Reads the whole response one byte at a time, until end of stream.
				while ((ch = inputStream.read()) != -1) {
					bos.write(ch);
				}
				byte data[] = bos.toByteArray();

				String translated=new String(data,"UTF-8");
				
				
				
				// Only a response containing "translatedText" updates buf: the substring from
				// offset 36 to one character before the first "}," after it. Otherwise buf keeps
				// its previous value, which is still appended below.
				int index =translated. indexOf("translatedText");
				if (index != -1) {

					buf = translated.
							substring(36, translated.indexOf("},", 36) - 1) ;
				
				append(text);
                   append("Translated as:");
				}
				
				append(buf + ""); 
				
				bos.close();
			} catch (Exception ex) {
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
					if (hc != null)
						hc.close();
				} catch (Exception _ex) {
				}
			}
		}
	}

	public static void cinitclone() {
		buf = "";
	}

	public static void clears() {
		buf = null;
	}

	static {
		// The static initializer registers the class with Static.regClass(5), then resets buf.
		Static.regClass(5);
		cinitclone();
	}

}
