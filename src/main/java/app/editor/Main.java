/*
 * Main is the MIDlet entry point, and it holds state that other screens use. Class initialisation
 * registers index 2 with Static and builds the commands through cinitclone. The constructor stores
 * the MIDlet and its Display. startApp loads the icons and then creates the FileBrowser. clears
 * empties every static so that cinitclone and loadIcons can fill them again.
 */
package app.editor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * LangEditor: the commands, icons and alerts shared by its screens. The file browser is the first
 * screen; lastPath keeps the folder it was last in ("/" is the list of roots).
 */
public final class Main extends MIDlet {
	static Display display;
	static Main midlet;
	static String lastPath;
	static Command okCommand;
	static Command backCommand;
	static Command clearCommand;
	static Command closeCommand;
	static Command saveCommand;
	static Command decryptCommand;
	static Command resizeCommand;
	static Command helpCommand;
	static Command aboutCommand;
	static Command exitCommand;
	static Image editedIcon;
	static Image textIcon;
	static Image upIcon;
	static Image driveIcon;
	static Image folderIcon;
	static Image classIcon;
	static Image langIcon;
	static Image fileIcon;

	static {
		// The 2 must match case 2 in Static.cinitclones and Static.clears, or a reset would run
		// another class's code.
		Static.regClass(2);
		cinitclone();
	}

	/**
	 * Sets only lastPath and the commands; the icons are filled later by loadIcons.
	 */
	public static void cinitclone() {
		lastPath = "/";
		okCommand = new Command("\u0110\u1ed3ng \u00fd", Command.OK, 1);
		backCommand = new Command("Tr\u1edf v\u1ec1", Command.BACK, 1);
		clearCommand = new Command("X\u00f3a", Command.SCREEN, 2);
		closeCommand = new Command("\u0110\u00f3ng", Command.BACK, 2);
		saveCommand = new Command("L\u01b0u", Command.SCREEN, 1);
		decryptCommand = new Command("Gi\u1ea3i m\u00e3", Command.SCREEN, 1);
		resizeCommand = new Command("\u0110\u1ed5i k\u00edch th\u01b0\u1edbc", Command.SCREEN, 2);
		helpCommand = new Command("Tr\u1ee3 gi\u00fap", Command.HELP, 3);
		aboutCommand = new Command("Gi\u1edbi thi\u1ec7u", Command.SCREEN, 4);
		exitCommand = new Command("Tho\u00e1t", Command.EXIT, 5);
	}

	/**
	 * Runs from startApp: the host looks resources up through the running MIDlet, which it does not
	 * know yet while this class initialises.
	 */
	private static void loadIcons() {
		editedIcon = loadImage("/res/edited.png");
		textIcon = loadImage("/res/text.png");
		upIcon = loadImage("/res/up.png");
		driveIcon = loadImage("/res/drive.png");
		folderIcon = loadImage("/res/folder.png");
		classIcon = loadImage("/res/class.png");
		langIcon = loadImage("/res/lang.png");
		fileIcon = loadImage("/res/file.png");
	}

	// A missing icon stays null, so its rows show text only.
	private static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception ex) {
			return null;
		}
	}

	public Main() {
		midlet = this;
		// showError, showSaved and every screen switch go through display, so they only work once
		// this constructor has run.
		display = Display.getDisplay(this);
	}

	/**
	 * MIDP calls startApp again when the MIDlet resumes, so each resume reloads the icons and
	 * builds a new browser.
	 */
	public void startApp() {
		// The icons are set before the first screen is built.
		loadIcons();
		new FileBrowser();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		display.setCurrent(null);
		notifyDestroyed();
	}

	static void showError(String message) {
		// Giving setCurrent an Alert returns to the screen current before it once the alert is
		// dismissed.
		display.setCurrent(new Alert("L\u1ed7i", message, null, AlertType.ERROR));
	}

	static void showSaved() {
		display.setCurrent(new Alert("Th\u00f4ng b\u00e1o", "\u0110\u00e3 l\u01b0u t\u1eadp tin", null, AlertType.INFO));
	}

	/**
	 * Unlike cinitclone, this also nulls the icons, and they stay null until loadIcons runs again.
	 */
	public static void clears() {
		display = null;
		midlet = null;
		lastPath = null;
		okCommand = null;
		backCommand = null;
		clearCommand = null;
		closeCommand = null;
		saveCommand = null;
		decryptCommand = null;
		resizeCommand = null;
		helpCommand = null;
		aboutCommand = null;
		exitCommand = null;
		editedIcon = null;
		textIcon = null;
		upIcon = null;
		driveIcon = null;
		folderIcon = null;
		classIcon = null;
		langIcon = null;
		fileIcon = null;
	}
}
