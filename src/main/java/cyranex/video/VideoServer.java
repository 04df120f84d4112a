package cyranex.video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cyranex.myihome.util.OSFactory;

/**
 * The video library: one server for the system the program runs on.
 *
 */
public abstract class VideoServer {
	private static VideoServer instance = null;
	private static HashMap videos = new HashMap();
	private static long videoID = 0;

	/**
	 * Returns the video server of this system (VideoServerWin, VideoServerMac or VideoServerUnix).
	 */
	public static synchronized VideoServer getInstance() {
		if (instance == null)
			instance = (VideoServer) OSFactory.create("cyranex.video.win.VideoServerWin", "cyranex.video.mac.VideoServerMac",
					"cyranex.video.unix.VideoServerUnix");
		return instance;
	}

	/** Keeps a video by its id, for {@link #getVideoById(String)}. */
	public static synchronized void addVideo(Video video) {
		videos.put(video.getId(), video);
	}

	public static synchronized Video getVideoById(String id) {
		return (Video) videos.get(id);
	}

	/** A new video id. */
	public static synchronized String getVideoID() {
		return String.valueOf(++videoID);
	}

	/** The start of the server's URLs; they are relative to the server's root. */
	public String getPath() {
		return "";
	}

	public abstract void setVideoPath(String path);
	public abstract void setSupportExtensionXML(String xmlPath);
	public abstract void setSupportExtension(String[] exts);
	public abstract void setEncodeType(String type);
	public abstract void addVideoCategory(VideoCategory category);
	public abstract void setup();
	public abstract void refreshWF();
	public abstract ArrayList getDivMovie(String path);
	public abstract VideoCategory getVideoCategory(String id);
	public abstract List getVideoCategories();
	public abstract List getSortedVideoCategories();
	public abstract List getAllVideoCategories();
	public abstract Video getVideo(String id);
	public abstract List getVideos();
	public abstract List getSortedVideos();
	public abstract List getRandomVideos();
	public abstract List findVideos(String key);
	public abstract List findVideosByTitle(String title);
}
