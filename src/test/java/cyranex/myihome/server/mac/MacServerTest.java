/*
 * Builds a Mac-style home that holds iTunes, iPhoto, movie and EyeTV files. It then runs
 * host.HostSystem in a child JVM that is told it is on a Mac, and checks it over HTTP, mDNS and
 * the control port. macHome writes the files, using plist and recording for the XML bodies and
 * ServerTest's write and delete. The test skips itself when port 8000 or 7999 is taken or the
 * local host address is not the loopback, and it always kills the child at the end.
 */
package cyranex.myihome.server.mac;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.Assume;
import org.junit.Test;

import cyranex.music.mp3.Mp3Files;
import cyranex.myihome.mac.RendezvousServer;
import cyranex.myihome.server.unix.ServerTest;

/**
 * The Mac server started here as on a Mac (os.name "Mac OS X"): an iTunes library, an iPhoto
 * library, a movie and an EyeTV archive in the home, then HTTP, Rendezvous and the control port.
 */
public class MacServerTest {

	/**
	 * Wraps the body in the top-level dict of a property list.
	 */
	public static String plist(String body) {
		return "<?xml version=\"1.0\"?><plist version=\"1.0\"><dict>" + body + "</dict></plist>";
	}

	public static void macHome(File home) throws Exception {
		// Removes an earlier run's home first.
		ServerTest.delete(home);
		String h = home.getPath();
		Mp3Files.write(new File(home, "Music/iTunes/iTunes Music/one.mp3"), new byte[0], new byte[0]);
		// One track, ID 1, whose Location URL writes the space in "iTunes Music" as %20; the page
		// is expected to link it as stream.jsp?file=1.mp3. The playlist Mix holds that track and
		// is expected as "Mix (1)".
		ServerTest.write(new File(home, "Music/iTunes/iTunes Music Library.xml"), plist("<key>Tracks</key><dict><key>1</key><dict>"
				+ "<key>Track ID</key><integer>1</integer><key>Name</key><string>One</string><key>Artist</key><string>Alice</string>"
				+ "<key>Album</key><string>First</string><key>Genre</key><string>Rock</string><key>Total Time</key><integer>185000</integer>"
				+ "<key>Location</key><string>file://localhost" + h + "/Music/iTunes/iTunes%20Music/one.mp3</string></dict></dict>"
				+ "<key>Playlists</key><array><dict><key>Name</key><string>Mix</string><key>Playlist Items</key><array><dict>"
				+ "<key>Track ID</key><integer>1</integer></dict></array></dict></array>"));
		File iphoto = new File(home, "Pictures/iPhoto Library");
		new File(iphoto, "Thumbs").mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(iphoto, "Thumbs/5.jpg"));
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(iphoto, "beach.jpg"));
		// Album Holiday lists key 5, and image 5 gives absolute paths to beach.jpg and to its
		// thumbnail Thumbs/5.jpg.
		ServerTest.write(new File(iphoto, "AlbumData.xml"), plist("<key>List of Albums</key><array>"
				+ "<dict><key>AlbumId</key><integer>7</integer><key>AlbumName</key><string>Holiday</string>"
				+ "<key>Album Type</key><string>Regular</string><key>KeyList</key><array><string>5</string></array></dict></array>"
				+ "<key>Master Image List</key><dict><key>5</key><dict><key>MediaType</key><string>Image</string>"
				+ "<key>Caption</key><string>Beach</string><key>ImagePath</key><string>" + iphoto + "/beach.jpg</string>"
				+ "<key>ThumbPath</key><string>" + iphoto + "/Thumbs/5.jpg</string></dict></dict>"));
		// The body ends in a space, which the assertion trims.
		ServerTest.write(new File(home, "Movies/film.avi"), "RIFF....AVI ");
		File archive = new File(home, "Library/EyeTV Archive");
		ServerTest.write(new File(archive, "News.eyetv/000001.mpg"), "mpeg");
		// News is written before Cartoons, yet the page is expected to list Cartoons first; both
		// recordings point into the same News.eyetv folder.
		ServerTest.write(new File(archive, "EyeTV Archive.xml"), plist("<key>Recordings</key><dict>"
				+ recording("102", "News", h) + recording("101", "Cartoons", h) + "</dict>"));
		// The EyeTV preferences name the archive folder as a file URL, with the space written as
		// %20.
		ServerTest.write(new File(home, "Library/Preferences/com.elgato.eyetv.plist"),
				plist("<key>archive path</key><string>file://localhost" + h + "/Library/EyeTV%20Archive/</string>"));
	}

	public static String recording(String id, String title, String home) {
		return "<key>" + id + "</key><dict><key>Display Title</key><string>" + title + "</string>"
				+ "<key>Duration</key><real>1800</real><key>Relative Path</key><string>News.eyetv/000001.eyetvr</string>"
				+ "<key>Location</key><string>file://localhost" + home + "/Library/EyeTV%20Archive/News.eyetv/000001.eyetvr</string>"
				+ "<key>Currently Recording</key><false/><key>Date Recorded</key><date>2006-05-01T20:00:00Z</date></dict>";
	}

	@Test
	public void macServerServesItsLibrariesAndAnnouncesItself() throws Exception {
		// assumeTrue skips the test rather than failing it; 7999 is the control port that
		// ServerTest.command writes to.
		Assume.assumeTrue("the Mac server's ports are taken", ServerTest.free(8000) && ServerTest.free(7999));
		// Rendezvous announces on this host's address: only where that is the loopback
		Assume.assumeTrue("this host's address is not the loopback", InetAddress.getLocalHost().isLoopbackAddress());
		File home = new File(System.getProperty("user.home"), "mac-home").getAbsoluteFile();
		macHome(home);
		// os.name is overridden for the child only, and user.home points the child at the fake
		// home; its output goes to target/mac-server.log.
		Process server = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java", "-Dos.name=Mac OS X",
				"-Djava.awt.headless=true", "-Duser.home=" + home, "-Dcatalina.home=.", "-cp", System.getProperty("java.class.path"),
				"host.HostSystem" }).redirectErrorStream(true).redirectOutput(new File("target/mac-server.log")).start();
		JmDNS browser = null;
		try {
			// the iTunes songs play through the stream page, the movies from the video context
			String film = "<a href=\"/video/film.avi\">film</a>";
			String page = ServerTest.pageWith(8000, "/", new String[] { "<a href=\"/application/music/action/stream.jsp?file=1.mp3\">One</a> - Alice - First - Rock",
					"<li>Mix (1)</li>", film, "<h3>Holiday</h3>", "<img src=\"/photo/thumb/", "\">Cartoons</a>", "\">News</a>" });
			int link = page.indexOf(film);
			// link + 9 skips <a href=", so the substring is the href /video/film.avi, whose body
			// must be the movie's text.
			assertEquals("RIFF....AVI", ServerTest.text(8000, page.substring(link + 9, page.indexOf('"', link + 9))).trim());
			// the EyeTV recordings, in DVRServer's order
			int cartoons = page.indexOf("<a href=\"/dvr/News.eyetv/000001.mpg\">Cartoons</a>");
			assertTrue(page, cartoons >= 0 && cartoons < page.indexOf("<a href=\"/dvr/News.eyetv/000001.mpg\">News</a>"));
			int img = page.indexOf("<img src=\"/photo/thumb/");
			// img + 10 skips <img src=", which leaves the thumbnail's path; the data at that path
			// must decode as an image.
			assertNotNull(ImageIO.read(new java.net.URL("http://127.0.0.1:8000" + page.substring(img + 10, page.indexOf('"', img + 10)))));
			// pageWith waits until the recording's body reads mpeg.
			assertEquals("mpeg", ServerTest.pageWith(8000, "/dvr/News.eyetv/000001.mpg", new String[] { "mpeg" }).trim());

			browser = JmDNS.create(InetAddress.getLocalHost(), "browser");
			boolean announced = false;
			// Up to five browses of 3 s each; the server counts as announced only when an entry is
			// named "Media Server" on port 8000.
			for (int tries = 0; tries < 5 && !announced; tries++) {
				ServiceInfo[] services = browser.list(RendezvousServer.SERVICE_TYPE, 3000);
				for (int i = 0; i < services.length; i++)
					announced |= services[i].getName().equals("Media Server") && services[i].getPort() == 8000;
			}
			assertTrue("Rendezvous announces the server", announced);

			ServerTest.command("updatetheme=classic");
			// Waits until the root page shows the new theme.
			ServerTest.pageWith(8000, "/", new String[] { "Theme: classic" });
			ServerTest.command("shutdown");
			// The shutdown command must end the child within 30 s.
			assertTrue("shutdown stops the server", server.waitFor(30, TimeUnit.SECONDS));
		} finally {
			if (browser != null)
				browser.close();
			// Runs whatever the outcome; it has no effect once the child has already exited.
			server.destroyForcibly();
		}
	}
}
