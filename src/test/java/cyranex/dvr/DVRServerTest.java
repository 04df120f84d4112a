package cyranex.dvr;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The EyeTV preferences that DVRServer reads, binary (as EyeTV writes them on Mac OS X 10.4) or XML. */
public class DVRServerTest {

	/** A binary property list holding one dictionary: { key: value }. */
	static byte[] binaryPlist(String key, String value) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("bplist00".getBytes("US-ASCII"));
		int dict = out.size();
		out.write(new byte[] { (byte) 0xD1, 1, 2 });
		int k = out.size();
		out.write(0x50 | key.length());
		out.write(key.getBytes("US-ASCII"));
		int v = out.size();
		out.write(new byte[] { 0x5F, 0x10, (byte) value.length() });
		out.write(value.getBytes("US-ASCII"));
		int table = out.size();
		out.write(new byte[] { (byte) dict, (byte) k, (byte) v });
		byte[] trailer = new byte[32];
		trailer[6] = 1;
		trailer[7] = 1;
		trailer[15] = 3;
		trailer[31] = (byte) table;
		out.write(trailer);
		return out.toByteArray();
	}

	@Test
	public void archivePathIsReadFromBinaryAndXmlPreferences() throws Exception {
		File prefs = new File(System.getProperty("user.home"), "Library/Preferences/com.elgato.eyetv.plist");
		prefs.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(prefs);
		out.write(binaryPlist("archive path", "file://localhost/Users/me/EyeTV%20Archive/"));
		out.close();
		DVRServer server = new DVRServer();
		assertEquals("file://localhost/Users/me/EyeTV%20Archive/", server.getBPlistArchivePath());

		out = new FileOutputStream(prefs);
		out.write(("<?xml version=\"1.0\"?><plist version=\"1.0\"><dict><key>archive path</key>"
				+ "<string>file://localhost/Volumes/TV/</string><key>other</key><integer>3</integer></dict></plist>").getBytes());
		out.close();
		assertEquals("file://localhost/Volumes/TV/", server.getBPlistArchivePath());

		prefs.delete();
		assertNull(server.getBPlistArchivePath());
	}
}
