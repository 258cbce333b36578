package com.galtanor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import app.editor.javay.microedition.lcdui.TextBoz;

import javax.microedition.lcdui.Display;

import unnamed.Static;

/**
 * xu ly thao tac soan thao, cho phep chinh sua cac chuoi dai hon dung luong
 * textbox bang cach tach chuoi thanh nhieu cua so va sua tung cua so<br>
 * co the nhay den mot vi tri ki tu bat ki
 *
 */
public final class PagedTextEditor implements CommandListener {

    private static Command acceptCommand;
    private static Command nextCommand;
    private static Command prevCommand;
    private static Command jumpCommand;
    private static Command cancelCommand;
    private static Command jumpConfirmCommand;

    private Display display;
    private TextBoz textBox;
    private Runnable onAccept;

    private TextBoz jumpBox;

    //noi dung duoc chia lam 3 phan: phan truoc cua so, phan dang hien trong textbox, phan sau cua so
    //phai dung "cua so" co kich thuoc gioi han, hien tung phan noi dung
    private StringBuffer fullText;
    private StringBuffer shownBefore;
    private StringBuffer shownAfter;
    private int maxSize;

    private int pageSize;
    private int offset;
    private boolean accepted;

    static {
        // The commands are shared statics, so they must exist before any constructor adds them to
        // a text box.
        Static.regClass(3);
        cinitclone();
    }

    public PagedTextEditor(Display display, Runnable onAccept) {

        this.display = display;
        this.onAccept = onAccept;

        textBox = new TextBoz("Biên tập", "", 512, TextField.ANY);
        maxSize = textBox.getMaxSize();
        // A page is three quarters of the box capacity, e.g. 384 characters when the box allows
        // 512, leaving room to type before the box is full.
        pageSize = maxSize * 3 / 4;

        textBox.addCommand(acceptCommand);

        textBox.addCommand(nextCommand);
        textBox.addCommand(prevCommand);
        textBox.addCommand(jumpCommand);

        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
        fullText = new StringBuffer();
        shownBefore = new StringBuffer();
        shownAfter = new StringBuffer();
    }

    public final void show() {
        accepted = false;
        display.setCurrent(textBox);
    }

    /**
     * Clears all three parts first so text from an earlier load cannot remain in shownBefore or
     * shownAfter.
     */
    public final void load(String s) {
                System.out.println(s);
        fullText.setLength(0);
        shownBefore.setLength(0);
        shownAfter.setLength(0);
        fullText.append(s);
        offset = 0;
        refreshWindow();
    }

    public final String getText() {
        //noi phan truoc, phan dang hien va phan sau thanh chuoi day du

        return new StringBuffer().append(shownBefore.toString()).append(textBox.getString()).append(shownAfter.toString()).toString();
    }

    public final boolean isAccepted() {
        return accepted;
    }

    /**
     * Needs fullText to hold the whole text and 0 <= offset <= its length; it empties fullText and
     * appends to the other buffers, so they must already be empty.
     */
    private void refreshWindow() {
        String fullsz = fullText.toString();
        fullText.setLength(0);
        shownBefore.append(fullsz.substring(0, offset));
        int exc;
        // The last page is shorter; e.g. length 1000, offset 768 and page 384 give a shown range
        // of 768 to 1000.
        if ((exc = offset + pageSize) > fullsz.length()) {
            exc = fullsz.length();
        }
        System.out.println("" + offset + " " + exc);
        shownAfter.append(fullsz.substring(exc));
        textBox.setString(fullsz.substring(offset, exc));

        textBox.setTitle(new StringBuffer().append(offset).append("/")
                .append(fullsz.length()).append("Biên tập").toString());
    }

    private void seek(int t) {
        //seek dua cua so den vi tri bat ki

        //ghep ca 3 chuoi lai thanh chuoi tong the roi tach ra lai
        fullText.append(shownBefore.toString());
        shownBefore.setLength(0);
        String shownAfterFixed = shownAfter.toString();
        shownAfter.setLength(0);
        fullText.append(textBox.getString()).append(shownAfterFixed);
        // Clamps the target to 0 through the text length, so paging past either end stops at that
        // end.
        if (t < 0) {
            t = 0;
        }
        if (t >= fullText.length()) {
            t = fullText.length();
        }
        offset = t;
        refreshWindow();

    }

    public final void commandAction(Command c, Displayable d) {
        if (d == textBox) {
            if (c == acceptCommand) {
                accepted = true;
                onAccept.run();

            } else if (c == nextCommand) {
                // Paging uses the box contents as edited, so an edit that changes the page length
                // shifts where later pages start.
                seek(offset + pageSize);
            } else if (c == prevCommand) {
                seek(offset - pageSize);
            } else if (c == jumpCommand) {
                //cua so nhay kem theo
                if (jumpBox == null) {
                    jumpBox = new TextBoz("", "", 32, TextField.NUMERIC);
                    jumpBox.addCommand(jumpConfirmCommand);
                    jumpBox.addCommand(cancelCommand);
                    jumpBox.setCommandListener(this);
                }
                //title hien tong do dai noi dung
                jumpBox.setTitle(new StringBuffer().append(fullText.length()  
                        == 0 ? shownBefore.length()
                        + textBox.getString().length() + shownAfter.length() : fullText.length()).append(" ").append("Nhảy kí tự ...").toString());
                jumpBox.setString("" + offset);

                display.setCurrent(jumpBox);
            } else if (c == cancelCommand) {
                accepted = false;
                onAccept.run();
            }
        }
        if (d == jumpBox) {
            if (c == jumpConfirmCommand) {
                int t = 0;
                boolean n = false;
                try {
                    // Input that is not a number leaves the window where it is; any number is
                    // clamped by seek.
                    t = Integer.parseInt(jumpBox.getString());
                    n = true;
                } catch (RuntimeException k) {
                }
                if (n) {
                    seek(t);
                }
                display.setCurrent(textBox);
            } else {
                display.setCurrent(textBox);
            }
        }
    }

    public static void cinitclone() {
        acceptCommand = new Command("Chấp nhận", Command.SCREEN, 1);
        nextCommand = new Command("Cửa sổ sau", Command.SCREEN, 2);
        prevCommand = new Command("Cửa sổ trước", Command.SCREEN, 3);
        jumpCommand = new Command("Nhảy kí tự ...", Command.SCREEN, 4);
        cancelCommand = new Command("Hủy bỏ", Command.SCREEN, 5);
        jumpConfirmCommand = new Command("Nhảy kí tự !", Command.SCREEN, 4);
    }

    /**
     * After this, constructing an editor adds null commands until cinitclone runs again.
     */
    public static void clears() {
        acceptCommand = null;
        nextCommand = null;
        prevCommand = null;
        jumpCommand = null;
        cancelCommand = null;
        jumpConfirmCommand = null;
    }

}
