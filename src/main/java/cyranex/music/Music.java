/*
 * Abstract view of one playable entry of the library, read entirely through getters. Tag values
 * such as title, artist, album, genre, year and bitrate sit beside the ways to reach the audio: a
 * File, a path, an InputStream or radio paths. Flags tell a plain file apart from playlist, radio,
 * shortcut, stream and UPnP AV entries. get and set give keyed access to further attributes whose
 * keys the implementation chooses.
 */
package cyranex.music;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * A music (song, playlist entry, radio or UPnP AV stream) of the library.
 *
 */
public abstract class Music {
	public abstract Object get(String key);
	public abstract String getAbsolutePath();
	public abstract String getAlbumID();
	public abstract String getAlbumName();
	public abstract String getArtist();
	public abstract String getArtistID();
	public abstract List getArtists();
	public abstract String getBitrate();
	public abstract String getExtension();
	public abstract String getGenre();
	public abstract String getGenreID();
	public abstract String getId();
	/**
	 * An int the entry carries and callers can change through setIndex; nothing here ties it to a
	 * particular list.
	 */
	public abstract int getIndex();
	public abstract InputStream getInputStream();
	public abstract long getLastmodified();
	public abstract File getMusicFile();
	public abstract String getPath();
	public abstract String getPlayShortcutPath();
	public abstract String getRadioPath();
	public abstract List getRadioPaths();
	public abstract String getShortcutPath();
	public abstract int getSize();
	public abstract String getTitle();
	public abstract String getYear();
	public abstract boolean isPlaylistMusic();
	public abstract boolean isRadio();
	public abstract boolean isShortcut();
	public abstract boolean isStream();
	public abstract boolean isUPnPAVMusic();
	public abstract void set(String key, Object value);
	public abstract void setIndex(int index);
}
