/*
 * Builds a small music library in the home folder, points the preferences at it and starts the
 * singleton music server once, waiting for its background scan before any test runs. The tests
 * then check the scanned result: tag values and file-name fallbacks, folder and playlist
 * categories, sorted albums, artists and genres, searches, and slides. The server and the settings
 * string are static and shared by every test. The slides test rewrites the preferences, so it
 * restores them in a finally block.
 */
package cyranex.music.unix;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.music.Album;
import cyranex.music.Artist;
import cyranex.music.Genre;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicServer;
import cyranex.music.mp3.Mp3Files;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.config.ConfigTest;
import cyranex.myihome.util.MessageResourcesFactory;

public class MusicServerUnixTest {
	/**
	 * Set once in scan and read by every test; no test builds its own server.
	 */
	static MusicServer server;
	/**
	 * The base preference body; the slides test appends a BackgroundPhoto value to it.
	 */
	static String settings;

	/** A library as the server scans it: tagged songs, a folder, a playlist, an untagged song and a text file. */
	@BeforeClass
	public static void scan() throws Exception {
		File lib = new File(System.getProperty("user.home"), "music-library");
		// Clears an earlier run's files, so only the six files written below are scanned.
		delete(lib);
		// The tag's title is "One", yet music("one") finds this file below by its lower-case file
		// name, because that lookup compares titles exactly. Its numeric genre is expected to read
		// as Rock.
		Mp3Files.write(new File(lib, "one.mp3"), new byte[0], Mp3Files.v1Tag("One", "Alice", "First Album", 17));
		Mp3Files.write(new File(lib, "Rock/two.mp3"), Mp3Files.v2Tag(new String[] { "TPE1", "Bob", "TALB", "Second", "TCON", "(8)" }), new byte[0]);
		// The artist differs in case from one.mp3's "Alice", and the artist search below expects
		// both songs.
		Mp3Files.write(new File(lib, "Rock/three.mp3"), Mp3Files.v2Tag(new String[] { "TPE1", "alice", "TCON", "Blues" }), new byte[0]);
		Mp3Files.write(new File(lib, "plain.mp3"), new byte[0], new byte[0]);
		FileWriter w = new FileWriter(new File(lib, "notes.txt"));
		w.write("not music");
		w.close();
		w = new FileWriter(new File(lib, "mix.m3u"));
		// Entries are relative to the library folder; the playlist is expected as a category named
		// "mix", the name the slides test asks for.
		w.write("#EXTM3U\none.mp3\nplain.mp3\n");
		w.close();
		settings = "<AudioPath>" + lib + "</AudioPath><ScanSong>true</ScanSong>";
		// The file's time is moved ahead so the config sees a change and reads the new body.
		ConfigTest.writePreferences(settings);

		MessageResourcesFactory.createResources(ConfigLoader.getConfig().getLocale());
		server = MusicServer.getInstance();
		assertTrue(server instanceof MusicServerUnix);
		server.setAudioPath(ConfigLoader.getConfig().getAudioPath());
		server.setSupportExtensionXML(ConfigLoader.getConfig().getAudioExtPath());
		server.setup();
		server.refreshWF(true);
		// join returns after 20 s even if the scan is still running, so a slow scan shows up as
		// failed assertions rather than a hang.
		MusicServerUnix.routine.join(20000);
	}

	/**
	 * Depth first, so each folder is already empty when its own delete runs; listFiles gives null
	 * for a plain or missing file, which skips the loop.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}

	static List titles(List musics) {
		ArrayList titles = new ArrayList();
		for (Iterator iter = musics.iterator(); iter.hasNext();)
			titles.add(((Music) iter.next()).getTitle());
		return titles;
	}

	/**
	 * An exact, case-sensitive match over the sorted musics; it returns null when no title
	 * matches, which the assertNull below relies on.
	 */
	static Music music(String title) {
		for (Iterator iter = server.getSortedMusics().iterator(); iter.hasNext();) {
			Music m = (Music) iter.next();
			if (m.getTitle().equals(title))
				return m;
		}
		return null;
	}

