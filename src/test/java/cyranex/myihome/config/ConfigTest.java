/*
 * Tests the Unix config from ConfigLoader: fixed values, values read from preference.xml in the
 * myiHome library and their fallbacks, saving a theme, reading a broken file, and MAC control. The
 * other tests also use writePreferences. It replaces the whole file, so each call drops every key
 * the previous call set.
 */
package cyranex.myihome.config;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import cyranex.myihome.MACControl;

public class ConfigTest {

	public static File preferences() throws Exception {
		return new File(ConfigLoader.getConfig().getMyiHomeLibrary(), "preference.xml");
	}

	/**
	 * max(before, now) + 2000 always lies after the old time. If the last write set the time 2 s
	 * ahead of the clock, this one sets it about 4 s ahead, so a reader that watches the time sees
	 * every write.
	 */
	public static void writePreferences(String body) throws Exception {
		File f = preferences();
		long before = f.lastModified();
		FileWriter w = new FileWriter(f);
		w.write("<?xml version=\"1.0\"?><preference>" + body + "</preference>");
		w.close();
		f.setLastModified(Math.max(before, System.currentTimeMillis()) + 2000);
	}

	@Test
	public void configComesFromPropertiesAndPreferences() throws Exception {
		Config config = ConfigLoader.getConfig();
		assertTrue(config instanceof UnixConfig);
		assertEquals(System.getProperty("user.home") + "/Library/myiHome", config.getMyiHomeLibrary());
		assertEquals("hitech", config.getDefaultTheme());
		assertEquals("myiHome", config.getPartnerName());
		assertTrue(preferences().exists());

		File music = new File(System.getProperty("user.home"), "media/music");
		music.mkdirs();
		writePreferences("<Port>8123</Port><AudioPath>" + music + "</AudioPath><VideoPath>/no/such/dir</VideoPath>");
		assertEquals(8123, config.getPort());
		assertEquals(music.toString(), config.getAudioPath());
		// a path that is not a folder falls back to the one in the home
		assertEquals(System.getProperty("user.home") + "/My Videos", config.getVideoPath());

		writePreferences("<Language>Japanese</Language>");
		// The language name "Japanese" becomes the code "ja".
		assertEquals("ja", config.getLocaleCode());
		assertEquals(java.util.Locale.JAPANESE, config.getLocale());

		writePreferences("<Port>none</Port>");
		// A Port value that is not a number falls back to 8000.
		assertEquals(8000, config.getPort());
	}

	@Test
	public void savedPreferenceIsReadBack() throws Exception {
		Config config = ConfigLoader.getConfig();
		assertTrue(config.updateTheme("classic"));
		assertEquals("classic", config.getTheme());
		assertEquals("classic", new XMLData(preferences().getPath()).getData("Theme"));
		// Sets the default theme back for later tests; the result of this call is not checked.
		config.updateTheme("hitech");
	}

	@Test
	public void brokenPreferenceFileGivesNoData() throws Exception {
		// A truncated document: the file exists, but no value can be read from it.
		File f = File.createTempFile("pref", ".xml");
		FileWriter w = new FileWriter(f);
		w.write("<preference><Theme>");
		w.close();
		XMLData data = new XMLData(f.getPath());
		assertTrue(data.exist());
		assertNull(data.getData("Theme"));
	}

	@Test
	public void macControlAllowsOnlyAuthorisedMacs() throws Exception {
		writePreferences("<ControlMAC>true</ControlMAC><AuthorisedMAC>00:11:22:33:44:55, 00:AA:BB:CC:DD:EE</AuthorisedMAC>");
		assertTrue(MACControl.isSupported());
		assertTrue(MACControl.isEnabled());
		// The second list entry matches when queried in lower case, so entries are separated and
		// compared without regard to case.
		assertTrue(MACControl.isAuthorised("00:aa:bb:cc:dd:ee"));
		assertFalse(MACControl.isAuthorised("00:11:22:33:44:66"));

		writePreferences("<ControlMAC>false</ControlMAC>");
		assertFalse(MACControl.isEnabled());
		// The rewrite also drops the MAC list, so this false follows from the whole new file, not
		// from ControlMAC alone.
		assertFalse(MACControl.isAuthorised("00:11:22:33:44:55"));
	}
}
