package cyranex.video.unix;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoCategoryComparator;
import cyranex.video.VideoComparator;
import cyranex.video.VideoServer;

public class VideoCategoryUPnPAV extends VideoCategory {
	/**
	 * Resolves this class by name once and caches it in the static field; a missing class surfaces
	 * as NoClassDefFoundError.
	 */
	private static Log log = LogFactory.getLog((VideoCategoryUPnPAV.videoCategoryUPnPAVClass == null) ? (VideoCategoryUPnPAV.videoCategoryUPnPAVClass = loadClass("cyranex.video.unix.VideoCategoryUPnPAV")) : VideoCategoryUPnPAV.videoCategoryUPnPAVClass);
	private Map attrs;

	private MediaServer _mediaServer;
	private VideoServer server;
	@SuppressWarnings("unused")
	private File absoluteFile;
	private VideoCategoryUPnPAV parentCat;
	private MediaCategory mediaCat;
	private VideoComparator vComparator = new VideoComparator();
	@SuppressWarnings("unused")
	private String urlroot = "video";

	private long lastModified = 0L;
	private long lastModified1 = 0L;

	private HashMap videoHsmp = new HashMap();
	private HashMap videoCatHsmp = new HashMap();

	private HashMap videoWFCatHsmp = new HashMap();

	static Class videoCategoryUPnPAVClass;

	/**
	 * Creates an empty category.
	 */
	public VideoCategoryUPnPAV () {
		// Every flag attribute holds a string, so isShortcut and isWatchFolder can compare without
		// a null check.
		attrs = new HashMap();
		attrs.put("name", "");
		attrs.put("title", "");
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
  }

	/**
	 * Creates root category.
	 */
	public VideoCategoryUPnPAV (MediaServer mediaServer, VideoServer videoServer) {
		_mediaServer = mediaServer;
		server = videoServer;
		
		// Picks the first media category titled exactly "Video", case-sensitive. If there is none,
		// mediaCat stays null and the root shows no videos or subcategories.
		List mediaCategories = _mediaServer.getMediaCategories();
		int len = mediaCategories.size();
		for (int i = 0; i < len; i++) {
			MediaCategory mediaCategory = (MediaCategory)mediaCategories.get(i);
			if ("Video".equals(mediaCategory.getTitle())) {
				mediaCat = mediaCategory;
				break;
			}
		}
		
		attrs = new HashMap();
		attrs.put("name", _mediaServer.getID());
		attrs.put("title", _mediaServer.getName());
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
	}

	/**
	 * Creates a named video category.
	 */
	public VideoCategoryUPnPAV (MediaCategory mediaCategory, VideoCategoryUPnPAV rCat, VideoServer videoServer) {
		// The parentcategory attribute stays empty; the parent is held only in parentCat.
		attrs = new HashMap();
		attrs.put("name", mediaCategory.getID());
		attrs.put("title", mediaCategory.getTitle());
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");

		parentCat = rCat;
		mediaCat = mediaCategory;
		server = videoServer;
	}

	/**
	 * Whether this category is a shortcut.
	 */
	public boolean isShortcut() {
		if (((String)attrs.get("isshortcut")).equals("true")) return true;
		return false;
	}

	/**
	 * Whether this category is a watch folder.
	 */
	public boolean isWatchFolder() {
		if (((String)attrs.get("iswatchfolder")).equals("true")) return true;
		return false;
	}

	/**
	 * A UPnPAV category is never a root watch folder.
	 */
	public boolean isRootWatchFolder() {
		return false;
	}

	/**
	 * This category is a UPnPAV folder.
	 */
	public boolean isUPnPAVFolder() {
		return true;
	}

	/**
	 * A UPnPAV category is never a network folder.
	 */
	public boolean isNetworkFolder() {
		return false;
	}

	/**
	 * A UPnPAV category is never a WMC folder.
	 */
	public boolean isWMC() {
		return false;
	}

	/**
	 * Get the number of sub category in this category.
	 * 
	 * @return the number of sub category in this category
	 */
	public int getCategoryCount() {
		// Builds and registers a fresh set of subcategory objects on each call.
		return getVideoCategories().size();
	}

