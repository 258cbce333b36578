/*
 * Builds a form that wraps a text field with source and target language pickers, a network mode
 * picker and three hyperlink items. The links translate the text, put back the text from just
 * before the last translation, or put back the text the form was opened with. Stored selections
 * come from Database when the form is built and are written back before each translation, and
 * get() reads the stored network mode to decide how it connects. A translation runs on its own
 * thread: the text is URL-encoded into a request, the reply is read as UTF-8, the translatedText
 * value is cut out of it and escaped entities are turned back into characters before the field is
 * replaced.
 */
package app.editor.javay.microedition.lcdui;

import app.editor.Static;
import c.URLEncode;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Form;

public class TextBoz extends Form implements ItemCommandListener
{
	/**
	 * The commands are created when the class loads, and commandAction matches them by identity,
	 * so it recognises only items built while these same objects sit in the fields.
	 */
	static
	{
		Static.regClass(0);
		cinitclone();
	}

	private TextField textfield;
	private static Command CMD_PRESS;
	private static Command CMD_UNDO;
	private static Command CMD_REDO;

	public static void cinitclone()
	{
		CMD_PRESS = new Command("Dịch Google", Command.ITEM, 1);
		CMD_UNDO = new Command("Quay lại", Command.ITEM, 2);
		CMD_REDO = new Command("Khôi phục", Command.ITEM, 3);
	}

	/**
	 * Text held just before the latest translation started, which CMD_UNDO puts back.
	 */
	private String oldcontent;
	/**
	 * Text passed to the constructor and never reassigned afterwards, which CMD_REDO puts back.
	 */
	private String originalContent;
	private StringItem item;
	private String[] languages = {"Tiếng Anh", "Tiếng Việt", "Tiếng Nga", "Tiếng Trung (Giản thể)", "Tiếng Trung (Truy" + (char) 7873 + "n th" + (char) 7889 + "ng)", "Estonian", "Bulgarian", "Polish", "Korean language", "Danish", "German", "Albanian", "French", "Tagalog", "Finnish", "Gaelic (Irish)", "Dutch", "Catalan (Spain)", "Czech", "Croatian", "Latvian", "Lithuanian", "Romanian", "Maltese", "Norwegian", "Portuguese", "Japanese", "Swedish", "Serbian", "Slavin Slovenia article", "Slovak", "Thai", "Turkish", "Ukrainian", "Spanish", "Hebrew", "Greek", "Hungarian language", "Italian", "Hindi", "Bahasa Indonesia", "Arabic"};
	private String[] languageCodes = {"en", "vi", "ru", "zh-cn", "zh-tw", "et", "bg", "pl", "ko", "da", "de", "sq", "fr", "tl", "fi", "gl", "nl", "ca", "cs", "hr", "lv", "lt", "ro", "mt", "no", "pt", "ja", "sv", "sr", "sl", "sk", "th", "tr", "uk", "es", "iw", "el", "hu", "it", "hi", "id", "ar"};
	/**
	 * Index 0 makes get() route through the gateway and index 1 connect directly, and the picker's
	 * index is stored as Database.net.
	 */
	private String[] network = {"CMWAP", "CMNET"};
	private ChoiceGroup chooseold = new ChoiceGroup("Ngôn ngữ gốc", ChoiceGroup.POPUP, languages, null);
	private ChoiceGroup choosenew = new ChoiceGroup("Ngôn ngữ dịch", ChoiceGroup.POPUP, languages, null);
	private ChoiceGroup choosenet = new ChoiceGroup("Cài đặt mạng", ChoiceGroup.POPUP, network, null);

	public TextBoz(String title, String text, int maxSize, int constraints)
	{
		super(title);
		// Must run before the setSelectedIndex calls below, which read the stored indexes.
		Database.load();
		this.textfield = new TextField("TextTools.example", text, maxSize, constraints);
		this.oldcontent = text;
		this.originalContent = text;
		this.append(textfield);
		this.append(chooseold);
		chooseold.setSelectedIndex(Database.oldindex, true);
		this.append(choosenew);
		choosenew.setSelectedIndex(Database.newindex, true);
		// The field is reused for all three links, so only the last stays referenced, and
		// commandAction tells them apart by their default command.
		this.item = new StringItem("", "Dịch Google", Item.HYPERLINK);
		item.setDefaultCommand(CMD_PRESS);
		item.setItemCommandListener(this);
		append(item);
		this.item = new StringItem("", "Quay lại", Item.HYPERLINK);
		item.setDefaultCommand(CMD_UNDO);
		item.setItemCommandListener(this);
		append(item);
		this.item = new StringItem("", "Khôi phục", Item.HYPERLINK);
		item.setDefaultCommand(CMD_REDO);
		item.setItemCommandListener(this);
		append(item);
		this.append(choosenet);
		choosenet.setSelectedIndex(Database.net, true);
	}

