/*
 * Tests TomcatServer's static theme and service lists, and how ServerThread turns a control
 * command into server calls. Themes come from webapps/ROOT/theme under the working folder, and
 * services come from the site folders under the sites home. RecordingServer overrides the server
 * actions to log their names, so process returns the call sequence that one command string
 * produces.
 */
package cyranex.myihome.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import cyranex.myihome.CustomApp;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.unix.ServerThread;

public class TomcatServerTest {

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void themesAreTheThemeFoldersHitechFirst() throws Exception {
		// The path is relative to the working folder, so the test must run from the install
		// folder.
		File themes = new File("webapps/ROOT/theme");
		File aqua = new File(themes, "aqua");
		File wide = new File(themes, "aqua-1280x720");
		aqua.mkdirs();
		wide.mkdirs();
		try {
			List list = TomcatServer.getThemes();
			assertEquals("hitech", list.get(0));
			assertTrue(list.contains("aqua"));
			// aqua is listed, but aqua-1280x720 is left out.
			assertFalse(list.contains("aqua-1280x720"));
		} finally {
			// delete removes these folders only because they are still empty.
			aqua.delete();
			wide.delete();
		}
	}

	@Test
	public void servicesAreTheSiteFoldersWithAnIndexPage() throws Exception {
		File sites = new File(ConfigLoader.getConfig().getSitesHomePath());
		write(new File(sites, "news site/page/index.htm"), "<html>news</html>");
		write(new File(sites, "news site/xml/english.xml"), "<site title=\"News\" id=\"news\"><text name=\"intro\">Hello</text></site>");
		// This site has an xml folder but no page folder, so it must not be listed.
		write(new File(sites, "nopage/xml/english.xml"), "<site title=\"No Page\"/>");
		List services = TomcatServer.getServices();
		// The site is looked up by its id attribute, not by its folder name.
		CustomApp news = TomcatServer.getCustomApp("news");
		assertTrue(services.contains(news));
		assertEquals("News", news.getTitle());
		// The folder path, with "/" written as %2F and the space as %20.
		assertEquals("mydoc%2Fnews%20site", news.getPath());
		// The extension of the index page that was found, index.htm.
		assertEquals("htm", news.getIndexFile());
		for (int i = 0; i < services.size(); i++)
			assertFalse("No Page".equals(((CustomApp) services.get(i)).getTitle()));
	}

	/** Records what ServerThread asks of the server. */
	static class RecordingServer extends TomcatServer {
		/**
		 * Each name is followed by a space; process trims the last one.
		 */
		StringBuffer calls = new StringBuffer();
		void call(String name) { calls.append(name).append(' '); }
		public boolean setConfiguration() { call("setConfiguration"); return true; }
		public void initialize() { call("initialize"); }
		public void shutdownServer() { call("shutdownServer"); }
		/**
		 * Not recorded, like the getters, addDVRContext and runResetThemeLanguage, so none of them
		 * appears in any expected string.
		 */
		public boolean startTomcat() { return true; }
		public boolean stopTomcat() { return true; }
		public boolean restartTomcat() { call("restartTomcat"); return true; }
		public void addVideoContext() { call("addVideoContext"); }
		public HashMap getVideoContext() { return null; }
		public void removeVideoContext() { call("removeVideoContext"); }
		public void refreshVideoWF() { call("refreshVideoWF"); }
		public void addMusicContext() { call("addMusicContext"); }
		public HashMap getMusicContext() { return null; }
		public void removeMusicContext() { call("removeMusicContext"); }
		public void refreshMusicWF() { call("refreshMusicWF"); }
		public void addPhotoContext() { call("addPhotoContext"); }
		public HashMap getPhotoContext() { return null; }
		public void removePhotoContext() { call("removePhotoContext"); }
		public void addDVRContext() { }
		public void runResetThemeLanguage(String theme, String language) { }
		public void runResetLanguage(String language) { call("runResetLanguage(" + language + ")"); }
		public void runResetTheme(String theme) { call("runResetTheme(" + theme + ")"); }
		public void runDivAutoConvert() { call("runDivAutoConvert"); }
		public void stopDivAutoConvert() { call("stopDivAutoConvert"); }
		public void resetServletContextAttribute() { call("resetServletContextAttribute"); }
	}

	static String process(String command) {
		RecordingServer server = new RecordingServer();
		// Each command gets a fresh recorder, and processCommand is called directly; the thread's
		// first constructor argument is null.
		new ServerThread(null, server).processCommand(command);
		return server.calls.toString().trim();
	}

	@Test
	public void controlCommandsAreParsedIntoServerCalls() {
		// Theme and language together run the two separate resets between two initialize calls.
		// runResetThemeLanguage records nothing, so if it were called, those two names would be
		// missing.
		assertEquals("initialize runResetLanguage(french) runResetTheme(classic) initialize resetServletContextAttribute",
				process("updatetheme=classic&updatelanguage=french"));
		// A theme change alone gives one reset and no initialize.
		assertEquals("runResetTheme(classic)", process("updatetheme=classic"));
		// The two reloads share one setConfiguration at the start and one initialize at the end.
		assertEquals("setConfiguration removeMusicContext addMusicContext removePhotoContext addPhotoContext initialize resetServletContextAttribute",
				process("reloadmusic&reloadphoto"));
		// The video context swap sits between stopping and restarting the auto-convert.
		assertEquals("setConfiguration stopDivAutoConvert removeVideoContext addVideoContext runDivAutoConvert initialize resetServletContextAttribute",
				process("reloadvideo"));
		assertEquals("refreshMusicWF refreshVideoWF restartTomcat", process("refreshmedias&restarttomcat"));
		// An unknown command calls nothing.
		assertEquals("", process("nosuchcommand"));
	}
}