	/**
	 * Gets the video category name.
	 * 
	 * @return the video category name
	 */
	public String getName() {
		return (String)attrs.get("name");
	}

	/**
	 * Gets the video category title.
	 * 
	 * @return the video category title
	 */
	public String getTitle() {
		return (String)attrs.get("title");
	}

	/**
	 * Is this a Custom App
	 * 
	 * @return if the video category is a Custom App
	 */
	public boolean isCustomApp() {
		return false;
	}

	/**
	 * A UPnPAV category has no file system path.
	 * 
	 * @return always null
	 */
	@Override
	public String getPath() {
		return null;
	}

	/**
	 * Gets a video in the category.
	 * 
	 * @return the video
	 */
	@Override
	public Video getVideo(String videoID) {
		try {
			return findVideoByID(videoID);
		} catch (Exception e) {
			HashMap vAttr = new HashMap();
			vAttr.put("name", "");
			vAttr.put("title", "");
			vAttr.put("extension", "");
			vAttr.put("path", "");
			vAttr.put("absolutepath", "");
			vAttr.put("isshortcut", "");
			vAttr.put("parentcategory", "");
			return new VideoUnix(vAttr);
		}
	}

	/**
	 * Gets the videos in the category. 
	 * (Only direct sub-videos are returned, not the sub-videos in sub-categories.)
	 * 
	 * @return the videos
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getVideos() {
		List videoList = new ArrayList();
		try {
			// Any exception leaves the list as it stood when it was thrown, possibly empty, and
			// indexes may be partly set.
			videoList = getVideoFiles();
			// sort the videos
			Collections.sort(videoList, vComparator);
			int len = videoList.size();
			for (int i = 0; i < len; i++) {
				VideoUnix v = (VideoUnix)videoList.get(i);
				v.setIndex(i);
			}
		} catch(Exception e) {
		}
		return videoList;
	}

	/**
	 * Gets the videos in the category.
	 * 
	 * @param includeSubcategory the flag whether to include subcategory videos
	 * @return the videos in all sub-category in the category
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getVideos(boolean includeSubcategory) {
		List videoList = new ArrayList();
		try {
			videoList = getVideoFiles();
			// Direct videos come first, then each subcategory's videos in sorted category order,
			// depth first. Indexes are assigned once over the whole combined list.
			Collections.sort(videoList, vComparator); // Sort the videos

			if (includeSubcategory) { // get videos from sub categories
				List videoCatList = getVideoFolders();
				Collections.sort(videoCatList, new VideoCategoryComparator()); // Sort the video categories
				int len = videoCatList.size();
				for (int ii = 0; ii < len; ii++) {
					VideoCategory category = (VideoCategory)videoCatList.get(ii);
					videoList.addAll(category.getVideos(includeSubcategory));
				}
			}

			// Set the videos order index.
			int len = videoList.size();
			for (int i = 0; i < len; i++) {
				VideoUnix v = (VideoUnix)videoList.get(i);
				v.setIndex(i);
			}
		} catch(Exception e) {
		}
		return videoList;
	}

	/**
	 * Gets the videos, after sorted them.
	 * 
	 * @return the sorted videos
	 */
	@Override
	public List getSortedVideos() {
		List videoList = getVideos();
		try {
			// sort the videos
			Collections.sort(videoList, vComparator);
			int len = videoList.size();
			for (int i = 0; i < len; i++) {
				VideoUnix v = (VideoUnix)videoList.get(i);
				v.setIndex(i);
			}
		} catch (Exception e) {

		}
		return videoList;
	}

	@Override
	public List getRandomVideos() {
		List videoList = getVideos();
		// shuffle the list.
		Collections.shuffle(videoList);
		int len = videoList.size();
		for (int i = 0; i < len; i++) {
			VideoUnix v = (VideoUnix)videoList.get(i);
			v.setIndex(i);
		}
		return videoList;
	}