	private String[] spliturl(String strUrl)
	{
		String domain = "";
		String url = "";
		int i = strUrl.indexOf("http://");
		if (i != -1)
		{
			strUrl = strUrl.substring(7, strUrl.length());
		}
		i = strUrl.indexOf("/");
		if (i != -1)
		{
			url = strUrl.substring(i + 1, strUrl.length());
			domain = strUrl.substring(0, i);
		}
		return new String[]{domain, url};
	}

	/**
	 * Each pass cuts the remaining source at the next match, so replacing "-" with "+" in "a-b-c"
	 * gives "a+b+c". Any null argument returns null.
	 */
	private String replace(String from, String to, String source)
	{
		if (source == null || from == null || to == null)
			return null;
		StringBuffer bf = new StringBuffer();
		int index = -1;
		while ((index = source.indexOf(from)) != -1)
		{
			bf.append(source.substring(0, index) + to);
			source = source.substring(index + from.length());
			index = -1;
		}
		bf.append(source);
		return bf.toString();
	}

	private String get(String url)
	{
		System.out.println(url);
		HttpConnection hc = null;
		InputStream in = null;
		String rs = null;
		StringBuffer sb = new StringBuffer();
		try
		{
			// CMWAP: the request goes through the carrier's WAP gateway
			if (Database.net == 0)
			{
				String[] urlarr = this.spliturl(url);
				// Only the path goes to the fixed gateway address, and X-Online-Host carries the
				// real host for the gateway to fetch.
				hc = (HttpConnection) Connector.open("http://10.0.0.172:80/" + urlarr[1], Connector.READ, true);
				hc.setRequestProperty("X-Online-Host", urlarr[0]);
				hc.setRequestProperty("Accept", "*/*");
				hc.setRequestProperty("Connection", "Keep-Alive");
				hc.setRequestMethod("GET");
				// Asking for a header sends the request. A reply typed as WML is dropped and the
				// same request is made once more, and the second reply's type is not checked.
				String s = hc.getHeaderField("Content-Type");
				if (s != null && s.indexOf("text/vnd.wap.wml") > -1)
				{
					hc.close();
					hc = null;
					hc = (HttpConnection) Connector.open("http://10.0.0.172:80/" + urlarr[1], Connector.READ, true);
					hc.setRequestProperty("X-Online-Host", urlarr[0]);
					hc.setRequestProperty("Accept", "*/*");
					hc.setRequestProperty("Connection", "Keep-Alive");
					hc.setRequestMethod("GET");
				}
			}
			// Only net values 0 and 1 open a connection; any other value leaves hc null and the
			// stream open fails into the outer catch, returning null.
			if (Database.net == 1)
			{
				hc = (HttpConnection) Connector.open(url, Connector.READ, true);
				hc.setRequestProperty("Accept", "*/*");
				hc.setRequestMethod("GET");
				hc.setRequestProperty("Connection", "Keep-Alive");
				String s = hc.getHeaderField("Content-Type");
				if (s != null && s.indexOf("text/vnd.wap.wml") > -1)
				{
					hc.close();
					hc = null;
					// This retry puts the whole URL, scheme included, after the gateway address
					// and sends no X-Online-Host.
					hc = (HttpConnection) Connector.open("http://10.0.0.172:80/" + url, Connector.READ, true);
					hc.setRequestProperty("Accept", "*/*");
					hc.setRequestProperty("Connection", "Keep-Alive");
					hc.setRequestMethod("GET");
				}
			}
			in = hc.openInputStream();
			int ch = 0;
			// Characters are decoded as UTF-8 one at a time. A read error partway through keeps
			// what arrived and appends the exception text, so the caller still gets a non-null
			// result.
			InputStreamReader isr = new InputStreamReader(in, "utf-8");
			try
			{
				while ((ch = isr.read()) != -1)
				{
					sb.append((char) ch);
				}
			}
			catch (Exception ex)
			{
				sb.append("\r\n");
				sb.append(ex.toString());
			}
			rs = sb.toString();
			isr.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Connection and stream are closed in separate guarded blocks, so a failing close of
			// one does not skip the other.
			if (hc != null)
			{
				try
				{
					hc.close();
					hc = null;
				}
				catch (Exception e)
				{

				}
			}
			if (in != null)
			{
				try
				{
					in.close();
					in = null;
				}
				catch (Exception e)
				{

				}
			}
		}
		// Returns null whenever opening or reading failed before sb was turned into rs, so the
		// caller can tell a failure from an empty reply.
		return rs;
	}

