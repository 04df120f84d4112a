package cyranex.dvr;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;

import cyranex.myihome.server.mac.MacServerTest;

/** The EyeTV recordings that DVRServer reads from the archive its preferences name. */
public class DVRServerTest {

	/** A binary property list holding one dictionary: { key: value }. */
	static byte[] binaryPlist(String key, String value) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("bplist00".getBytes("US-ASCII"));
		int dict = out.size();
		out.write(new byte[] { (byte) 0xD1, 1, 2 });
		int k = out.size();
		// 0x50 plus the length marks a short ASCII string, so the key must stay under 15
		// characters.
		out.write(0x50 | key.length());
		out.write(key.getBytes("US-ASCII"));
		int v = out.size();
		// 0x5F, then a one-byte int (0x10) holding the length, so the value must stay under 256
		// characters.
		out.write(new byte[] { 0x5F, 0x10, (byte) value.length() });
		out.write(value.getBytes("US-ASCII"));
		int table = out.size();
		// Object offsets are single bytes, so the whole file must stay under 256 bytes.
		out.write(new byte[] { (byte) dict, (byte) k, (byte) v });
		// Trailer: one-byte offsets and references, 3 objects, with the offset table at the
		// position recorded above.
		byte[] trailer = new byte[32];
		trailer[6] = 1;
		trailer[7] = 1;
		trailer[15] = 3;
		trailer[31] = (byte) table;
		out.write(trailer);
		return out.toByteArray();
	}

	@Test
	public void recordingsAreReadFromTheArchiveThatBinaryPreferencesName() throws Exception {
		File archive = new File(System.getProperty("user.home"), "dvr-archive");
		archive.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(archive, "EyeTV Archive.xml"));
		out.write(MacServerTest.plist("<key>Recordings</key><dict>" + MacServerTest.recording("102", "News", "/h")
				+ MacServerTest.recording("101", "Cartoons", "/h") + "</dict>").getBytes());
		out.close();
		File prefs = new File(System.getProperty("user.home"), "Library/Preferences/com.elgato.eyetv.plist");
		prefs.getParentFile().mkdirs();
		out = new FileOutputStream(prefs);
		// Spaces are escaped because the preference holds a file URL.
		out.write(binaryPlist("archive path", "file://localhost" + archive.getAbsolutePath().replaceAll(" ", "%20") + "/"));
		out.close();
		// EyeTV writes its preferences as a binary property list on Mac OS X 10.4
		String version = System.getProperty("os.version");
		System.setProperty("os.version", "10.4.11");
		try {
			DVRServer server = new DVRServer();
			server.setGenericDVRPath();
			server.processDVRXml();
			List dvrs = server.getDVRs();
			assertEquals(2, dvrs.size());
			// Recordings come back sorted by title, not in archive order.
			assertEquals("Cartoons", ((DVR) dvrs.get(0)).getTitle());
			assertEquals("News", ((DVR) dvrs.get(1)).getTitle());
		} finally {
			// The real version is restored so other tests see the true OS.
			System.setProperty("os.version", version);
			prefs.delete();
		}
	}
}
