/*
 * Abstract contract for a genre of the music library: it gathers Music entries and the Artist
 * objects they fall under, with artists looked up by id and musics searched, shuffled or removed.
 */
package cyranex.music;

import java.util.List;

/**
 * A genre of the music library, with its artists and musics.
 *
 */
public abstract class Genre {
	public abstract void addMusic(Music music);
	public abstract void addMusic(Music music, boolean newEntry);
	public abstract List findMusicsByTitle(boolean ignorecase, String searchstring, int match);
	public abstract Artist getArtist(String id);
	public abstract List getArtists();
	public abstract String getId();
	public abstract List getMusics();
	public abstract String getName();
	public abstract List getRandomMusics();
	public abstract void removeMusic(String id);
}
