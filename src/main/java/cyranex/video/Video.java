/*
 * Declares a library video's id, title, paths, extension, image, artists and flags. getIndex and
 * setIndex hold a position that VideoCategoryEyeTV resets to list order on each listing.
 */
package cyranex.video;

import java.util.List;

/**
 * A video of the library.
 *
 */
public abstract class Video {
	public abstract String getId();
	public abstract String getTitle();
	public abstract String getPath();
	public abstract String getAbsolutePath();
	public abstract String getExtension();
	public abstract String getPlayShortcutPath();
	public abstract String getImage();
	public abstract String getDescription();
	public abstract List getArtists();
	public abstract String get(String key);
	public abstract boolean isShortcut();
	public abstract boolean isTV();
	public abstract boolean isUPnPAVVideo();
	public abstract int getIndex();
	public abstract void setIndex(int index);
}
