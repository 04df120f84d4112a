/*
 * Abstract contract for an artist of the music library: it gathers Music entries and the Album
 * objects they fall under, with albums looked up by id and musics searched, shuffled or removed.
 */
package cyranex.music;

import java.util.List;

/**
 * An artist of the music library, with the albums and musics.
 *
 */
public abstract class Artist {
	public abstract void addMusic(Music music);
	public abstract void addMusic(Music music, boolean newEntry);
	public abstract List findMusicsByTitle(boolean ignorecase, String searchstring, int match);
	public abstract Album getAlbum(String id);
	public abstract List getAlbums();
	public abstract String getId();
	public abstract List getMusics();
	public abstract String getName();
	public abstract List getRandomMusics();
	public abstract void removeMusic(String id);
}