	@Override
	public List getRandomVideos(boolean includeSubcategory) {
		List videoList = new ArrayList();
		try {
			videoList = getVideoFiles();
			if (includeSubcategory) { // get videos from sub categories
				List<VideoCategory> vCategoryList = getVideoFolders();
				for (VideoCategory category : vCategoryList) {
					videoList.addAll(category.getVideos(includeSubcategory));
				}
			}
			// Unlike getVideos(true), the shuffle mixes direct and subcategory videos together.
			Collections.shuffle(videoList); // Shuffle the videos
			// Set the videos order index.
			int len = videoList.size();
			for (int i = 0; i < len; i++) {
				VideoUnix v = (VideoUnix)videoList.get(i);
				v.setIndex(i);
			}
		} catch(Exception e) {
		}
		return videoList;
	}

	/**
	 * Gets the video category, named by its name.
	 * 
	 * @param videoCategoryName the name of the video category
	 * @return the video category
	 */
	@Override
	public VideoCategory getVideoCategory(String videoCategoryName) {
		// get the list of all direct video category 
		List<VideoCategory> vCategoryList = getVideoFolders();
		for (VideoCategory category : vCategoryList) {
			// Returns null when no direct subcategory has this name.
			if (category.getName().equals(videoCategoryName)) return category;
		}
		return null;
	}

	/**
	 * Gets the video categories. 
	 * (Only direct sub-videoCategories are returned, not the sub-videoCategories in sub-categories.)
	 * 
	 * @return the video categories
	 */
	@Override
	public List getVideoCategories() {
		List videoCatList = new ArrayList(); //videos folders
		try {
			videoCatList = getVideoFolders();
			Collections.sort(videoCatList, new VideoCategoryComparator()); // Sort the video categories
		} catch(Exception e) {
		}
		return videoCatList;
	}

	/**
	 * Gets the video categories. after sorted them.
	 * 
	 * @return the sorted video categories
	 */
	@Override
	public List getSortedVideoCategories() {
		List videoCatList = new ArrayList(); //videos folders
		try {
			videoCatList = getVideoFolders();
			Collections.sort(videoCatList, new VideoCategoryComparator()); // Sort the video categories
		} catch(Exception e) {
		}
		return videoCatList;
	}

	/**
	 * Gets the sub-videoCategories. This includes all the sub-videoCategories of the sub-videoCategories of it.
	 * 
	 * @return the sub-videoCategories of the category
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getAllVideoCategories() {
		ArrayList vCategoryList = new ArrayList();
		try {
			List<VideoCategory> tmpList = getVideoCategories();
			for (VideoCategory category : tmpList) {
				vCategoryList.add(category);
				// Pre-order: each category is followed by all of its descendants.
				vCategoryList.addAll(category.getAllVideoCategories());
			}
		} catch(Exception e) {
		}
		return vCategoryList;
	}

	/**
	 * Gets the parent of this video category.
	 * 
	 * @return the parent video category
	 */
	@Override
	public VideoCategory getVideoCategoryParent() {
		return parentCat;
	}

	/**
	 * Finds videos by their names.
	 * 
	 * @return the videos, whose names contain the specified keyword.
	 */
	@Override
	public List findVideos(String keyword) {
		List videoList = new ArrayList();
		Set used = new HashSet();
		// A null keyword gives an empty list.
		if (keyword != null) {
			keyword =  keyword.toLowerCase();
			List<VideoUnix> vList = getVideos();
			// Matching is case-insensitive because both the title and keyword are lowercased.
			// Duplicate ids are dropped only among direct videos; subcategory results are appended
			// as returned.
			for (VideoUnix v:vList) {
				String name = v.getTitle();
				if (name == null) name = "";
				if (name.toLowerCase().indexOf(keyword) >= 0) {
					String id = v.getId();
					if (!used.contains(id)) {
						used.add(id);
						videoList.add(v);
					}
				}
			}
			vList.clear();
			List<VideoCategory> vCategoryList = getVideoCategories();
			for (VideoCategory category : vCategoryList) {
				// Watch folders are not searched.
				if (category.isWatchFolder()) continue;
				videoList.addAll(category.findVideos(keyword));
			}
			// The combined list is re-sorted, so direct and subcategory matches are interleaved
			// and their indexes run 0..n-1 over the whole result.
			Collections.sort(videoList, vComparator);
		}
		
		// Reset the order of the search videos.
		int len = videoList.size();
		for (int i = 0; i < len; i++) {
			VideoUnix v = (VideoUnix)videoList.get(i);
			v.setIndex(i);
		}
		return videoList;
  }

