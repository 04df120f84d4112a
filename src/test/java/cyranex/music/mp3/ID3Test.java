package cyranex.music.mp3;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.List;

import org.junit.Test;

import cyranex.music.MusicFilter;
import cyranex.music.playlist.PlaylistReader;

public class ID3Test {

	@Test
	public void version1TagIsReadWithItsGenre() throws Exception {
		File f = Mp3Files.write(File.createTempFile("tag1", ".mp3"), new byte[0], Mp3Files.v1Tag("Song", "Alice", "First Album", 8));
		FileChannel channel = new RandomAccessFile(f, "r").getChannel();
		long position = ID3.checkTagPosition(channel);
		// An ID3v1 tag takes the last 128 bytes of the file.
		assertEquals(f.length() - 128, position);
		// With only a v1 tag at the end, no v2 tag is found and -1 is returned.
		assertEquals(-1, ID3v2.checkTagPosition(channel));
		ID3Tag tag = ID3.readTag(channel, position);
		assertEquals("Alice", tag.getArtist());
		assertEquals("First Album", tag.getAlbum());
		assertEquals(8, tag.getGenreNo());
		// Genre number 8 is Jazz in the ID3v1 list.
		assertEquals("Jazz", tag.getGenre());
		channel.close();
	}

	@Test
	public void version2TagIsFoundAtTheStart() throws Exception {
		File f = Mp3Files.write(File.createTempFile("tag2", ".mp3"), Mp3Files.v2Tag(new String[] { "TPE1", "Bob" }), new byte[0]);
		FileChannel channel = new RandomAccessFile(f, "r").getChannel();
		// A v2 tag starts at byte 0; with nothing at the end, the v1 check gives -1.
		assertEquals(0, ID3v2.checkTagPosition(channel));
		assertEquals(-1, ID3.checkTagPosition(channel));
		try {
			// Reading a v1 tag where there is none throws IOException.
			ID3.readTag(channel, 0);
			fail("read a tag that is not there");
		} catch (java.io.IOException e) {
		}
		channel.close();
	}

	@Test
	public void playlistsGiveTheirMusicsPaths() throws Exception {
		File dir = File.createTempFile("lists", "");
		// The temporary file is replaced by a folder of the same name.
		dir.delete();
		dir.mkdirs();
		write(new File(dir, "a.m3u"), "#EXTM3U\n#EXTINF:1,One\none.mp3\n\n/abs/two.mp3\n");
		write(new File(dir, "a.wpl"), "<smil><body><seq><media src=\"sub\\three.mp3\"/><media src=\"/x/R&amp;B.mp3\"/></seq></body></smil>");
		write(new File(dir, "a.asx"), "<asx><entry><REF HREF=\"four.mp3\"/></entry></asx>");
		write(new File(dir, "a.b4s"), "<WinampXML><playlist><entry Playstring=\"file:/music/five%20six.mp3\"/></playlist></WinampXML>");
		// Relative entries resolve against the playlist's folder; #-lines and blank lines give no
		// path.
		assertEquals(list(new String[] { dir + "/one.mp3", "/abs/two.mp3" }), read(2, new File(dir, "a.m3u")));
		// Backslashes become slashes and the XML entity is decoded.
		assertEquals(list(new String[] { dir + "/sub/three.mp3", "/x/R&B.mp3" }), read(3, new File(dir, "a.wpl")));
		assertEquals(list(new String[] { dir + "/four.mp3" }), read(0, new File(dir, "a.asx")));
		// The file URL is unescaped: %20 becomes a space.
		assertEquals(list(new String[] { "/music/five six.mp3" }), read(1, new File(dir, "a.b4s")));
		// A missing playlist gives an empty list, not an exception.
		assertTrue(read(2, new File(dir, "missing.m3u")).isEmpty());
	}

	@Test
	public void filterTakesFoldersAndTheExtensionsOfMusicXml() throws Exception {
		MusicFilter filter = new MusicFilter("webapps/ROOT/xml/music.xml");
		// Extensions match regardless of case.
		assertTrue(filter.accept(new File("a/Song.MP3")));
		assertTrue(filter.accept(new File("list.m3u")));
		assertFalse(filter.accept(new File("notes.txt")));
		// Only an extension counts, so a file named just "mp3" is refused.
		assertFalse(filter.accept(new File("mp3")));
		// Folders are accepted so a scan can descend into them.
		assertTrue(filter.accept(new File(".")));
		assertFalse(new MusicFilter("no/such.xml").accept(new File("a.mp3")));
	}

	private static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	private static List read(int type, File f) {
		PlaylistReader reader = PlaylistReader.getInstance(type);
		reader.setFile(f);
		reader.read();
		return reader.getMusicsPath();
	}

	private static List list(String[] paths) {
		return java.util.Arrays.asList(paths);
	}
}
