/*
 * Shows one help text at a time in a form, cycling through the static helpTexts on the next
 * command and returning to a saved screen on close. The static initializer runs cinitclone, so the
 * commands and texts exist before any constructor reads them. saveCurrent must be called while the
 * screen to return to is still current.
 */
package com.galtanor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import unnamed.Static;

public final class HelpForm extends Form implements CommandListener {
	private static Command closeCommand;
	private static Command nextCommand;
	private static String[] helpTexts;
	private Displayable previousScreen;
	private Display display;
	private StringItem textItem=new StringItem("","");
	/**
	 * Starts at -1 so the constructor's first showNextTip shows text 0.
	 */
	private int index=-1;

	static {
		Static.regClass(1);
		cinitclone();
	}

	public HelpForm(Display display) {
		super("Trợ giúp - AppMaker");
		this.display = display;
	    addCommand(closeCommand);
	    addCommand(nextCommand);
	    setCommandListener(this);		
		append(textItem);
		showNextTip();
	}

	public final void saveCurrent() {
		previousScreen=display.getCurrent();
	}

	private void showNextTip(){
		index++;
		// After the last text the index wraps to 0, so with nine texts the tenth step shows the
		// first again.
		if (index>0&&index>=helpTexts.length)
			index=0;
		// Removes the item at position 0 and adds it back with the new text, keeping the form at a
		// single item.
		this.delete(0);
		textItem.setText(helpTexts[index]);
		append(textItem);
	}
	public final void commandAction(Command c, Displayable d) {
		if (c==closeCommand)
			display.setCurrent(previousScreen);
		if (c==nextCommand)
			showNextTip();
	}

	public static void cinitclone() {
		closeCommand=new Command("Đóng cửa sổ",Command.SCREEN,1);
		nextCommand=new Command("Xem tiếp thông tin",Command.OK,1);
		helpTexts=new String[]{"Phần mềm dịch Java\r-------- AppMaker -------\r--[ appmaker@mail.example ]--",
				"Chung tay phát triển các ứng dụng J2ME-Việt Nam",
				"Mời bạn ghé thăm Diễn đàn :\rforum.example nhé.",
				"Nếu có thắc mắc gì về phần mềm,hãy vào forum.example và liên hệ AppMaker nhé.",
				"Có gì đâu mà xem nhỉ? Đừng xem tiếp nhé :))",
				"Bạn tò mò quá nhỉ? Hãy cười lên xem nào.\rChúc bạn vui vẻ ! :))",
				"Hãy việt hóa nhiều ứng dụng có ích nhé.",
				"Bạn thấy ứng dụng này ra sao? Hãy gửi cảm nhận cho mình nhé. \rappmaker@mail.example",
				"Nếu vẫn tò mò như vậy.Hãy ghé thăm forum.example nhé."};
	}

	public static void clears() {
		closeCommand=null;
		nextCommand=null;
		helpTexts=null;
	}

}
