/*
 * Abstract node of the library's category tree. It holds Music entries and child categories, each
 * reachable by id, and getMusicCategoryParent lets callers walk back up. Searches by title, album,
 * artist or genre return lists of musics, while findAlbums, findArtists and findGenres return
 * groupings. Boolean flags report which kind of source the node stands for, such as a watch
 * folder, playlist, network folder or UPnP AV folder.
 */
package cyranex.music;

import java.util.List;

/**
 * A category (folder, watch folder, playlist, media server, ...) of the music library.
 *
 */
public abstract class MusicCategory {
	public abstract void addMusic(Music music);
	public abstract void addMusicCategory(MusicCategory category);
	public abstract List findAlbums(boolean ignorecase, String searchstring, int match);
	public abstract List findArtists(boolean ignorecase, String searchstring, int match);
	public abstract List findGenres(boolean ignorecase, String searchstring, int match);
	public abstract Music findMusicByID(String id);
	public abstract MusicCategory findMusicCategoryByID(String id);
	public abstract List findMusics(String searchstring);
	public abstract List findMusicsByAlbum(String searchstring);
	/**
	 * Each search comes in a one-argument form and in a form taking ignorecase and an int match
	 * mode; what each match value means is left to the implementation.
	 */
	public abstract List findMusicsByAlbum(boolean ignorecase, String searchstring, int match);
	public abstract List findMusicsByArtist(String searchstring);
	public abstract List findMusicsByArtist(boolean ignorecase, String searchstring, int match);
	public abstract List findMusicsByGenre(String searchstring);
	public abstract List findMusicsByGenre(boolean ignorecase, String searchstring, int match);
	public abstract List findMusicsByTitle(String searchstring);
	public abstract List findMusicsByTitle(boolean ignorecase, String searchstring, int match);
	public abstract String getAbsolutePath();
	public abstract List getAllMusicCategories();
	public abstract int getCategoryCount();
	public abstract Music getMusic(String id);
	public abstract List getMusicCategories();
	public abstract MusicCategory getMusicCategory(String id);
	public abstract MusicCategory getMusicCategoryParent();
	public abstract List getMusics();
	/**
	 * The boolean overloads of getMusics and getRandomMusics let the caller choose whether entries
	 * of nested categories are included as well.
	 */
	public abstract List getMusics(boolean includeSubCategories);
	public abstract String getName();
	public abstract String getPath();
	public abstract List getRandomMusics();
	public abstract List getRandomMusics(boolean includeSubCategories);
	public abstract List getSortedMusicCategories();
	public abstract List getSortedMusics();
	public abstract String getTitle();
	public abstract boolean isCustomApp();
	public abstract boolean isNetworkFolder();
	public abstract boolean isPlaylist();
	public abstract boolean isRootWatchFolder();
	public abstract boolean isShortcut();
	public abstract boolean isUPnPAVFolder();
	public abstract boolean isWMC();
	public abstract boolean isWatchFolder();
	public abstract boolean isiTunesSharing();
}
