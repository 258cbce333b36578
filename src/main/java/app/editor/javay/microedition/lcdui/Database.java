package app.editor.javay.microedition.lcdui;

import app.editor.Static;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * TextBoz's settings, kept in the record store: the source and target language (indexes of its
 * language list) and the network mode (0 through the WAP gateway, 1 direct).
 */
public class Database
{
	/**
	 * The fields below have no initialisers, so the defaults cinitclone sets here are kept.
	 */
	static
	{
		Static.regClass(1);
		cinitclone();
	}

	public static int oldindex;
	public static int newindex;
	public static int net;

	/**
	 * Reads the settings when the store holds them; otherwise they keep their values.
	 */
	public static void load()
	{
		try
		{
			// A failure is ignored; the settings keep whatever values they hold by then.
			RecordStore rs = RecordStore.openRecordStore("TextBoz", true);
			if (rs.getNumRecords() > 0)
			{
				// The first record added to a store gets ID 1, the one saveInterface writes.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				oldindex = in.readInt();
				newindex = in.readInt();
				// Read in the order saveInterface writes: oldindex, newindex, net.
				net = in.readInt();
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Writes the settings into the store's one record.
	 */
	public static void saveInterface()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeInt(oldindex);
			out.writeInt(newindex);
			out.writeInt(net);
			byte[] b = bos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("TextBoz", true);
			// Record 1 is replaced when present, so saving again adds no second record.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, b, 0, b.length);
			else
				rs.addRecord(b, 0, b.length);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * English to Vietnamese, direct network: no request goes to the gateway address unless the
	 * user chooses it.
	 */
	public static void cinitclone()
	{
		oldindex = 0;
		newindex = 1;
		net = 1;
	}

	/**
	 * The settings are plain numbers: nothing to release.
	 */
	public static void clears()
	{
	}
}
