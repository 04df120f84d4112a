/*
 * Abstract contract for an album of the music library: it gathers Music entries, finds them by
 * title, removes them by id, and hands them out as stored, sorted or random lists.
 */
package cyranex.music;

import java.util.List;

/**
 * An album of the music library, with its musics.
 *
 */
public abstract class Album {
	public abstract void addMusic(Music music);
	public abstract void addMusic(Music music, boolean newEntry);
	public abstract List findMusicsByTitle(boolean ignorecase, String searchstring, int match);
	public abstract String getId();
	public abstract List getMusics();
	public abstract String getName();
	public abstract List getRandomMusics();
	public abstract List getSortedMusics();
	public abstract void removeMusic(String id);
	public abstract void setMainMusicList(List list);
}
