/*
 * Declares a node of the video library tree, left abstract, and adds findVideos, a
 * case-insensitive title search over getVideos(true).
 */
package cyranex.video;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A category (folder, watch folder, media server, ...) of the video library.
 *
 */
public abstract class VideoCategory {
	public abstract String getName();
	public abstract String getTitle();
	public abstract String getPath();
	public abstract int getCategoryCount();
	public abstract boolean isShortcut();
	public abstract boolean isWatchFolder();
	public abstract boolean isRootWatchFolder();
	public abstract boolean isUPnPAVFolder();
	public abstract boolean isNetworkFolder();
	public abstract boolean isWMC();
	public abstract boolean isCustomApp();
	public abstract Video getVideo(String id);
	public abstract List getVideos();
	public abstract List getVideos(boolean includeSubCategories);
	public abstract List getSortedVideos();
	public abstract List getRandomVideos();
	public abstract List getRandomVideos(boolean includeSubCategories);
	public abstract VideoCategory getVideoCategory(String id);
	public abstract List getVideoCategories();
	public abstract List getSortedVideoCategories();
	public abstract List getAllVideoCategories();
	public abstract VideoCategory getVideoCategoryParent();
	public abstract Video findVideoByID(String id);
	public abstract VideoCategory findVideoCategoryByID(String id);

	/** The videos of this category and its sub-categories whose title holds the keyword. */
	public List findVideos(String keyword) {
		ArrayList found = new ArrayList();
		// Calls getVideos(true) once; for VideoCategoryEyeTV that rebuilds the recording list from
		// DVRServer.
		for (Iterator iter = getVideos(true).iterator(); iter.hasNext();) {
			Video video = (Video) iter.next();
			// String.valueOf turns a null title into "null" instead of throwing. A null keyword
			// throws NullPointerException, and an empty one matches every video. Example: title
			// "Summer Trip" with keyword "TRIP" gives "summer trip".indexOf("trip") = 7, so the
			// video is found.
			if (String.valueOf(video.getTitle()).toLowerCase().indexOf(keyword.toLowerCase()) >= 0)
				found.add(video);
		}
		// A new list on each call, in getVideos(true) order, and empty when nothing matches.
		return found;
	}
}
