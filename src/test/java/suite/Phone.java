package suite;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import google.TranslateStandIn;

/**
 * Starts one MIDlet of the suite in MicroEmulator, in this JVM, as the suite starts it, and works
 * its screens as a user would: through each screen's own listener and commands. Surefire gives
 * every test class a JVM of its own and points user.home at target/phone, so the emulated root
 * c/ is target/phone/.microemulator/filesystem/c.
 */
public final class Phone {
    /**
     * One ten-second limit for every wait below.
     */
    private static final long WAIT = 10000;

    private Phone() {
    }

    public static MIDlet start(String midletClass) throws Exception {
        root().mkdirs();
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--impl",
                "org.microemu.cldc.file.FileSystem", midletClass});
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            // Returns only once a screen is shown, so callers can use current() at once.
            if (midlet != null && Display.getDisplay(midlet).getCurrent() != null) {
                return midlet;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(midletClass + " showed no screen");
    }

    /** The folder behind the emulated root "c/". */
    public static File root() {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Waits until the current screen is of that type and, when title is not null, has that title. */
    public static Displayable waitFor(Class type, String title) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        Displayable d = null;
        while (System.currentTimeMillis() < end) {
            d = current();
            if (type.isInstance(d) && (title == null || title.equals(d.getTitle()))) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("waited for " + type.getName() + " \"" + title + "\", screen is " + d
                + (d == null ? "" : " \"" + d.getTitle() + "\""));
    }

    /** Waits until the current screen is no longer that one. */
    public static Displayable waitForNext(Displayable shown) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            // The current screen can be null between switches, which is not yet the next screen.
            if (d != shown && d != null) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the screen stayed " + shown.getTitle());
    }

    /** Presses the command with that label on the screen, through the screen's own listener. */
    public static void press(Displayable d, String label) throws Exception {
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                press(d, c);
                return;
            }
        }
        // A List keeps its select command apart from getCommands. choose passes an empty label,
        // which is matched here.
        if (d instanceof javax.microedition.lcdui.List) {
            Field f = javax.microedition.lcdui.List.class.getDeclaredField("selCommand");
            f.setAccessible(true);
            Command c = (Command) f.get(d);
            if (c != null && label.equals(c.getLabel())) {
                press(d, c);
                return;
            }
        }
        throw new AssertionError("no command \"" + label + "\" on " + d.getTitle());
    }

    public static void press(Displayable d, Command c) throws Exception {
        ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
    }

    /** Selects the row with that text on a list and presses its select command. */
    public static void choose(javax.microedition.lcdui.List list, String row, String label) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (row.equals(list.getString(i))) {
                list.setSelectedIndex(i, true);
                press(list, label);
                return;
            }
        }
        throw new AssertionError("no row \"" + row + "\" on " + list.getTitle());
    }

    /** Starts the translate stand-in and sends every HTTP request of this JVM to it. */
    public static HttpServer translator() throws Exception {
        // Port 0 lets the system pick a free port. The proxy properties send the JVM's HTTP
        // requests there.
        HttpServer server = TranslateStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private static Object call(Displayable d, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }
}