	/**
	 * Skips the opening quote, the key, the closing quote, the colon and the value's quote (key
	 * length plus 4), then cuts at the next quote. For example, "translatedText":"Hola" gives
	 * Hola. If the key is absent, the whole text comes back unchanged.
	 */
	private String getvalue(String str, String text)
	{
		int i = text.indexOf("\"" + str + "\"");
		if (i != -1)
		{
			text = text.substring(i + str.length() + 4, text.length());
			int j = text.indexOf("\"");
			if (j != -1)
			{
				text = text.substring(0, j);
			}
		}
		return text;
	}

	/**
	 * These accessors and edit methods pass straight to the embedded field, so callers can treat
	 * the form like a text box.
	 */
	public String getString()
	{
		return textfield.getString();
	}

	public void setString(String text)
	{
		// MIDP empties the field on null, but the host's TextField.setString throws on it
		textfield.setString(text == null ? "" : text);
	}

	public int getCaretPosition()
	{
		return textfield.getCaretPosition();
	}

	public int getConstraints()
	{
		return textfield.getConstraints();
	}

	public int getMaxSize()
	{
		return textfield.getMaxSize();
	}

	public void insert(char[] data, int offset, int length, int position)
	{
		textfield.insert(data, offset, length, position);
	}

	public void insert(String src, int position)
	{
		textfield.insert(src, position);
	}

	public int setMaxSize(int maxSize)
	{
		return textfield.setMaxSize(maxSize);
	}

	public void setConstraints(int constraints)
	{
		textfield.setConstraints(constraints);
	}

	public void setChars(char[] data, int offset, int length)
	{
		textfield.setChars(data, offset, length);
	}

	/**
	 * Commands are compared by identity with the static fields, and anything else is ignored.
	 */
	public void commandAction(Command cmd, Item sourceItem)
	{
		if (cmd == CMD_REDO)
		{
			textfield.setString(this.originalContent);
			return;
		}
		if (cmd == CMD_UNDO)
		{
			textfield.setString(this.oldcontent);
			return;
		}
		if (cmd == CMD_PRESS)
		{
			// Empty text starts no thread and sends no request.
			if (!textfield.getString().equals(""))
			{
				// The blocking HTTP request runs on a new thread so it stays off the thread that
				// delivers commands.
				new Thread(new Runnable()
				{
					public void run()
					{
						int i = chooseold.getSelectedIndex();
						int j = choosenew.getSelectedIndex();
						// These must be stored before get() runs, because get() reads Database.net
						// to choose the connection route.
						Database.oldindex = i;
						Database.newindex = j;
						Database.net = choosenet.getSelectedIndex();
						Database.saveInterface();
						final String txt = textfield.getString();
						// Set before the request, so Undo returns this text even when the request
						// then fails.
						oldcontent = txt;
						String cstr = URLEncode.encode(txt);
						// i and j index languageCodes, which must stay aligned one to one with
						// languages, the list both language choices are built from.
						String res = get("http://ajax.googleapis.com/ajax/services/language/translate?v=1.0&q=" + cstr + "&langpair=" + languageCodes[i] + "%7C" + languageCodes[j] + "");
						System.out.println("res:" + res);
						// A failed request leaves the text as it was
						if (res == null)
						{
							return;
						}
						// Without a translatedText key, the raw reply is what ends up in the
						// field.
						res = getvalue("translatedText", res);
						// Right curly quotes become plain quotes, then escaped entities from the
						// JSON reply are turned back into characters; &amp; is last-but-one so
						// earlier results are not decoded twice.
						res = res.replace('”', '"');
						res = replace("\\u0026#39;", "'", res);
						res = replace("\\u0026gt;", ">", res);
						res = replace("\\u0026lt;", "<", res);
						res = replace("\\u0026amp;", "&", res);
						res = replace("\\u0026quot;", "\"", res);
						textfield.setString(res);
					}
				}).start();
			}
			return;
		}
	}

	/**
	 * After this, cinitclone must run again before a new form is built, or its links get null
	 * default commands.
	 */
	public static void clears()
	{
		CMD_PRESS = null;
		CMD_UNDO = null;
		CMD_REDO = null;
	}
}
