/*
 * Builds a small video library on disk, points the preferences at it and checks how the shared
 * VideoServer scans it. The single scan in scan() feeds every test through static state, so the
 * tests only read the server. The tests cover top-level categories and videos, their sort order,
 * paths and lookup by id, search, nested categories and DivX detection by file content.
 */
package cyranex.video.unix;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.config.ConfigTest;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoServer;

public class VideoServerUnixTest {
	static VideoServer server;
	static File lib;

	@BeforeClass
	public static void scan() throws Exception {
		lib = new File(System.getProperty("user.home"), "video-library");
		// Only this file's content holds the header text that divxFilesAreFoundByTheirHeader
		// expects to find, so exactly one match is asserted there.
		write(new File(lib, "b film.avi"), "RIFF....AVI LIST....strf....div3");
		write(new File(lib, "A clip.MPG"), "mpeg");
		write(new File(lib, "Holiday/c.mp4"), "mp4");
		write(new File(lib, "Holiday/notes.txt"), "text");
		write(new File(lib, "Holiday/Beach/d.mp4"), "mp4");
		write(new File(lib, "poster.jpg"), "jpeg");
		// Preferences must exist before ConfigLoader.getConfig() is read for the video path and
		// extension file.
		ConfigTest.writePreferences("<VideoPath>" + lib + "</VideoPath>");
		server = VideoServer.getInstance();
		assertTrue(server instanceof VideoServerUnix);
		server.setVideoPath(ConfigLoader.getConfig().getVideoPath());
		server.setSupportExtensionXML(ConfigLoader.getConfig().getVideoExtPath());
		// Setup runs after both setters and before refreshWF, so the library is scanned once with
		// that configuration.
		server.setup();
		server.refreshWF();
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes());
		out.close();
	}

	static List titles(List videos) {
		ArrayList titles = new ArrayList();
		for (Iterator iter = videos.iterator(); iter.hasNext();)
			titles.add(((Video) iter.next()).getTitle());
		return titles;
	}

	@Test
	public void libraryListsCategoriesAndVideosInOrder() {
		List categories = server.getSortedVideoCategories();
		// One top-level category is expected, since Beach sits inside Holiday and notes.txt and
		// poster.jpg are not videos.
		assertEquals(1, categories.size());
		VideoCategory holiday = (VideoCategory) categories.get(0);
		assertEquals("Holiday", holiday.getTitle());
		assertEquals(java.util.Arrays.asList(new String[] { "c" }), titles(holiday.getVideos()));

		// getVideos also yields category videos such as c, while getSortedVideos holds only
		// top-level files.
		assertTrue(titles(server.getVideos()).containsAll(java.util.Arrays.asList(new String[] { "A clip", "b film", "c" })));
		List videos = server.getSortedVideos();
		assertEquals(java.util.Arrays.asList(new String[] { "A clip", "b film" }), titles(videos));
		Video film = (Video) videos.get(1);
		// The space in the file name is expected as %20 in the path.
		assertEquals("video/b%20film.avi", film.getPath());
		assertEquals("avi", film.getExtension());
		assertEquals(new File(lib, "b film.avi").getAbsolutePath(), film.getAbsolutePath());
		assertSame(film, server.getVideo(film.getId()));
		// Searching FILM finds b film, so the match ignores case.
		assertEquals(java.util.Arrays.asList(new String[] { "b film" }), titles(server.findVideos("FILM")));
	}

	@Test
	public void allSortedCategoriesHoldTheNestedOnes() {
		ArrayList titles = new ArrayList();
		for (Iterator iter = ((VideoServerUnix) server).getAllSortedVideoCategories().iterator(); iter.hasNext();)
			titles.add(((VideoCategory) iter.next()).getTitle());
		assertEquals(java.util.Arrays.asList(new String[] { "Beach", "Holiday" }), titles);
	}

	@Test
	public void divxFilesAreFoundByTheirHeader() {
		List divx = server.getDivMovie(lib.getPath());
		assertEquals(1, divx.size());
		assertEquals("b film.avi", ((File) divx.get(0)).getName());
	}
}
