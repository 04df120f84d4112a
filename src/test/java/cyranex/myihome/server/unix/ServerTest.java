/*
 * Prepares a home of its own holding music, video and photo folders, watch folders, a playlist
 * entry outside the music folder and a custom site, then writes the preferences. It starts
 * TomcatServer in a child JVM beside a TestMediaServer and waits until the root page answers.
 * Every test shares that one process and home, and tests that change the preferences write the
 * base settings back afterwards. Where root is available, start also builds a network namespace,
 * joined to this machine by a veth pair, in which MyiBox tests discovery; box records whether that
 * worked. Shutdown stops the child through the control port and removes the network.
 */
package cyranex.myihome.server.unix;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.music.mp3.Mp3Files;
import cyranex.myihome.upnpav.TestMediaServer;

/**
 * The program as a user runs it: TomcatServer started in the install folder (the repo)
 * with a home of its own, then HTTP, the control port and the box discovery.
 */
public class ServerTest {
	/**
	 * Used by start, shutdown and myiBox, which all run ip commands against it.
	 */
	static final String NETNS = "myihome-box";
	static File home;
	/**
	 * 8000 when free, otherwise any free port; the HSQLDB check in the root page test depends on
	 * which one was chosen.
	 */
	static int port;
	static Process server;
	/**
	 * True only when every ip command in the setup chain succeeded.
	 */
	static boolean box;
	static TestMediaServer mediaServer;

