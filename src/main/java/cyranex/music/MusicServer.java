/*
 * Library front end, with one instance per running program chosen by operating system. getInstance
 * builds it lazily through OSFactory, and getMusicID hands out ids from a counter shared by the
 * whole program. The abstract members add and look up musics, albums, artists, genres and
 * categories, search them, and return them as maps by id or as sorted or random lists. They also
 * set where the audio, the music XML and the supported extensions come from, and refresh the watch
 * folders.
 */
package cyranex.music;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.util.OSFactory;

/**
 * The music library: one server for the system the program runs on.
 *
 */
public abstract class MusicServer {
	/**
	 * Set only by getInstance, under the class lock, so every caller shares one server.
	 */
	private static MusicServer instance = null;
	/**
	 * Starts at 0 and is never reset; the pre-increment in getMusicID makes the first id "1".
	 */
	private static long musicID = 0;

	/**
	 * Returns the music server of this system: MusicServerUnix, MusicServerMac, and on
	 * Windows MusicServeriTunes when the config uses iTunes, MusicServerWin otherwise.
	 */
	public static synchronized MusicServer getInstance() {
		if (instance == null) {
			// Windows default; it is replaced only when the config asks for iTunes and names its
			// XML file.
			String win = "cyranex.music.win.MusicServerWin";
			try {
				// If the config cannot be loaded, the catch below leaves the default Windows class
				// in place instead of failing.
				Config config = ConfigLoader.getConfig();
				if (config.isUseiTunes() && config.getiTunesXMLFile() != null)
					win = "cyranex.music.win.MusicServeriTunes";
			} catch (Exception e) {
			}
			// OSFactory uses the Windows name when os.name contains "win", the Mac name when it
			// contains "mac", and the Unix name otherwise. A failed reflective creation throws a
			// RuntimeException and leaves instance null, so the next call tries again.
			instance = (MusicServer) OSFactory.create(win, "cyranex.music.mac.MusicServerMac", "cyranex.music.unix.MusicServerUnix");
		}
		return instance;
	}

	/** A new music id. */
	public static synchronized String getMusicID() {
		// Synchronized so that concurrent callers never receive the same id; the counter is a
		// long, so ids are decimal strings such as "1", "2", "3".
		return String.valueOf(++musicID);
	}

	/** The start of the server's URLs; they are relative to the server's root. */
	public String getPath() {
		// The empty prefix makes every URL relative to the server root; a subclass may override
		// it.
		return "";
	}

	public abstract void addAlbum(Album album);
	public abstract void addArtist(Artist artist);
	public abstract void addGenre(Genre genre);
	public abstract void addMusic(Music music);
	public abstract void addMusicCategory(MusicCategory category);
	public abstract List findAlbums(String searchstring);
	public abstract List findAlbums(boolean ignorecase, String searchstring, int match);
	public abstract List findArtists(String searchstring);
	public abstract List findArtists(boolean ignorecase, String searchstring, int match);
	public abstract List findGenres(String searchstring);
	public abstract List findGenres(boolean ignorecase, String searchstring, int match);
	public abstract List findMusics(String searchstring);
	public abstract List findMusicsByAlbum(String searchstring);
	public abstract List findMusicsByAlbum(boolean ignorecase, String searchstring, int match);
	public abstract List findMusicsByArtist(String searchstring);
	public abstract List findMusicsByArtist(boolean ignorecase, String searchstring, int match);
	public abstract List findMusicsByGenre(String searchstring);
	public abstract List findMusicsByGenre(boolean ignorecase, String searchstring, int match);
	public abstract List findMusicsByTitle(String searchstring);
	public abstract List findMusicsByTitle(boolean ignorecase, String searchstring, int match);
	public abstract Album getAlbum(String id);
	/**
	 * getAlbums, getArtists and getGenres return maps, while the getSorted forms return ordered
	 * lists of the same groupings.
	 */
	public abstract Map getAlbums();
	public abstract List getAllMusicCategories();
	public abstract Artist getArtist(String id);
	public abstract Map getArtists();
	public abstract Genre getGenre(String id);
	public abstract Map getGenres();
	public abstract Music getMusic(String id);
	public abstract List getMusicCategories();
	public abstract MusicCategory getMusicCategory(String id);
	public abstract List getMusics();
	public abstract List getMusicsByAlbum(String id);
	public abstract List getMusicsByArtist(String id);
	public abstract List getMusicsByGenre(String id);
	public abstract List getRandomMusics();
	public abstract ArrayList getSlides(String id);
	public abstract int getSlidesInterval();
	public abstract List getSortedAlbums();
	public abstract List getSortedArtists();
	public abstract List getSortedGenres();
	public abstract List getSortedMusicCategories();
	public abstract List getSortedMusics();
	public abstract boolean isSyncDone();
	public abstract boolean isiTunes();
	public abstract boolean isiTunesSyncDone();
	public abstract void refreshWF();
	public abstract void refreshWF(boolean isClearCache);
	public abstract void setAudioPath(String path);
	public abstract void setMusicXML(String path);
	public abstract void setSupportExtension(String[] exts);
	public abstract void setSupportExtensionXML(String path);
	public abstract void setup();
}