	/**
	 * Finds video by its id.
	 * 
	 * @return the video, whose id is specified.
	 */
	@Override
	public Video findVideoByID(String id) {
		if (id != null) {
			// The global registry is checked first; it is filled by getVideoFiles, so videos
			// listed earlier are found without walking the tree.
			Video v = VideoServer.getVideoById(id);
			if (v != null) return v;
			List<VideoUnix> vList = getVideos();
			for (VideoUnix video:vList) {
				String vId = video.getId();
				if (vId == null) vId = "";
				if (vId.equals(id)) {
					return video;
				}
			}
			vList.clear();
			List<VideoCategory> vCategoryList = getVideoCategories();
			for (VideoCategory category : vCategoryList) {
				Video video = category.findVideoByID(id);
				// The recursive call never returns null; on a miss it returns an empty placeholder
				// video, so the id comparison is what rejects that placeholder and lets the search
				// continue with the next subcategory.
				if (video != null && video.getId().equals(id)) return video;
			}
		}
		
		// else if all fails, return a dummy video
		HashMap vAttr = new HashMap();
		vAttr.put("name", "");
		vAttr.put("title", "");
		vAttr.put("extension", "");
		vAttr.put("path", "");
		vAttr.put("absolutepath", "");
		vAttr.put("isshortcut", "");
		vAttr.put("parentcategory", "");
		return new VideoUnix(vAttr);
	}

	/**
	 * Finds video category by its id.
	 * 
	 * @return the category, whose id is specified.
	 */
	@Override
	public VideoCategory findVideoCategoryByID(String id) {
		if (id != null) {
			List<VideoCategory> vCatList = getVideoCategories();
			for (VideoCategory category : vCatList) {
				String cID = category.getName();
				if (cID == null) cID = "";
				if (cID.equals(id)) return category;
			}
			// at this stage, if the id is not in any of the VideoCategories, just find in the categories whose name are in the giving id.
			for (VideoCategory category : vCatList) {
				if (id.startsWith(category.getName())) {
					VideoCategory videoCat = category.findVideoCategoryByID(id);
					// The recursive call returns a non-null placeholder category on a miss, so
					// only a name equal to id counts as a hit. Only categories whose name is a
					// prefix of id are searched, e.g. a child named "A1" is searched for id "A1B".
					if (videoCat != null && videoCat.getName().equals(id)) return category.findVideoCategoryByID(id);
				}
			}
		}

		// else if all fails, return a dummy video category
		return new VideoCategoryUPnPAV();
	}

	private List getVideoFiles() {
		// A category with no media category lists nothing; this also keeps the placeholder from
		// the no-arg constructor from touching the null server.
		if (mediaCat == null)
			return new ArrayList();
		List vFileList = mediaCat.getMedias();
		List videoFiles = new ArrayList();
		int len = vFileList.size();
		for (int i = 0; i < len; i++) {
			// Each call wraps the media in new VideoUnix objects and registers them globally, so
			// indexes set by callers apply only to the list just returned.
			VideoUnix video = new VideoUnix((Media)vFileList.get(i));
			videoFiles.add(video);
			VideoServer.addVideo(video);
		}
		return videoFiles;
  }

	private List getVideoFolders() {
		if (mediaCat == null)
			return new ArrayList();
		List sFolderList = mediaCat.getMediaCategories();
		List videoFolders = new ArrayList();
		int len = sFolderList.size();
		for (int i = 0; i < len; i++) {
			// Each call creates new category objects with this as parent and registers them with
			// the server, so every listing re-registers its subcategories. The server is reached
			// only when mediaCat is set, which the root and named constructors arrange.
			VideoCategoryUPnPAV vcat = new VideoCategoryUPnPAV((MediaCategory)sFolderList.get(i), this, server);
			videoFolders.add(vcat);
			server.addVideoCategory(vcat);
		}
		return videoFolders;
  }

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

}
