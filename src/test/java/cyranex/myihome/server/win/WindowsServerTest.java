/*
 * Starts the Windows server as its own JVM under xvfb-run, with os.name forced to Windows XP and
 * its settings read from a properties file, then drives it over HTTP on port 8000. The test first
 * builds a home folder with a tagged mp3, a video file and a jpeg. It writes keys that point the
 * server at those folders and at the install directory, then launches host.HostSystem with
 * conf/windows ahead of the test class path. It checks the index page and the song's bytes, waits
 * for the video's .original file, switches the theme and shuts the server down by command. The
 * finally block kills the whole process tree whatever happens.
 */
package cyranex.myihome.server.win;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Test;

import cyranex.music.mp3.Mp3Files;
import cyranex.myihome.server.unix.ServerTest;

/**
 * The Windows server started here as on Windows (os.name "Windows XP", settings in the
 * registry stand-in), under Xvfb for its window and tray.
 */
public class WindowsServerTest {

	@Test
	public void windowsServerStartsServesAndStops() throws Exception {
		// Assume skips the test instead of failing it when xvfb-run is absent.
		Assume.assumeTrue("needs xvfb-run", new File("/usr/bin/xvfb-run").exists());
		// Both ports must be free before launch, or the test is skipped rather than run against
		// some other process.
		Assume.assumeTrue("the Windows server's ports are taken", ServerTest.free(8000) && ServerTest.free(7999));
		File home = new File(System.getProperty("user.home"), "win-home").getAbsoluteFile();
		// Deleting the home first means every run starts with no earlier library, conversions or
		// settings.
		ServerTest.delete(home);
		// no space in the path: mp4trans.exe's command line is split at spaces here
		File docs = new File(home, "Documents");
		// The song has no audio bytes, only the v1 tag built from the title, artist, album and 17,
		// so both the index line and the served file come from the tag alone.
		Mp3Files.write(new File(docs, "music/one.mp3"), new byte[0], Mp3Files.v1Tag("One", "Alice", "First", 17));
		ServerTest.write(new File(docs, "video/film.avi"), "RIFF....AVI LIST....strf....div3");
		new File(docs, "photo/trip").mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(docs, "photo/trip/a.jpg"));
		// The install path is the working directory, which matches -Dcatalina.home=. and the
		// webapps/ROOT/xml paths written below.
		String install = new File("").getAbsolutePath();
		// Keys under m hold install-wide paths and keys under u hold the user's folders and
		// choices; each line is key, value name, '=' and value.
		String m = "HKEY_LOCAL_MACHINE\\Software\\Cyranex Technology\\myiHome\\";
		String u = "HKEY_CURRENT_USER\\Software\\Cyranex Technology\\myiHome\\";
		File registry = new File(home, "registry.properties");
		// The Shell Folders Personal entry makes docs the user's documents folder, alongside the
		// separate audio, video and photo paths.
		ServerTest.write(registry, m + "InstallPath=" + install + "\n" + m + "AudioExtPath=" + install + "/webapps/ROOT/xml/music.xml\n"
				+ m + "VideoExtPath=" + install + "/webapps/ROOT/xml/video.xml\n" + m + "LanguageXml=" + install + "/webapps/ROOT/xml/index.xml\n"
				+ u + "AudioPath=" + docs + "/music\n" + u + "VideoPath=" + docs + "/video\n" + u + "PhotoPath=" + docs + "/photo\n"
				+ u + "Theme=hitech\n" + u + "Language=English\n" + u + "ScanSong=true\n" + u + "VideoConversionInterval=1\n"
				+ "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\\Personal=" + docs + "\n");

		// the Windows server searches for UPnP AV media servers whatever the setting: on this machine only
		Process server = new ProcessBuilder(new String[] { "xvfb-run", "-a", System.getProperty("java.home") + "/bin/java",
				"-Dos.name=Windows XP", "-Dupnp.ssdp.address=127.0.0.1", "-Duser.home=" + home, "-Dregistry.file=" + registry, "-Dcatalina.home=.",
				"-cp", "conf/windows:" + System.getProperty("java.class.path"), "host.HostSystem" })
				.redirectErrorStream(true).redirectOutput(new File("target/windows-server.log")).start();
		try {
			// The index must show the song's link with its tagged artist and at least one photo
			// link.
			ServerTest.pageWith(8000, "/", new String[] { "<a href=\"/music/one.mp3\">one</a> - Alice", "<a href=\"/index.jsp?photo=" });
			String song = ServerTest.pageWith(8000, "/music/one.mp3", new String[] { "TAG" });
			// ISO-8859-1 maps each byte to one char and back, so the byte count is exact and must
			// equal the file's length: the song is served whole.
			assertEquals(new File(docs, "music/one.mp3").length(), song.getBytes("ISO-8859-1").length);
			// the DivX film is converted at start, its original kept
			File original = new File(docs, "video/film.avi.original");
			// Polls up to 60 times at 500 ms, about 30 seconds, for the kept original.
			for (int i = 0; i < 60 && !original.exists(); i++)
				Thread.sleep(500);
			assertTrue(original.exists());

			// The theme change goes through the command channel and must show on the index page.
			ServerTest.command("updatetheme=classic");
			ServerTest.pageWith(8000, "/", new String[] { "Theme: classic" });
			ServerTest.command("shutdown");
			// waitFor returns false when the process is still alive after 30 seconds, which fails
			// the assertion.
			assertTrue("shutdown stops the server", server.waitFor(30, TimeUnit.SECONDS));
		} finally {
			// Descendants are killed first because xvfb-run's children, the JVM and the X server,
			// would outlive a kill of the parent alone.
			server.descendants().forEach(p -> p.destroyForcibly());
			server.destroyForcibly();
		}
	}
}
