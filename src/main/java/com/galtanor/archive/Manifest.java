/*
 * Holds manifest attributes as a name-to-value table parsed from name: value lines. It writes them
 * back with Manifest-Version first and derives a 16-bit id from the vendor and name.
 */
package com.galtanor.archive;

import com.galtanor.io.LineReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Manifest {
	private Hashtable attributes;
	public Manifest() {
		attributes=new Hashtable();
	}
	public Manifest(InputStream in) throws IOException {
		this();
		LineReader lr=new LineReader(new InputStreamReader(in,"UTF-8"));
		while (lr.hasNextLine()) {
			String l=lr.readLine().trim();
			if (l.length()==0)
				continue;
			// Lines without a colon are skipped. The value is everything after the first colon, so
			// it may itself contain colons, and a repeated name keeps its last value.
			int z=l.indexOf(':');
			if (z<0)
				continue;
			String attName=l.substring(0,z).trim();
			String attVal=l.substring(z+1).trim();
			attributes.put(attName,attVal);
		}
	}
	public final String getAttribute(String attName) {
		return (String)attributes.get(attName);
	}
	public final void write(OutputStream out) {
		PrintStream ps=new PrintStream(out);
		String s=getAttribute("Manifest-Version");
		if (s!=null) {
			ps.print("Manifest-Version");			
			ps.print(": ");
			ps.println(s);
		}
		Enumeration names=attributes.keys();
		Enumeration values=attributes.elements();
		while (names.hasMoreElements()) {
			String name=(String)names.nextElement();
			// Manifest-Version was printed above, so its value is consumed here to keep values in
			// step with names.
			if (name.equals("Manifest-Version")) {
				values.nextElement();
				continue;
			}
			ps.print(name);
			ps.print(": ");
			ps.println((String)values.nextElement());
		}
	}
	/**
	 * Returns -1 when vendor or name is missing. Otherwise it folds the vendor then the name as
	 * hash*37 plus each character, letting int overflow wrap, and keeps the low 16 bits, so vendor
	 * "a" and name "b" give 97*37+98 = 3687.
	 */
	public final int computeId() {
		String vendor=getAttribute("MIDlet-Vendor");
		String name=getAttribute("MIDlet-Name");
		if (vendor==null||name==null) {
			return -1;
		}
		int hash=0;
		for (int i=0; i<vendor.length(); i++) {
			hash*=37;
			hash+=vendor.charAt(i);
		}
		for (int i=0; i<name.length(); i++) {
			hash*=37;
			hash+=name.charAt(i);
		}
		return hash&0xffff;
	}
}