	@BeforeClass
	public static void start() throws Exception {
		home = new File(System.getProperty("user.home"), "server-home").getAbsoluteFile();
		delete(home);
		File media = new File(home, "media");
		Mp3Files.write(new File(media, "music/one.mp3"), new byte[0], Mp3Files.v1Tag("One", "Alice", "First Album", 17));
		// A watch folder outside the media folder, served under /music1.
		Mp3Files.write(new File(home, "wf/wfsong.mp3"), new byte[0], new byte[0]);
		// a playlist entry outside the music folder: a shortcut, played through the stream page
		Mp3Files.write(new File(home, "outside/far.mp3"), new byte[0], Mp3Files.v1Tag("Far", "Carol", "Away", 8));
		write(new File(media, "music/list.m3u"), home + "/outside/far.mp3\n");
		write(new File(media, "video/film.avi"), "RIFF....AVI ");
		write(new File(home, "vwf/clip.mpg"), "mpeg");
		// vwf2 is not in the first preferences; the control port test adds it later.
		write(new File(home, "vwf2/later.mpg"), "mpeg");
		new File(media, "photo/trip").mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(media, "photo/beach.jpg"));
		// trip is a photo subfolder, which the loose-photos test moves away.
		ImageIO.write(new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB), "png", new File(media, "photo/trip/tall.png"));
		write(new File(home, "mysite/page/index.html"), "<html>my site</html>");
		write(new File(home, "mysite/xml/english.xml"), "<site title=\"My Site\"/>");
		ServerSocket any = new ServerSocket(0);
		// If 8000 is taken, the port the system gave to any is used; that socket is closed before
		// the child binds the port.
		port = free(8000) ? 8000 : any.getLocalPort();
		any.close();
		preferences("<VideoWFPath>vwf_1=" + home + "/vwf</VideoWFPath>");

		// the box's network: a namespace joined to this machine by a veth pair
		run(new String[] { "ip", "link", "del", "myihome0" });
		// Removes an earlier run's namespace, as the line above removes its link; failures here
		// are ignored.
		run(new String[] { "ip", "netns", "del", NETNS });
		// && stops at the first failing command and leaves box false, which skips the box test;
		// adding a namespace needs root.
		box = run(new String[] { "ip", "netns", "add", NETNS })
				&& run(new String[] { "ip", "link", "add", "myihome0", "type", "veth", "peer", "name", "myihome1" })
				&& run(new String[] { "ip", "link", "set", "myihome1", "netns", NETNS })
				&& run(new String[] { "ip", "addr", "add", "10.231.7.1/24", "dev", "myihome0" })
				&& run(new String[] { "ip", "link", "set", "myihome0", "up" })
				&& run(new String[] { "ip", "netns", "exec", NETNS, "ip", "addr", "add", "10.231.7.2/24", "dev", "myihome1" })
				&& run(new String[] { "ip", "netns", "exec", NETNS, "ip", "link", "set", "myihome1", "up" })
				&& run(new String[] { "ip", "netns", "exec", NETNS, "ip", "link", "set", "lo", "up" });

		mediaServer = new TestMediaServer();
		// The child learns the test media server's SSDP port and the loopback address through
		// system properties, and catalina.home "." makes the repo its install folder.
		server = new ProcessBuilder(new String[] { java(), "-Duser.home=" + home, "-Djava.awt.headless=true",
				"-Dupnp.ssdp.address=127.0.0.1", "-Dupnp.ssdp.port=" + mediaServer.ssdpPort(),
				"-Dcatalina.home=.", "-cp", System.getProperty("java.class.path"), "cyranex.myihome.server.TomcatServer" })
				.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
		// Waits up to 120 × 500 ms = 60 s; status gives -1 until the child is listening.
		for (int i = 0; i < 120 && status("/") != 200; i++)
			Thread.sleep(500);
		assertEquals(200, status("/"));
	}

	@AfterClass
	public static void shutdown() throws Exception {
		try {
			if (server != null) {
				command("shutdown");
				// The child must exit within 30 s of the shutdown command.
				assertTrue("shutdown stops the server", server.waitFor(30, TimeUnit.SECONDS));
			}
		} finally {
			// Runs even when shutdown failed, so neither the child process nor the network is left
			// behind.
			if (server != null)
				server.destroyForcibly();
			run(new String[] { "ip", "link", "del", "myihome0" });
			run(new String[] { "ip", "netns", "del", NETNS });
			mediaServer.stop();
		}
	}

	/**
	 * Replaces the whole file with the base settings plus more, so callers restore by writing
	 * again. The time is moved as in ConfigTest.writePreferences so the child sees the change.
	 */
	static void preferences(String more) throws Exception {
		File media = new File(home, "media");
		File f = new File(home, "Library/myiHome/preference.xml");
		long before = f.lastModified();
		write(f, "<preference><Theme>hitech</Theme><Port>" + port + "</Port><AudioPath>" + media + "/music</AudioPath>"
				+ "<VideoPath>" + media + "/video</VideoPath><PhotoPath>" + media + "/photo</PhotoPath>"
				+ "<ScanSong>true</ScanSong><MusicWFEnable>true</MusicWFEnable><MusicWFPath>wf_1=" + home + "/wf</MusicWFPath>"
				+ "<VideoWFEnable>true</VideoWFEnable><EnableUPnPAV>true</EnableUPnPAV>" + more + "</preference>");
		f.setLastModified(Math.max(before, System.currentTimeMillis()) + 2000);
	}

	/**
	 * A bind that succeeds means the port was free at that moment.
	 */
	public static boolean free(int p) {
		try {
			new ServerSocket(p).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String java() {
		return System.getProperty("java.home") + "/bin/java";
	}

	/**
	 * True only on exit code 0; an exception, for example when ip is missing, gives false.
	 */
	static boolean run(String[] cmd) {
		try {
			return new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	public static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}

	/**
	 * Returns -1 for any failure to connect or read, so the polling loops keep waiting.
	 */
	static int status(String path) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
			con.setConnectTimeout(2000);
			return con.getResponseCode();
		} catch (Exception e) {
			return -1;
		}
	}

	/** The text at the path of the server on the port, or "" while it answers none (or not 200). */
	public static String text(int port, String path) {
		try {
			InputStream in = new URL("http://127.0.0.1:" + port + path).openStream();
			// ISO-8859-1 maps each byte to one character, so offsets in the page stay byte for
			// byte.
			String s = new String(in.readAllBytes(), "ISO-8859-1");
			in.close();
			return s;
		} catch (Exception e) {
			return "";
		}
	}

	/** The page at the path once it holds every one of the texts (a bounded wait); fails if it does not. */
	public static String pageWith(int port, String path, String[] texts) throws Exception {
		String page = text(port, path);
		// Up to 120 retries of 500 ms, 60 s in all; the assertion's message is the last page read.
		for (int i = 0; i < 120 && missing(page, texts) != null; i++) {
			Thread.sleep(500);
			page = text(port, path);
		}
		assertNull(page, missing(page, texts));
		return page;
	}

	/**
	 * The first text absent from the page, or null when all of them are there.
	 */
	static String missing(String page, String[] texts) {
		for (int i = 0; i < texts.length; i++)
			if (page.indexOf(texts[i]) < 0)
				return texts[i];
		return null;
	}

	static String pageWith(String[] texts) throws Exception {
		return pageWith(port, "/", texts);
	}

	/**
	 * Fails with the path as its message unless the status is 200, then reads the body to its end.
	 */
	static byte[] get(String path) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		assertEquals(path, 200, con.getResponseCode());
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	static byte[] bytes(File f) throws Exception {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}

	/**
	 * Writes one newline-ended command to control port 7999 and closes without reading a reply.
	 */
	public static void command(String cmd) throws Exception {
		Socket s = new Socket("127.0.0.1", 7999);
		OutputStream out = s.getOutputStream();
		out.write((cmd + "\n").getBytes());
		out.flush();
		s.close();
	}

	@Test
	public void startServesTheRootPageAndTheMediaContexts() throws Exception {
		String page = pageWith(new String[] { "<a href=\"/music/one.mp3\">one</a> - Alice - First Album - Rock",
				"<a href=\"/music1/wfsong.mp3\">wfsong</a>", "<a href=\"/video/film.avi\">film</a>", "<a href=\"/video1/clip.mpg\">clip</a>",
				"<a href=\"/mydoc/mysite/page/index.html\">My Site</a>", "<img src=\"/photo/thumb/" });
		File media = new File(home, "media");
		// the media contexts are added after the libraries are published
		for (int i = 0; i < 60 && status("/myphoto/beach.jpg") != 200; i++)
			Thread.sleep(250);
		// After waiting up to 60 × 250 ms = 15 s above, each served file must match its source
		// bytes.
		assertArrayEquals(bytes(new File(media, "music/one.mp3")), get("/music/one.mp3"));
		assertArrayEquals(bytes(new File(home, "wf/wfsong.mp3")), get("/music1/wfsong.mp3"));
		assertArrayEquals(bytes(new File(media, "video/film.avi")), get("/video/film.avi"));
		assertArrayEquals(bytes(new File(home, "vwf/clip.mpg")), get("/video1/clip.mpg"));
		assertArrayEquals(bytes(new File(media, "photo/beach.jpg")), get("/myphoto/beach.jpg"));
		assertArrayEquals(bytes(new File(home, "mysite/page/index.html")), get("/mydoc/mysite/page/index.html"));
		// img + 10 skips <img src=", which leaves the thumbnail's path.
		int img = page.lastIndexOf("<img src=\"/photo/thumb/");
		String thumb = page.substring(img + 10, page.indexOf('"', img + 10));
		assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(get(thumb))));
		assertEquals(404, status("/music/nothing.mp3"));
		// the photo data goes to HSQLDB when the server runs on port 8000
		assertEquals(port == 8000, new File(home, "Library/myiHome/db").isDirectory());
	}

	@Test
	public void controlPortChangesThemeLanguageLibrariesAndRestarts() throws Exception {
		command("updatetheme=classic&updatelanguage=french");
		pageWith(new String[] { "Theme: classic, language: french" });
		// Sets the theme back for the later tests.
		command("updatetheme=hitech");

		Mp3Files.write(new File(home, "media/music/added.mp3"), new byte[0], new byte[0]);
		// The new file appears after reloadmusic, titled by its file name.
		command("reloadmusic");
		pageWith(new String[] { "<a href=\"/music/added.mp3\">added</a>" });

		// a watch folder added to the settings is served after refreshmedias
		preferences("<VideoWFPath>vwf_1=" + home + "/vwf\nvwf_2=" + home + "/vwf2</VideoWFPath>");
		command("refreshmedias");
		for (int i = 0; i < 60 && status("/video2/later.mpg") != 200; i++)
			Thread.sleep(500);
		assertArrayEquals(bytes(new File(home, "vwf2/later.mpg")), get("/video2/later.mpg"));

		command("restarttomcat");
		// A fixed pause, after which pageWith waits for the library to be served again.
		Thread.sleep(2000);
		pageWith(new String[] { "Alice", "/video/film.avi" });
	}

	@Test
	public void shortcutMusicPlaysThroughTheStreamPage() throws Exception {
		// link + 9 skips <a href=". The text after the closing quote must name far by Carol, and
		// the href must return far.mp3's bytes.
		String page = pageWith(new String[] { "<a href=\"/application/music/action/stream.jsp?file=" });
		int link = page.indexOf("<a href=\"/application/music/action/stream.jsp?file=");
		assertTrue(page, page.startsWith("\">far</a> - Carol", page.indexOf('"', link + 9)));
		assertArrayEquals(bytes(new File(home, "outside/far.mp3")), get(page.substring(link + 9, page.indexOf('"', link + 9))));
		// An unknown file id gives 404.
		assertEquals(404, status("/application/music/action/stream.jsp?file=999.mp3"));
	}

	@Test
	public void photoIsShownThroughItsExport() throws Exception {
		String page = pageWith(new String[] { "<a href=\"/index.jsp?photo=" });
		int link = page.indexOf("<a href=\"/index.jsp?photo=");
		// link + 26 skips <a href="/index.jsp?photo=, which leaves the photo id.
		String id = page.substring(link + 26, page.indexOf('"', link + 26));
		BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(get("/index.jsp?photo=" + id)));
		// The served photo fits within 720 × 480.
		assertTrue(image.getWidth() <= 720 && image.getHeight() <= 480);
		// The export is kept in the library's export folder as <id>.jpg.
		assertTrue(new File(home, "Library/myiHome/export/" + id + ".jpg").exists());
		assertEquals(404, status("/index.jsp?photo=999"));
	}

	@Test
	public void loosePhotosAreListedWhenPhotoPathHasNoFolder() throws Exception {
		File trip = new File(home, "media/photo/trip"), away = new File(home, "trip");
		// With trip moved away, the photo folder holds only loose files.
		assertTrue(trip.renameTo(away));
		try {
			String page = "";
			// listed beside the UPnP AV media server's photos, and once
			String[] texts = { "alt=\"beach\"", "<h3>Test Media</h3>" };
			// page starts empty, so the first pass sleeps; the loop waits until both texts are
			// present and the trip heading is gone.
			for (int i = 0; i < 120 && (missing(page, texts) != null || page.indexOf("<h3>trip</h3>") >= 0); i++) {
				Thread.sleep(500);
				page = text(port, "/");
			}
			// An index equal to lastIndex means beach is listed exactly once.
			assertTrue(page, missing(page, texts) == null && page.indexOf("<h3>trip</h3>") < 0 && page.indexOf("<a href=\"/index.jsp?photo=") > 0
					&& page.indexOf("alt=\"beach\"") == page.lastIndexOf("alt=\"beach\""));
		} finally {
			// Moves trip back whatever the outcome.
			away.renameTo(trip);
		}
	}

	@Test
	public void boxIsAnsweredUnlessItsMacIsNotAuthorised() throws Exception {
		Assume.assumeTrue("needs root for a network namespace", box);
		// The box's request carries this host's URL-encoded name, plus the host end of the veth
		// pair with the server's port.
		assertEquals("/description.xml?POSTSyabasiBoxURLpeername=" + java.net.URLEncoder.encode(java.net.InetAddress.getLocalHost().getHostName())
				+ "&peeraddr=10.231.7.1:" + port + "&", myiBox("00:11:22:33:44:55"));

		preferences("<ControlMAC>true</ControlMAC><AuthorisedMAC>00:11:22:33:44:55</AuthorisedMAC>");
		// With MAC control on, an unlisted MAC gets no request, and MyiBox prints none after its
		// ten seconds.
		assertEquals("none", myiBox("00:11:22:33:44:66"));
		assertTrue(myiBox("00:11:22:33:44:55").startsWith("/description.xml?"));
		// Writes the base settings back, which turns MAC control off.
		preferences("<VideoWFPath>vwf_1=" + home + "/vwf</VideoWFPath>");
	}

	/**
	 * Runs MyiBox inside the namespace at the box end on port 8080, and returns its one output
	 * line once that output ends.
	 */
	static String myiBox(String mac) throws Exception {
		Process p = new ProcessBuilder(new String[] { "ip", "netns", "exec", NETNS, java(), "-cp", System.getProperty("java.class.path"),
				MyiBox.class.getName(), "10.231.7.2", "8080", mac }).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}
}
