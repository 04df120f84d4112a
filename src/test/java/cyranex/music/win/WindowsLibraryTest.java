/*
 * Tests the two Windows music libraries. The first is a folder library in which a shell link file
 * brings another folder in as a category. The second is an iTunes XML library that is read at
 * setup and read again once the file's modification time moves. shortcut writes a minimal link
 * file byte by byte, and library writes an iTunes plist of tracks plus one playlist. Both servers
 * are built with new and set up directly, with settings written through
 * ConfigTest.writePreferences.
 */
package cyranex.music.win;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.mp3.Mp3Files;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.config.ConfigTest;
import cyranex.myihome.util.MessageResourcesFactory;

/** The Windows music library (folder and iTunes), as TomcatServerWin joins it. */
public class WindowsLibraryTest {

	/** A Windows shell link to the given path: header, then a LinkInfo with the local base path. */
	public static void shortcut(File lnk, String target) throws Exception {
		// 76 bytes come before the LinkInfo and 28 more before the path, then the path and one
		// byte left zero after it; a 10-character target gives 115 bytes.
		byte[] b = new byte[76 + 28 + target.length() + 1];
		b[0] = 0x4C;
		b[20] = 2;
		// Equals b.length - 76, the size of everything from offset 76 on, so 39 for that
		// 10-character target.
		b[76] = (byte) (28 + target.length() + 1);
		b[76 + 4] = 28;
		b[76 + 8] = 1;
		b[76 + 16] = 28;
		// ISO-8859-1 encodes one byte per character, so the byte count equals target.length() and
		// the copy fills exactly the gap before the trailing zero.
		System.arraycopy(target.getBytes("ISO-8859-1"), 0, b, 76 + 28, target.length());
		lnk.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(lnk);
		out.write(b);
		out.close();
	}

	static List titles(List musics) {
		ArrayList titles = new ArrayList();
		for (Iterator iter = musics.iterator(); iter.hasNext();)
			titles.add(((Music) iter.next()).getTitle());
		return titles;
	}

	@Test
	public void musicFolderWithShortcutsIsListed() throws Exception {
		File home = new File(System.getProperty("user.home"));
		File lib = new File(home, "win-music");
		File elsewhere = new File(home, "win-elsewhere");
		Mp3Files.write(new File(lib, "one.mp3"), new byte[0], Mp3Files.v1Tag("One", "Alice", "First", 17));
		// two.mp3 lies outside the library and can be reached only through Live.lnk.
		Mp3Files.write(new File(elsewhere, "Live/two.mp3"), new byte[0], new byte[0]);
		shortcut(new File(lib, "Live.lnk"), new File(elsewhere, "Live").getAbsolutePath());
		ConfigTest.writePreferences("<AudioPath>" + lib + "</AudioPath><ScanSong>true</ScanSong>");
		MessageResourcesFactory.createResources(ConfigLoader.getConfig().getLocale());

		MusicServerWin server = new MusicServerWin();
		server.setSupportExtensionXML(ConfigLoader.getConfig().getAudioExtPath());
		server.setup();
		server.refreshWF(true);
		// A bounded join: after 20 s the assertions run whether or not the scan has ended.
		MusicServerWin.routine.join(20000);

		assertTrue(titles(server.getSortedMusics()).contains("one"));
		MusicCategory live = null;
		for (Iterator iter = server.getSortedMusicCategories().iterator(); iter.hasNext();) {
			MusicCategory c = (MusicCategory) iter.next();
			if (c.getTitle().equals("Live"))
				live = c;
		}
		assertNotNull("the shortcut's folder is a category", live);
		// The linked folder's songs form a category of their own, with two.mp3 listed by its file
		// name.
		assertEquals(java.util.Arrays.asList(new String[] { "two" }), titles(live.getMusics()));
	}

	/**
	 * tracks is a flat array of (name, artist, genre) triples, so its length must be a multiple of
	 * 3. Each track's key and Track ID are its index i, so 0, 3, 6 and so on. Every Location names
	 * <name>.mp3 beside the XML file, and the one playlist, "Mix", always holds Track ID 0, the
	 * first track.
	 */
	static void library(File xml, String[] tracks) throws Exception {
		StringBuffer dicts = new StringBuffer();
		for (int i = 0; i < tracks.length; i += 3)
			dicts.append("<key>").append(i).append("</key><dict><key>Track ID</key><integer>").append(i)
				.append("</integer><key>Name</key><string>").append(tracks[i]).append("</string><key>Artist</key><string>")
				.append(tracks[i + 1]).append("</string><key>Genre</key><string>").append(tracks[i + 2])
				.append("</string><key>Total Time</key><integer>185000</integer><key>Location</key><string>file://localhost")
				.append(xml.getParent()).append("/").append(tracks[i]).append(".mp3</string></dict>");
		xml.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(xml);
		out.write(("<?xml version=\"1.0\"?><plist version=\"1.0\"><dict><key>Tracks</key><dict>" + dicts
				+ "</dict><key>Playlists</key><array><dict><key>Name</key><string>Mix</string><key>Playlist Items</key>"
				+ "<array><dict><key>Track ID</key><integer>0</integer></dict></array></dict></array></dict></plist>").getBytes());
		out.close();
	}

	@Test
	public void iTunesLibraryIsReadAndReadAgainWhenItChanges() throws Exception {
		File xml = new File(System.getProperty("user.home"), "My Music/iTunes/iTunes Music Library.xml");
		library(xml, new String[] { "Song A", "Alice", "Pop" });
		// Confirms the config looks for the iTunes XML at this path in the home, so the server
		// reads the file just written.
		assertEquals(xml.getAbsoluteFile(), ConfigLoader.getConfig().getiTunesXMLFile().getAbsoluteFile());
		MessageResourcesFactory.createResources(ConfigLoader.getConfig().getLocale());
		MusicServeriTunes server = new MusicServeriTunes();
		server.setup();
		// Waits up to 100 × 50 ms = 5 s for the first read, then asserts on whatever has been
		// loaded.
		for (int i = 0; i < 100 && !server.isSyncDone(); i++)
			Thread.sleep(50);
		assertEquals(java.util.Arrays.asList(new String[] { "Song A" }), titles(server.getSortedMusics()));
		assertEquals("Alice", ((Music) server.getSortedMusics().get(0)).getArtist());
		assertNotNull(server.getMusicCategory("Mix"));

		library(xml, new String[] { "Song A", "Alice", "Pop", "Song B", "Bob", "Jazz" });
		// Moves the time 10 s past the write, so the change shows even when both writes fall
		// within the same timestamp.
		xml.setLastModified(xml.lastModified() + 10000);
		// Allows up to 200 × 50 ms = 10 s for the second track to appear.
		for (int i = 0; i < 200 && server.getSortedMusics().size() < 2; i++)
			Thread.sleep(50);
		// Stops the watchdog before the assertion, so it ends even when the assertion fails.
		server.stopWatchdog();
		assertEquals(java.util.Arrays.asList(new String[] { "Song A", "Song B" }), titles(server.getSortedMusics()));
	}
}