	@Test
	public void libraryListsTaggedMusicsFoldersAndPlaylists() {
		Music one = music("one");
		assertEquals("Alice", one.getArtist());
		assertEquals("First Album", one.getAlbumName());
		assertEquals("Rock", one.getGenre());
		// The path starts with "music/", not with the library folder's name "music-library".
		assertEquals("music/one.mp3", one.getPath());
		// Looking the music up by its id must return the very same object.
		assertSame(one, server.getMusic(one.getId()));
		Music two = music("two");
		assertEquals("Bob", two.getArtist());
		assertEquals("Second", two.getAlbumName());
		// two's TCON "(8)" is expected to read as Jazz, while three's plain "Blues" is kept as
		// written.
		assertEquals("Jazz", two.getGenre());
		assertEquals("music/Rock/two.mp3", two.getPath());
		assertEquals("Blues", music("three").getGenre());
		// no tag: the file name, and "Others"
		assertEquals("Others", music("plain").getArtist());
		assertNull(music("notes"));

		List categories = server.getSortedMusicCategories();
		ArrayList names = new ArrayList();
		for (Iterator iter = categories.iterator(); iter.hasNext();)
			names.add(((MusicCategory) iter.next()).getTitle());
		assertTrue(names.toString(), names.contains("Rock"));
		assertTrue(names.toString(), names.contains("mix"));
		// Folder categories are looked up by this prefixed path; Rock holds two.mp3 and three.mp3.
		MusicCategory rock = server.getMusicCategory("music/Rock");
		assertEquals(2, rock.getMusics().size());
	}

	@Test
	public void albumsArtistsAndGenresAreSortedAndSearched() {
		ArrayList albums = new ArrayList();
		for (Iterator iter = server.getSortedAlbums().iterator(); iter.hasNext();)
			albums.add(((Album) iter.next()).getName());
		assertTrue(albums.toString(), albums.indexOf("First Album") < albums.indexOf("Second"));
		ArrayList artists = new ArrayList();
		for (Iterator iter = server.getSortedArtists().iterator(); iter.hasNext();)
			artists.add(((Artist) iter.next()).getName());
		assertTrue(artists.toString(), artists.indexOf("Alice") >= 0 && artists.indexOf("Alice") < artists.indexOf("Bob"));
		ArrayList genres = new ArrayList();
		for (Iterator iter = server.getSortedGenres().iterator(); iter.hasNext();)
			genres.add(((Genre) iter.next()).getName());
		// Alphabetical order is expected, with one genre from a v1 number, one from a TCON
		// reference and one from text.
		assertTrue(genres.toString(), genres.indexOf("Blues") < genres.indexOf("Jazz") && genres.indexOf("Jazz") < genres.indexOf("Rock"));

		// Searches ignore case and match part of a value: "TW" finds "two" and "sec" finds
		// "Second".
		assertEquals(list("two"), titles(server.findMusicsByTitle("TW")));
		assertTrue(titles(server.findMusicsByArtist("alice")).containsAll(list("one", "three")));
		assertEquals(list("two"), titles(server.findMusicsByAlbum("sec")));
		assertEquals(list("two"), titles(server.findMusicsByGenre("jazz")));
		assertTrue(server.findMusicsByTitle("nothing like it").isEmpty());
	}

	@Test
	public void slidesFollowTheBackgroundPhotoSetting() throws Exception {
		File photos = new File(System.getProperty("user.home"), "slides");
		new File(photos, "Trip").mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "jpg", new File(photos, "Trip/a.jpg"));
		cyranex.photo.PhotoServer photoServer = cyranex.photo.PhotoServer.getInstance();
		photoServer.setPhotoPath(photos.getPath());
		photoServer.setup();
		String trip = ((cyranex.photo.PhotoCategory) photoServer.getSortedPhotoCategories().get(0)).getName();
		try {
			ConfigTest.writePreferences(settings + "<BackgroundPhoto>" + trip + "</BackgroundPhoto>");
			List slides = server.getSlides("mix");
			// Naming a photo category gives that category's photos as slides, here the one jpg in
			// Trip.
			assertEquals(1, slides.size());
			assertTrue(((String) slides.get(0)).endsWith(".jpg"));
			// "Cyranex Default" gives an empty list and "CyranexNoneSlide" gives null, as the next
			// asserts check.
			ConfigTest.writePreferences(settings + "<BackgroundPhoto>Cyranex Default</BackgroundPhoto>");
			assertTrue(server.getSlides("mix").isEmpty());
			ConfigTest.writePreferences(settings + "<BackgroundPhoto>CyranexNoneSlide</BackgroundPhoto>");
			assertNull(server.getSlides("mix"));
		} finally {
			// Writes the plain settings back so no BackgroundPhoto carries over into other tests.
			ConfigTest.writePreferences(settings);
		}
	}

	static List list(String a) {
		return java.util.Arrays.asList(new String[] { a });
	}

	static List list(String a, String b) {
		return java.util.Arrays.asList(new String[] { a, b });
	}
}
