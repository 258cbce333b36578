/*
 * Scans a jar opened through a file connection, collecting each class file's string constants, the
 * names of other entries and the manifest, then shows a summary form with lists of the constants
 * and the resources. Saving rewrites each non-directory entry into a temporary jar at a chosen
 * deflate level, putting the current strings back into each class's constant pool, then replaces
 * the original. run must finish before a save, since the save consumes constantIndexes and
 * constants class by class in scan order. A timer task reads the shared byteCounter to drive the
 * progress gauge, and the aborted flag lets cancel stop either pass.
 */
package com.galtanor;

import com.galtanor.io.ConnectionFactory;
import com.galtanor.io.CountingInputStream;
import com.galtanor.io.FileConnection2;
import com.galtanor.archive.Manifest;
import com.galtanor.archive.zip.EntryReader;
import com.galtanor.archive.zip.EntryWriter;
import com.galtanor.archive.zip.JarEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import unnamed.Static;

public final class JarBrowser
        implements Runnable, CommandListener {
    private long jarSize;
    private String jarUrl;
    /**
     * One entry per String constant found, in the order the scan met them across all classes;
     * constantClasses runs parallel to it with the owning class file's name.
     */
    private Vector constants;
    private Vector constantClasses;
    private Vector resources;
    /**
     * Byte count recorded before each resource, parallel to resources; resourceExtras gets a null
     * in the same position, so the three vectors keep the same length.
     */
    private Vector resourceOffsets;
    private Vector resourceExtras;
    /**
     * One short[] per class file, in scan order, holding the Utf8 slot numbers its String entries
     * point at; a class with none still adds an empty array so positions stay aligned with class
     * entries.
     */
    private Vector constantIndexes;
    private int classCount;
    private long currentOffset;
    /**
     * A one-element array so the same slot can be handed to CountingInputStream and read by
     * ProgressUpdater and by loadJar after each entry.
     */
    private long[] byteCounter;

    private static Command cancelCommand;
    private static Command languageCommand;
    private static Command resourcesCommand;
    private static Command saveCommand;
    private static Command closeWindowCommand;
    private static Command backCommand;
    private static Command startCommand;

    private Form infoForm;
    private List constantsList;
    private SelectionTitleUpdater titleUpdater;
    private PagedTextEditor constantsWriter;
    private int selectedIndex;
    private CommitTask constantsListener;
    private List resourcesList;
    private Form compressForm;
    private Gauge compressionGauge;
    private ShowListTask compressor;
    /**
     * Cursors into constantIndexes and constants that persist from one class entry to the next
     * during a save, so each class takes the next array and the next run of strings.
     */
    private Enumeration constantsEnum;
    private Enumeration constantNames;
    private Form progressForm;
    private Gauge progressGauge;
    private Timer timer;
    /**
     * Set by the progress form's cancel command or by any caught failure; both passes check it
     * between entries and between constant pool slots.
     */
    private boolean aborted;
    private Display display;
    private Displayable previousScreen;
    private Manifest manifest;

    public final void setJarUrl(String url) {
        this.jarUrl = url;
    }

    /**
     * Builds and shows the progress form, resets all scan state, then calls loadJar; only when the
     * scan was not aborted does it build the info form, both lists, the editor and the save form.
     * After a failure the progress form stays on screen with the error text appended to it.
     */
    public final void run() {
        progressForm = new Form("Xử lí thông tin");
        progressGauge = new Gauge("", false, 1, 0);
        progressForm.append(progressGauge);
        progressForm.addCommand(cancelCommand);
        progressForm.setCommandListener(this);
        previousScreen = display.getCurrent();
        display.setCurrent(progressForm);

        constants = new Vector();
        constantClasses = new Vector();
        resources = new Vector();
        resourceOffsets = new Vector();
        resourceExtras = new Vector();
        constantIndexes = new Vector();
        // A jar without a manifest entry reads as one with no attributes.
        manifest = new Manifest();
        aborted = false;
        byteCounter = new long[1];
        classCount = 0;
        currentOffset = 0L;

        loadJar();
        if (!aborted) {
            String title;
            if ((title = manifest.getAttribute("MIDlet-Name")) == null)
                title = "Ứng dụng";
            infoForm = new Form(title);
            StringBuffer sb = new StringBuffer();
            if ((title = manifest.getAttribute("MIDlet-Name")) == null)
                title = "Ứng dụng";
            // The summary line reads, e.g., "Name [id]", then "v1.0 by Vendor" when both
            // attributes exist; a vendor of "Unknown" is left out.
            sb.append(title).append(" [").append(manifest.computeId()).append("]\n");
            String version;
            if ((version = manifest.getAttribute("MIDlet-Version")) != null)
                sb.append("v").append(version);
            String vendor;
            if ((vendor = manifest.getAttribute("MIDlet-Vendor")) != null &&
                    !vendor.equals("Unknown")) {
                if (version != null)
                    sb.append(" ");
                sb.append("by ").append(vendor).append("\n");
            } else if (version != null) {
                sb.append("\n");
            }
            sb.append("Jar: ").append(jarSize).append("\n");
            sb.append("Tệp .class : ").append(classCount).append("\n");
            sb.append("Các hằng số : ").append(constants.size()).append("\n");
            sb.append("Tài nguyên : ").append(resources.size()).append("\n");
            infoForm.append(sb.toString());
            infoForm.addCommand(closeWindowCommand);
            infoForm.addCommand(languageCommand);
            infoForm.addCommand(resourcesCommand);
            infoForm.addCommand(saveCommand);
            infoForm.setCommandListener(this);
            // The list items are the constants in scan order, so a list index is also an index
            // into constants and constantClasses.
            String[] arr = new String[constants.size()];
            constants.copyInto(arr);
            constantsList = new List("Biên tập ngôn ngữ", List.IMPLICIT, arr, null);
            constantsList.addCommand(backCommand);
            constantsList.setCommandListener(this);
            arr = new String[resources.size()];
            resources.copyInto(arr);
            resourcesList = new List("Tài nguyên", List.IMPLICIT, arr, null);
            resourcesList.addCommand(backCommand);
            resourcesList.setCommandListener(this);
            constantsListener = new CommitTask(this, this);
            constantsWriter = new PagedTextEditor(display, constantsListener);
            compressForm = new Form("ExampleSite.example");
            compressionGauge = new Gauge("Cấp độ nén", true, 9, 0);
            compressForm.append(compressionGauge);
            compressForm.addCommand(startCommand);
            compressForm.addCommand(cancelCommand);
            compressForm.setCommandListener(this);
            compressor = new ShowListTask(this, this);
            display.setCurrent(infoForm);
        }
    }

    /**
     * Walks every entry of the jar once, feeding the manifest to Manifest, class files to
     * readClassFile and all other files to the resource vectors. Any RuntimeException or
     * IOException sets aborted instead of propagating, and EOFException must be caught before
     * IOException because it is its subclass.
     */
    private void loadJar() {
        Connection conn = null;
        EntryReader jin = null;
        try {
            if ((conn = ConnectionFactory.open(jarUrl)) instanceof FileConnection2) {
                jarSize = ((FileConnection2) conn).fileSize();
                // progress is measured in units of 16 bytes
                int max = (int) (jarSize >> 4);
                progressGauge.setMaxValue(max > 0 ? max : 1);
                timer = new Timer();
                // Refreshes the gauge every 1024 ms, first after 1024 ms, from the count the
                // CountingInputStream keeps in byteCounter.
                timer.schedule(new ProgressUpdater(this, this), 1024L, 1024L);
                CountingInputStream counter =
                        new CountingInputStream(((FileConnection2) conn).openInputStream(), byteCounter);
                jin = new EntryReader(counter);
                JarEntry entry;
                String name;
                while ((entry = jin.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // A leading slash is dropped so that "/META-INF/MANIFEST.MF" is still
                    // recognised.
                    if ((name = entry.getName()).startsWith("/")) {
                        name = name.substring(1);
                    }
                    if (name.equals("META-INF/MANIFEST.MF")) {
                        manifest = new Manifest(jin);
                    } else if (name.endsWith(".class")) {
                        readClassFile(name, jin);
                    } else {
                        resources.addElement(name);
                        // Holds the byte count stored after the previous entry, so the first entry
                        // records 0.
                        resourceOffsets.addElement(new Long(currentOffset));
                        resourceExtras.addElement(null);
                    }
                    // The check comes before currentOffset is updated, so a cancelled entry leaves
                    // the offset unchanged.
                    if (aborted)
                        break;
                    currentOffset = byteCounter[0];
                }
            } else {
                throw new IOException("Không hỗ trợ thiết bị này");
            }
        } catch (RuntimeException re) {
            re.printStackTrace();
            aborted = true;
        } catch (EOFException eof) {
            progressForm.append("Lỗi I/O : Không định dạng chương trình ");
            aborted = true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            progressForm.append((ioe.getMessage() == null) ? "Lỗi xung đột I/O " : "Xảy ra lỗi I/O : " + ioe.getMessage());
            aborted = true;
        } finally {
            // The stream and the timer end on failure as well.
            if (timer != null)
                timer.cancel();
            if (jin != null)
                try {
                    jin.close();
                } catch (IOException ignored) {
                }
            if (conn != null)
                try {
                    conn.close();
                } catch (IOException ignored) {
                }
        }
    }

    /**
     * Reads only the header and the constant pool of one class entry, leaving the rest of the
     * entry unread. It records each String entry's Utf8 slot in pool order, then appends the
     * matching strings to constants and the slot array to constantIndexes.
     */
    private void readClassFile(String entityName, InputStream in)
            throws IOException {
        classCount++;
        String destinationName = entityName.substring(entityName.lastIndexOf('/') + 1);
        DataInputStream di = new DataInputStream(in);
        int magic = di.readInt();
        // the class file magic
        if (magic != 0xCAFEBABE) {
            throw new IOException("data format error");
        }
        // minor and major version
        di.readInt();
        int numConstants;
        // The pool count n covers slots 1 to n-1, since slot 0 is unused; names is sized n as an
        // upper bound on how many String entries can occur.
        String[] poolConstants = new String[numConstants = di.readUnsignedShort()];
        short[] names = new short[numConstants];
        int foundCount = 0;
        for (int i = 1; i < numConstants && (!aborted); i++) {
            int tag = di.readUnsignedByte();
            switch (tag) {
                case 1: {
                    poolConstants[i] = di.readUTF();
                    break;
                }
                case 2: {
                    int length;
                    char[] tmp = new char[length = di.readUnsignedShort()];
                    if (new InputStreamReader(di).read(tmp) != length)
                        throw new EOFException();
                    poolConstants[i] = new String(tmp);
                    break;
                }
                case 7: {
                    di.readShort();
                    break;
                }
                case 8: {
                    // The slot is kept as a signed short, so a slot number above 32767 is stored
                    // negative and restored by the mask below.
                    names[foundCount++] = di.readShort();
                    break;
                }
                case 5:
                case 6:
                    // long and double entries take two pool slots
                    di.readLong();
                    i++;
                    break;
                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                    di.readInt();
                    break;
                default:
                    break;
            }
        }
        for (int i = 0; i < foundCount; i++) {
            // String entries may point at Utf8 slots that come later in the pool, so the strings
            // are looked up only after the whole pool is read; e.g. names {12, 5} adds
            // poolConstants[12] and then poolConstants[5].
            constants.addElement(poolConstants[names[i] & 0xFFFF]);
            constantClasses.addElement(destinationName);
        }
        short[] narrowed = new short[foundCount];
        System.arraycopy(names, 0, narrowed, 0, foundCount);
        constantIndexes.addElement(narrowed);
    }

    private static JarEntry cloneEntry(JarEntry entry) {
        return new JarEntry(entry.getName());
    }

    /**
     * Copies one class entry into the new jar, rebuilding the constant pool with the current
     * strings and then copying the rest of the class bytes unchanged. Because each Utf8 entry
     * carries its own length, a replacement string of a different length does not disturb the
     * bytes after the pool.
     */
    private void compressClassEntry(JarEntry entry, EntryReader eis, EntryWriter eos)
            throws IOException {
        eos.putNextEntry(cloneEntry(entry));

        DataInputStream di = new DataInputStream(eis);
        DataOutputStream dos = new DataOutputStream(eos);

        int magic;
        if ((magic = di.readInt()) != 0xCAFEBABE)
            throw new IOException("data format error");
        dos.writeInt(0xCAFEBABE);

        dos.writeInt(di.readInt());

        int count;
        dos.writeShort(count = di.readUnsignedShort());

        if (constantsEnum == null) {
            constantsEnum = constantIndexes.elements();
        }
        if (constantNames == null) {
            constantNames = constants.elements();
        }
        // Takes this class's slot array and the same number of strings from constants, which
        // requires class entries to arrive in the same order as during the scan and the jar not to
        // change between the two passes.
        short[] indexes = (short[]) constantsEnum.nextElement();
        // This class's strings, in the order its String entries appeared; those entries may name
        // their Utf8 slots in any order, so each slot is looked up in indexes.
        String[] strings = new String[indexes.length];
        for (int j = 0; j < strings.length; j++)
            strings[j] = constantNames.nextElement().toString();
        int index = 0;
        for (int i = 1; i < count && (!aborted); i++) {
            dos.write(magic = di.readUnsignedByte());
            // Linear search for slot i; if the loop ends at indexes.length the slot is not named
            // by any String entry and its bytes are copied through. When two String entries name
            // the same slot, the first match wins.
            for (index = 0; index < indexes.length && (indexes[index] & 0xFFFF) != i; index++)
                ;
            switch (magic) {
                case 1: {
                    if (index < indexes.length) {
                        // The original Utf8 bytes are still read so the input stays positioned at
                        // the next pool entry.
                        dos.writeUTF(strings[index]);
                        di.readUTF();
                    } else {
                        dos.writeUTF(di.readUTF());
                    }
                    break;
                }
                case 2: {
                    int length;
                    char[] tmp = new char[length = di.readUnsignedShort()];
                    if (new InputStreamReader(di).read(tmp) != length)
                        throw new EOFException();
                    String str = new String(tmp);
                    if (index < indexes.length) {
                        str = strings[index];
                    }
                    dos.writeShort(str.length());
                    int length2 = str.length();
                    for (int j = 0; j < length2; j++)
                        dos.writeChar(str.charAt(j));
                    break;
                }
                case 7:
                case 8: {
                    dos.writeShort(di.readShort());
                    break;
                }
                case 5:
                case 6: {
                    dos.writeLong(di.readLong());
                    // As in readClassFile, a long or double occupies two slots, so the next slot
                    // number is skipped.
                    i++;
                    break;
                }
                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                    dos.writeInt(di.readInt());
                    break;
                default:
                    break;
            }
        }

        // Once every class's strings have been used, the cursors are dropped, so the next save
        // starts again from the first class.
        if (!constantsEnum.hasMoreElements()) {
            constantsEnum = null;
        }
        if (!constantNames.hasMoreElements()) {
            constantNames = null;
        }
        byte[] bytes = new byte[2048];
        int len = 0;
        // Copies until read returns -1; reads of zero bytes write nothing and the loop goes on.
        while (len >= 0) {
            if ((len = eis.read(bytes)) > 0)
                eos.write(bytes, 0, len);
        }
    }

    /**
     * Copies one entry's bytes unchanged under a fresh entry that keeps only its name, so the
     * writer's method and level apply to it.
     */
    private void copyEntryRaw(JarEntry entry, EntryReader jis, EntryWriter out)
            throws IOException {
        out.putNextEntry(cloneEntry(entry));
        byte[] buffer = new byte[2048];
        int len = 0;
        while (len >= 0) {
            if ((len = jis.read(buffer)) >= 0)
                out.write(buffer, 0, len);
        }
    }

    /**
     * Routes each command by the screen it came from. A cancel from the progress form only sets
     * aborted; the worker thread sees the flag between entries or pool slots and stops there.
     */
    public final void commandAction(Command c, Displayable d) {
        if ((d == progressForm) && (c == cancelCommand)) {
            display.setCurrent(previousScreen);
            aborted = true;
        }
        if (d == infoForm) {
            if (c == closeWindowCommand) {
                display.setCurrent(previousScreen);
            } else if (c == languageCommand) {
                display.setCurrent(constantsList);
                // A new title updater thread is started each time the list is opened, and it is
                // stopped again when leaving by Back or by selecting an item.
                titleUpdater = new SelectionTitleUpdater(this, constantsList, constantClasses);
                new Thread(titleUpdater).start();
            } else if (c == resourcesCommand) {
                display.setCurrent(resourcesList);
            } else if (c == saveCommand) {
                display.setCurrent(compressForm);
            }
        }
        if (d == constantsList) {
            if (c == backCommand) {
                titleUpdater.stop();
                display.setCurrent(infoForm);
            } else if ((c == List.SELECT_COMMAND)) {
                int index;
                // getSelectedIndex returns -1 when nothing is selected, so the range check keeps
                // load from receiving an invalid index.
                if ((index = constantsList.getSelectedIndex()) >= 0 && index < constantsList.size()) {
                    selectedIndex = index;
                    constantsWriter.load(constantsList.getString(index));
                    titleUpdater.stop();
                    constantsWriter.show();
                }
            }
        }
        if ((d == resourcesList) && (c == backCommand)) {
            display.setCurrent(infoForm);
        }
        if (d == compressForm) {
            if (c == cancelCommand) {
                display.setCurrent(infoForm);
                return;
            }
            if (c == startCommand)
                new Thread(compressor).start();
        }
    }

    static long[] getByteCounter(JarBrowser instance) {
        return instance.byteCounter;
    }

    static Gauge getProgressGauge(JarBrowser instance) {
        return instance.progressGauge;
    }

    static PagedTextEditor getConstantsWriter(JarBrowser instance) {
        return instance.constantsWriter;
    }

    static int getSelectedIndex(JarBrowser instance) {
        return instance.selectedIndex;
    }

    static List getConstantsList(JarBrowser instance) {
        return instance.constantsList;
    }

    static Vector getConstants(JarBrowser instance) {
        return instance.constants;
    }

    static Display getDisplay(JarBrowser instance) {
        return instance.display;
    }

    static SelectionTitleUpdater getTitleUpdater(JarBrowser instance) {
        return instance.titleUpdater;
    }

    /**
     * Works in two phases: it first creates an empty "<jar>.tmp" file, stopping through the
     * finally block if that fails, and then streams the original jar into it entry by entry. The
     * original is deleted and the temporary file renamed only when no abort happened.
     */
    static void compressJar(JarBrowser instance) {
        // Each save starts afresh, also after a cancelled one.
        instance.aborted = false;
        instance.constantsEnum = null;
        instance.constantNames = null;
        instance.byteCounter[0] = 0L;
        instance.progressGauge.setValue(0);
        instance.display.setCurrent(instance.progressForm);
        Connection outJar = null;
        String tmpName = null;
        FileConnection2 fileOut = null;
        try {
            String name = instance.jarUrl;
            tmpName = name + ".tmp";
            outJar = ConnectionFactory.open(tmpName);
            if (outJar instanceof FileConnection2) {
                fileOut = (FileConnection2) outJar;
                // A leftover temporary file is deleted first so that create starts from an empty
                // file.
                if (fileOut.exists()) {
                    if (!fileOut.isHidden())
                        fileOut.setHidden(true);
                    fileOut.delete();
                }
                fileOut.create();
            } else {
                throw new IOException("Không hỗ trợ thiết bị này");
            }
        } catch (IOException ioe) {
            instance.aborted = true;
            String message = ioe.getMessage();
            instance.progressForm.append(
                    (message == null) ? "Lỗi I/O hệ thống" : ("Lỗi I/O : " + message));
        } finally {
            // Returning from finally skips the second phase whenever the temporary file could not
            // be prepared.
            if (instance.aborted) {
                if (outJar != null)
                    try {
                        outJar.close();
                    } catch (IOException ignored) {
                    }
                return;
            }
        }

        Connection jar = null;
        try {
            if ((jar = ConnectionFactory.open(instance.jarUrl)) instanceof FileConnection2) {
                FileConnection2 jarFile = (FileConnection2) jar;
                instance.jarSize = jarFile.fileSize();
                int max = (int) (instance.jarSize >> 4);
                instance.progressGauge.setMaxValue(max > 0 ? max : 1);
                instance.timer = new Timer();
                instance.timer.schedule(new ProgressUpdater(instance, instance), 1024L, 1024L);
                InputStream is = new CountingInputStream(jarFile.openInputStream(), instance.byteCounter);
                EntryReader jin = new EntryReader(is);
                OutputStream os = fileOut.openOutputStream();
                EntryWriter jos = new EntryWriter(os);
                // Method 8 is the zip deflate method; the level comes from the gauge, which ranges
                // from 0 to 9.
                jos.setMethod(8);
                jos.setLevel(instance.compressionGauge.getValue());
                JarEntry entry;
                String name;
                while ((entry = jin.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    if ((name = entry.getName()).startsWith("/")) {
                        name = name.substring(1);
                    }
                    if (name.equals("META-INF/MANIFEST.MF")) {
                        jos.putNextEntry(cloneEntry(entry));
                        // The manifest is written from the parsed Manifest object rather than
                        // copied, so whatever it holds now is what gets saved.
                        instance.manifest.write(jos);
                    } else if (name.endsWith(".class")) {
                        instance.compressClassEntry(entry, jin, jos);
                    } else {
                        instance.copyEntryRaw(entry, jin, jos);
                    }
                    // On abort the partial output is finished, then dropped below.
                    if (instance.aborted)
                        break;
                }
                // The writer is always finished and closed first, so an aborted partial file is
                // complete on disk before it is deleted.
                jos.finish();
                jos.close();
                jin.close();
                if (instance.aborted) {
                    fileOut.delete();
                    return;
                }
                // replace the original jar with the temporary one
                jarFile.delete();
                tmpName = fileOut.getName();
                // Cuts the four-character ".tmp" suffix from the bare file name, e.g.
                // "game.jar.tmp" becomes "game.jar".
                tmpName = tmpName.substring(0, tmpName.length() - 4);
                fileOut.rename(tmpName);
                jarFile.close();
                fileOut.close();
            } else {
                throw new IOException("Không hỗ trợ thiết bị này");
            }
        } catch (RuntimeException re) {
            re.printStackTrace();
            instance.aborted = true;
        } catch (EOFException eof) {
            instance.progressForm.append("Lỗi I/O : Không định dạng chương trình ");
            instance.aborted = true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            instance.progressForm.append((ioe.getMessage() == null) ? "Lỗi xung đột I/O " : "Xảy ra lỗi I/O : " + ioe.getMessage());
            instance.aborted = true;
        } finally {
            // The timer ends on failure as well.
            if (instance.timer != null)
                instance.timer.cancel();
            // fileOut and outJar are the same connection, so closing outJar here also covers the
            // error paths that skipped fileOut.close.
            if (jar != null)
                try {
                    jar.close();
                } catch (IOException ignored) {
                }
            if (outJar != null)
                try {
                    outJar.close();
                } catch (IOException ignored) {
                }
        }
    }

    static Form getInfoForm(JarBrowser instance) {
        return instance.infoForm;
    }

    /**
     * The commands are static and shared by all instances; this releases them, and cinitclone must
     * run again before any instance can build its screens.
     */
    public static void clears() {
        cancelCommand = null;
        languageCommand = null;
        resourcesCommand = null;
        saveCommand = null;
        closeWindowCommand = null;
        backCommand = null;
        startCommand = null;
    }

    public static void cinitclone() {
        cancelCommand = new Command("Hủy bỏ", Command.CANCEL, 1);
        languageCommand = new Command("Biên tập ngôn ngữ", Command.ITEM, 1);
        resourcesCommand = new Command("Tài nguyên", Command.ITEM, 2);
        saveCommand = new Command("Lưu", Command.ITEM, 3);
        closeWindowCommand = new Command("Đóng cửa sổ", Command.ITEM, 4);
        backCommand = new Command("Trở lại", Command.BACK, 1);
        startCommand = new Command("Bắt đầu", Command.SCREEN, 1);
    }

    /**
     * Only the display is set here; every screen and all scan state are created later by run.
     */
    public JarBrowser(Display d) {
        this.display = d;
    }

    static {
        Static.regClass(2);
        cinitclone();
    }
}
