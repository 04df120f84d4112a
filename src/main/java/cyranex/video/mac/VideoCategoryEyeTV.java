/*
 * Shows DVRServer's recordings as one leaf category of the video library, with no sub-categories
 * and every kind flag false. On each call, getVideos reads DVRServer's current list. It builds a
 * VideoMac the first time a recording's id is met and registers it in VideoServer's static map, so
 * later calls and getVideoById reuse that object. The sorted, random and lookup methods all go
 * through getVideos.
 */
package cyranex.video.mac;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cyranex.dvr.DVR;
import cyranex.dvr.DVRServer;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoComparator;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;

/**
 * The EyeTV recordings that DVRServer finds, as a category of the video library;
 * they play from the /dvr context.
 *
 */
public class VideoCategoryEyeTV extends VideoCategory {
	private String urlroot;
	private Map attrs;
	private VideoCategoryMac parentCat;

	/**
	 * attrs should hold "name" and "title". The reference is kept, so later changes to that map
	 * show in getName and getTitle.
	 */
	public VideoCategoryEyeTV(String urlroot, VideoFilter filter, Map attrs, VideoCategoryMac parentCat, VideoServer server) {
		this.urlroot = urlroot;
		this.attrs = attrs;
		this.parentCat = parentCat;
	}

	public String getName() {
		return (String) attrs.get("name");
	}

	public String getTitle() {
		return (String) attrs.get("title");
	}

	public String getPath() {
		return urlroot;
	}

	public int getCategoryCount() {
		return 0;
	}

	public boolean isShortcut() {
		return false;
	}

	public boolean isWatchFolder() {
		return false;
	}

	public boolean isRootWatchFolder() {
		return false;
	}

	public boolean isUPnPAVFolder() {
		return false;
	}

	public boolean isNetworkFolder() {
		return false;
	}

	public boolean isWMC() {
		return false;
	}

	public boolean isCustomApp() {
		return false;
	}

	/** The recordings, in DVRServer's order. */
	public List getVideos() {
		ArrayList videos = new ArrayList();
		List dvrs = DVRServer.getInstance().getDVRs();
		for (Iterator iter = dvrs.iterator(); iter.hasNext();) {
			DVR dvr = (DVR) iter.next();
			// kept in VideoServer's videos apart from the numbered ones of getVideoID()
			String id = "eyetv" + dvr.getId();
			// A cached video keeps the fields it was built with, so a changed title for the same
			// recording id is not picked up.
			Video video = VideoServer.getVideoById(id);
			if (video == null) {
				HashMap map = new HashMap();
				map.put("name", id);
				map.put("title", dvr.getTitle());
				map.put("path", "dvr/" + dvr.get("path"));
				map.put("absolutepath", dvr.get("absolutepath"));
				// Drops one leading dot: ".mpg" and "mpg" both give "mpg".
				map.put("extension", dvr.get("extension").startsWith(".") ? dvr.get("extension").substring(1) : dvr.get("extension"));
				map.put("istv", "true");
				map.put("isshortcut", "false");
				map.put("parentcategory", getName());
				video = new VideoMac(map);
				VideoServer.addVideo(video);
			}
			// Set on every call, cached videos included, to the position in DVRServer's order, so
			// the same Video is renumbered if recordings come or go.
			video.setIndex(videos.size());
			videos.add(video);
		}
		return videos;
	}

	public List getVideos(boolean includeSubCategories) {
		return getVideos();
	}

	public List getSortedVideos() {
		List videos = getVideos();
		// Sorts after getVideos has set the indexes, so the indexes stay in DVRServer order, not
		// title order; the same holds for the shuffle below.
		Collections.sort(videos, new VideoComparator());
		return videos;
	}

	public List getRandomVideos() {
		List videos = getVideos();
		Collections.shuffle(videos);
		return videos;
	}

	public List getRandomVideos(boolean includeSubCategories) {
		return getRandomVideos();
	}

	public Video getVideo(String id) {
		return findVideoByID(id);
	}

	/**
	 * Linear scan of a freshly built list, so each lookup queries DVRServer again; returns null
	 * when no id matches.
	 */
	public Video findVideoByID(String id) {
		for (Iterator iter = getVideos().iterator(); iter.hasNext();) {
			Video video = (Video) iter.next();
			if (video.getId().equals(id))
				return video;
		}
		return null;
	}

	public VideoCategory getVideoCategory(String id) {
		return null;
	}

	public List getVideoCategories() {
		return new ArrayList();
	}

	public List getSortedVideoCategories() {
		return new ArrayList();
	}

	public List getAllVideoCategories() {
		return new ArrayList();
	}

	public VideoCategory getVideoCategoryParent() {
		return parentCat;
	}

	public VideoCategory findVideoCategoryByID(String id) {
		// Matches only this category's own name, since it has no sub-categories.
		return getName().equals(id) ? this : null;
	}
}
