/*
 * Checks the package's zip writer and reader against java.util.zip in both directions. EntryWriter
 * output must read back through ZipInputStream, which reads local headers and data descriptors,
 * and through ZipFile, which reads the central directory. EntryReader must read what
 * ZipOutputStream writes, including a stored entry, an empty one and entries left half read. Test
 * data mixes compressible word runs with random bytes, long enough to span many 4096-byte pages.
 */
package com.galtanor.archive.zip;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Random;
import java.util.zip.*;
import org.junit.Test;

public class ZipEngineTest {
    // short words (compressible, short matches) or random bytes (not), spanning many 4096 pages
    static byte[] data(int n, boolean text, long seed) {
        Random r = new Random(seed);
        byte[] b = new byte[n];
        String[] words = {"ab", "ba", "abc", "c"};
        for (int i = 0; i < n; ) {
            // Random mode fills one byte per step.
            if (!text) { b[i++] = (byte) r.nextInt(); continue; }
            byte[] w = words[r.nextInt(words.length)].getBytes();
            // Words are cut off at n, so the last one may be partial.
            for (int k = 0; k < w.length && i < n; ) b[i++] = w[k++];
        }
        return b;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[3000];
        // Only -1 ends the loop; a read of 0 bytes just loops again.
        for (int n; (n = in.read(b)) >= 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    static long crc(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b);
        return c.getValue();
    }

    @Test
    public void writerOutputReadByJdk() throws Exception {
        // Inputs: compressible text, incompressible noise, an empty entry and a single byte.
        byte[][] data = {data(200000, true, 1), data(150000, false, 2), new byte[0], {7}};
        for (int level : new int[] {0, 1, 9}) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            EntryWriter w = new EntryWriter(bo);
            // 8 is DEFLATED; levels 0, 1 and 9 are each checked.
            w.setMethod(8);
            w.setLevel(level);
            for (int i = 0; i < data.length; i++) {
                w.putNextEntry(new JarEntry("d/" + i));
                // Writes go in 7001-byte slices, a size that does not line up with the 4096-byte
                // pages.
                for (int p = 0; p < data[i].length; p += 7001) w.write(data[i], p, Math.min(7001, data[i].length - p));
            }
            w.close();
            // ZipInputStream checks CRC and sizes against each data descriptor
            ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bo.toByteArray()));
            for (int i = 0; i < data.length; i++) {
                ZipEntry e = zin.getNextEntry();
                assertEquals("d/" + i, e.getName());
                assertArrayEquals(data[i], readAll(zin));
                // The writer stamps each entry with the current time; a day's margin is allowed.
                assertTrue(Math.abs(e.getTime() - System.currentTimeMillis()) < 86400000L);
            }
            assertNull(zin.getNextEntry());
            // ZipFile goes by the central directory
            File f = File.createTempFile("zip", ".zip");
            f.deleteOnExit();
            FileOutputStream fo = new FileOutputStream(f);
            bo.writeTo(fo);
            fo.close();
            ZipFile zf = new ZipFile(f);
            assertEquals(data.length, zf.size());
            for (int i = 0; i < data.length; i++) {
                ZipEntry e = zf.getEntry("d/" + i);
                // Each entry reads back as method 8, with the CRC and size that the central
                // directory records.
                assertEquals(8, e.getMethod());
                assertEquals(crc(data[i]), e.getCrc());
                assertEquals(data[i].length, e.getSize());
                assertArrayEquals(data[i], readAll(zf.getInputStream(e)));
            }
            long text = zf.getEntry("d/0").getCompressedSize(), noise = zf.getEntry("d/1").getCompressedSize();
            zf.close();
            if (level == 0) {
                // stored blocks: 5 bytes for each block of up to 65531
                assertEquals(200000 + 4 * 5, text);
                assertEquals(150000 + 3 * 5, noise);
            } else {
                // Text must shrink below 70000 bytes at level 1 and below 45000 at level 9.
                assertTrue(level + ": " + text, text < (level == 1 ? 70000 : 45000));
            }
        }
        // method 0 needs the size and CRC before the data
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        EntryWriter w = new EntryWriter(bo);
        w.setMethod(0);
        try {
            // Without a size and CRC set, putNextEntry throws IOException.
            w.putNextEntry(new JarEntry("s"));
            fail();
        } catch (IOException expected) {
        }
        JarEntry s = new JarEntry("s");
        s.setSize(data[0].length);
        s.setCrc(crc(data[0]));
        w.putNextEntry(s);
        w.write(data[0], 0, data[0].length);
        w.close();
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bo.toByteArray()));
        assertEquals(0, zin.getNextEntry().getMethod());
        assertArrayEquals(data[0], readAll(zin));
    }

    @Test
    public void readerReadsJdkZip() throws Exception {
        // e4 is stored with its size and CRC given up front, so ZipOutputStream writes no data
        // descriptor for it; the other entries are deflated, with a descriptor after their data.
        byte[][] data = {data(300000, true, 3), data(100000, false, 4), "hello hello hello".getBytes(), new byte[0], data(30000, true, 5)};
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ZipOutputStream zo = new ZipOutputStream(bo);
        for (int i = 0; i < data.length; i++) {
            ZipEntry e = new ZipEntry("e" + i);
            if (i == 4) {
                e.setMethod(ZipEntry.STORED);
                e.setSize(data[i].length);
                e.setCrc(crc(data[i]));
            }
            zo.putNextEntry(e);
            zo.write(data[i]);
        }
        zo.close();
        byte[] zip = bo.toByteArray();
        EntryReader r = new EntryReader(new ByteArrayInputStream(zip));
        for (int i = 0; i < data.length; i++) {
            JarEntry e = r.getNextEntry();
            assertEquals("e" + i, e.getName());
            assertEquals(i == 4 ? 0 : 8, e.getMethod());
            // the first and last entries are left half read
            byte[] got = i % 4 == 0 ? new byte[data[i].length / 2] : readAll(r);
            // readFully reads only half, so the next getNextEntry must skip the unread rest.
            if (i % 4 == 0) new DataInputStream(r).readFully(got);
            assertArrayEquals(java.util.Arrays.copyOf(data[i], got.length), got);
            if (i % 4 != 0) {
                // For the deflated entries the CRC and size come from the data descriptor, so they
                // are checked only once the entry has been read to its end.
                assertEquals(crc(data[i]), e.getCrc());
                assertEquals(data[i].length, e.getSize());
                assertEquals(-1, r.read());
            }
        }
        assertNull(r.getNextEntry());
        // a changed byte in the stored entry fails its CRC
        zip[(zip[zip.length - 6] & 255 | (zip[zip.length - 5] & 255) << 8 | (zip[zip.length - 4] & 255) << 16) - 1000] ^= 1;
        r = new EntryReader(new ByteArrayInputStream(zip));
        // e0 to e3 are skipped without being read.
        for (int i = 0; i < 4; i++) r.getNextEntry();
        assertEquals("e4", r.getNextEntry().getName());
        try {
            // Reading e4 to its end checks its CRC, which throws IOException.
            readAll(r);
            fail();
        } catch (IOException expected) {
        }
    }
}
