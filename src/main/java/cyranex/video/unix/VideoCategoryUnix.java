/*
 * Presents one directory tree as a video category. Files accepted by the filter become VideoUnix
 * entries, and subdirectories become child VideoCategoryUnix instances, both built lazily whenever
 * a list is requested. getVideoFiles and getVideoFolders rescan the directory and keep
 * per-instance caches, so repeated requests reuse the same objects. New videos take ids from
 * VideoServer and are registered there. The category named "main" also puts UPnP AV media-server
 * categories and configured watch-folder categories ahead of its own subfolders. Searches recurse
 * through child categories, and failed lookups return empty placeholder objects instead of null.
 */
package cyranex.video.unix;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.io.SAXReader;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoCategoryComparator;
import cyranex.video.VideoComparator;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;

public class VideoCategoryUnix extends VideoCategory {
	private static Log		log				= LogFactory.getLog(VideoCategoryUnix.class);

	/**
	 * Passed to listFiles by both the file scan and the folder scan, so it must accept directories
	 * as well as video files or no child categories are ever found.
	 */
	private VideoFilter		vFilter			= null;
	private File			absoluteFile	= null;
	private VideoServer		server			= null;
	/**
	 * Set only by the attribute constructor; stays null for the root and for watch-folder
	 * categories.
	 */
	private VideoCategoryUnix parentCat		= null;
	/**
	 * Must hold "isshortcut", "iswatchfolder" and "name": isShortcut, isWatchFolder and the "main"
	 * checks call equals on these values and throw NullPointerException if a key is missing.
	 */
	private Map				attrs			= null;
	private VideoComparator	vComparator		= new VideoComparator();
	/**
	 * Prefix for the path of every video and subcategory in this folder; a subcategory's urlroot
	 * is its own name, so paths nest, e.g. "video/Action%20Films/clip.avi".
	 */
	private String			urlroot			= "video";

	/**
	 * Timestamp taken on every file scan; the file scan does not compare it, so files are relisted
	 * on each call.
	 */
	private long			lastModified	= 0;
	/**
	 * Folder-scan timestamp; starting at 0 makes the first getVideoFolders call scan, and later
	 * calls rescan only when the directory's modification time differs.
	 */
	private long			lastModified1	= 0;

	/**
	 * Videos from the last file scan, keyed by video id; a rescan reuses an entry whose "nameid"
	 * matches, so ids stay stable while a file exists.
	 */
	private HashMap			videoHsmp		= new HashMap();
	/**
	 * Child categories from the last folder scan, keyed by category name; reusing them keeps each
	 * child's own caches.
	 */
	private HashMap			videoCatHsmp	= new HashMap();
	/**
	 * Watch-folder categories keyed by absolute path; entries are added but never removed.
	 */
	private HashMap			videoWFCatHsmp	= new HashMap();

	/** 
	 * Constructor.
	 */
	public VideoCategoryUnix() {
		// Placeholder with no directory: absoluteFile stays null, so both scans throw inside their
		// try blocks, log the error and return empty caches.
		attrs = new HashMap();
		attrs.put("name", "");
		attrs.put("title", "");
		attrs.put("absolutepath", "");

		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");

		attrs.put("parentcategory", "");
	}

	/**
	 * Constructor.
	 */
	public VideoCategoryUnix(VideoFilter p_vFilter, File p_eOfile, VideoServer p_server) {
		// Root category: the fixed name "main" makes getVideoCategories add watch folders and
		// media servers.
		vFilter = p_vFilter;
		absoluteFile = p_eOfile;
		urlroot = "video";
		server = p_server;
		String title = p_eOfile.getName();

		attrs = new HashMap();
		attrs.put("name", "main");
		attrs.put("title", title);
		attrs.put("absolutepath", p_eOfile.getAbsolutePath());

		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
	}

	/** 
	 * Constructor.
	 */
	public VideoCategoryUnix(String str, VideoFilter p_vFilter, Map p_eAttrs, VideoCategoryUnix p_eVideoCategory, VideoServer p_server) {
		// Any exception is swallowed: if "absolutepath" is missing, new File(null) throws, leaving
		// urlroot, vFilter, attrs and parentCat set but absoluteFile and server null.
		try {
			urlroot = str;
			vFilter = p_vFilter;
			attrs = p_eAttrs;
			parentCat = p_eVideoCategory;
			absoluteFile = new File((String)p_eAttrs.get("absolutepath"));
			server = p_server;
		}
		catch (Exception exception) {
		}
	}

	public boolean isShortcut() {
		String str = (String)attrs.get("isshortcut");
		if (str.equals("true")) {
			return true;
		}
		return false;
	}

	public boolean isWatchFolder() {
		String str = (String)attrs.get("iswatchfolder");
		if (str.equals("true")) {
			return true;
		}
		return false;
	}

	/**
	 * This directory-backed type answers false to every special folder kind below.
	 */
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

	public int getCategoryCount() {
		// Builds the whole child list, so for "main" the count includes media servers and watch
		// folders.
		return getVideoCategories().size();
	}

	public String getName() {
		return (String)attrs.get("name");
	}

	public String getTitle() {
		String str = (String)attrs.get("title");
		// isCustomApp returns false here, so unless a subclass overrides it the stored title is
		// returned unchanged.
		if (isCustomApp()) {
			try {
				// Title comes from the first "custom" element of the language XML, falling back to the default language
				File file = new File((new StringBuffer()).append((String)attrs.get("absolutepath")).append(File.separator).append("xml").append(File.separator).append(ConfigLoader.getConfig().getLanguage().toLowerCase()).append(".xml").toString());
				// The language code is lower-cased, so a language of "EN" looks for
				// absolutepath/xml/en.xml before trying the default language's file.
				if (!file.exists()) {
					file = new File((new StringBuffer()).append((String)attrs.get("absolutepath")).append(File.separator).append("xml").append(File.separator).append(ConfigLoader.getConfig().getDefaultLanguage().toLowerCase()).append(".xml").toString());
				}
				if (file.exists()) {
					try {
						SAXReader saxreader = new SAXReader();
						org.dom4j.Document document = saxreader.read(file);
						org.dom4j.Element rootElement = document.getRootElement();
						Iterator iterator = rootElement.elementIterator();
						// Stops at the first "custom" child; if there is none, the title from
						// attrs is kept.
						do {
							if (!iterator.hasNext()) {
								break;
							}
							org.dom4j.Element childElement = (org.dom4j.Element)iterator.next();
							if ("custom".equals(childElement.getName())) {
								str = childElement.attributeValue("title");
								break;
							}
						} while (true);
					}
					catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}
			catch (Exception exception) {
			}
		}
		return str;
	}

	public boolean isCustomApp() {
		return false;
	}

	public String getPath() {
		return urlroot;
	}

	public Video getVideo(String str) {
		try {
			// findVideoByID returns a placeholder rather than null when nothing matches, so the
			// fallback below runs only if the search throws.
			return findVideoByID(str);
		}
		catch (Exception exception) {
		}
		// Empty-valued attributes give callers a non-null video to inspect instead of null.
		HashMap hashmap = new HashMap();
		hashmap.put("name", "");
		hashmap.put("title", "");
		hashmap.put("extension", "");
		hashmap.put("path", "");

		hashmap.put("absolutepath", "");

		hashmap.put("isshortcut", "");
		hashmap.put("parentcategory", "");
		return new VideoUnix(hashmap);
	}

	public List getVideos() {
		ArrayList arraylist = new ArrayList();
		try {
			// getVideoFiles returns the live cache, so its values are copied into a new list
			// before sorting.
			Map map = getVideoFiles(absoluteFile, urlroot);
			for (Iterator iterator = map.values().iterator(); iterator.hasNext(); arraylist.add(iterator.next()))
				;
			Collections.sort(arraylist, vComparator);
			int i = arraylist.size();
			// Indexes are written onto the cached VideoUnix objects, so a later listing in another
			// order overwrites them.
			for (int j = 0; j < i; j++) {
				((VideoUnix)arraylist.get(j)).setIndex(j);
			}
		}
		catch (Exception exception) {
		}
		return arraylist;
	}

	public List getVideos(boolean flag) {
		ArrayList arraylist = new ArrayList();
		try {
			Map map = getVideoFiles(absoluteFile, urlroot);
			for (Iterator iterator = map.values().iterator(); iterator.hasNext(); arraylist.add(iterator.next()))
				;
			Collections.sort(arraylist, vComparator);
			// With flag set, this folder's sorted videos come first, followed by each subfolder's
			// recursive list in VideoCategoryComparator order.
			if (flag) {
				Map folderMap = getVideoFolders(absoluteFile, urlroot);
				ArrayList categories = new ArrayList();
				for (Iterator folderIterator = folderMap.values().iterator(); folderIterator.hasNext(); categories.add(folderIterator.next()))
					;
				Collections.sort(categories, new VideoCategoryComparator());
				int categoryCount = categories.size();
				for (int k = 0; k < categoryCount; k++) {
					VideoCategory videocategory = (VideoCategory)categories.get(k);
					arraylist.addAll(videocategory.getVideos(flag));
				}
			}
			int videoCount = arraylist.size();
			// Reindexes the combined list, replacing the indexes that child calls assigned, so
			// indexes run 0..n-1 across the whole tree.
			for (int k = 0; k < videoCount; k++) {
				((VideoUnix)arraylist.get(k)).setIndex(k);
			}
		}
		catch (Exception exception) {
		}
		return arraylist;
	}

	public List getSortedVideos() {
		// getVideos already sorts with the same comparator; sorting again and reindexing yields
		// the same order.
		List list = getVideos();
		try {
			Collections.sort(list, vComparator);
			int i = list.size();
			for (int j = 0; j < i; j++) {
				((VideoUnix)list.get(j)).setIndex(j);
			}
		}
		catch (Exception exception) {
		}
		return list;
	}

	public List getRandomVideos() {
		List list = getVideos();
		// The indexes follow the shuffled order, so they differ on each call.
		Collections.shuffle(list);
		int i = list.size();
		for (int j = 0; j < i; j++) {
			((VideoUnix)list.get(j)).setIndex(j);
		}
		return list;
	}

	public List getRandomVideos(boolean flag) {
		ArrayList arraylist = new ArrayList();
		try {
			Map map = getVideoFiles(absoluteFile, urlroot);
			for (Iterator iterator = map.values().iterator(); iterator.hasNext(); arraylist.add(iterator.next()))
				;
			// Folder order does not matter here because the full list is shuffled after all child
			// videos are added.
			if (flag) {
				Map folderMap = getVideoFolders(absoluteFile, urlroot);
				Iterator folderIterator = folderMap.values().iterator();
				VideoCategory videocategory = null;
				do {
					if (!folderIterator.hasNext()) {
						break;
					}
					videocategory = (VideoCategory)folderIterator.next();
					arraylist.addAll(videocategory.getVideos(flag));
				} while (true);
			}
			Collections.shuffle(arraylist);
			int i = arraylist.size();
			for (int j = 0; j < i; j++) {
				((VideoUnix)arraylist.get(j)).setIndex(j);
			}
		}
		catch (Exception exception) {
		}
		return arraylist;
	}

	public VideoCategory getVideoCategory(String str) {
		// Keys are category names such as "video/Action%20Films"; watch folders and media servers
		// are not in this map, and an unknown key returns null.
		Map map = getVideoFolders(absoluteFile, urlroot);
		return (VideoCategory)map.get(str);
	}

	public List getVideoCategories() {
		ArrayList arraylist = new ArrayList();
		try {
			Map map = getVideoFolders(absoluteFile, urlroot);
			for (Iterator iterator = map.values().iterator(); iterator.hasNext(); arraylist.add(iterator.next()))
				;
			Collections.sort(arraylist, new VideoCategoryComparator());
			// Each insert goes to position 0, so the final order is media servers, then watch
			// folders, then subfolders, each group sorted by VideoCategoryComparator.
			if (getName().equals("main")) {
				HashMap wfCategories = getWFCategories();
				ArrayList wfList = new ArrayList();
				for (Iterator wfIterator = wfCategories.values().iterator(); wfIterator.hasNext(); wfList.add(wfIterator.next()))
					;
				Collections.sort(wfList, new VideoCategoryComparator());
				arraylist.addAll(0, wfList);
				HashMap mediaServers = getUPnPAVMediaServers();
				ArrayList mediaServerList = new ArrayList();
				for (Iterator serverIterator = mediaServers.values().iterator(); serverIterator.hasNext(); mediaServerList.add(serverIterator.next()))
					;
				Collections.sort(mediaServerList, new VideoCategoryComparator());
				arraylist.addAll(0, mediaServerList);
			}
		}
		catch (Exception exception) {
		}
		return arraylist;
	}

	public List getSortedVideoCategories() {
		// Builds the same list as getVideoCategories.
		ArrayList arraylist = new ArrayList();
		try {
			Map map = getVideoFolders(absoluteFile, urlroot);
			for (Iterator iterator = map.values().iterator(); iterator.hasNext(); arraylist.add(iterator.next()))
				;
			Collections.sort(arraylist, new VideoCategoryComparator());
			if (getName().equals("main")) {
				HashMap wfCategories = getWFCategories();
				ArrayList wfList = new ArrayList();
				for (Iterator wfIterator = wfCategories.values().iterator(); wfIterator.hasNext(); wfList.add(wfIterator.next()))
					;
				Collections.sort(wfList, new VideoCategoryComparator());
				arraylist.addAll(0, wfList);
				HashMap mediaServers = getUPnPAVMediaServers();
				ArrayList mediaServerList = new ArrayList();
				for (Iterator serverIterator = mediaServers.values().iterator(); serverIterator.hasNext(); mediaServerList.add(serverIterator.next()))
					;
				Collections.sort(mediaServerList, new VideoCategoryComparator());
				arraylist.addAll(0, mediaServerList);
			}
		}
		catch (Exception exception) {
		}
		return arraylist;
	}

	public List getAllVideoCategories() {
		ArrayList arraylist = new ArrayList();
		try {
			List list = getVideoCategories();
			// Depth-first pre-order: each category is followed directly by all of its descendants.
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				VideoCategory videocategory = (VideoCategory)iterator.next();
				arraylist.add(videocategory);
				arraylist.addAll(videocategory.getAllVideoCategories());
			}
		}
		catch (Exception exception) {
		}
		return arraylist;
	}

	public VideoCategory getVideoCategoryParent() {
		return parentCat;
	}

	public List findVideos(String str) {
		ArrayList arraylist = new ArrayList();
		HashSet hashset = new HashSet();
		// A null query skips the search and returns an empty list.
		if (str != null) {
			str = str.toLowerCase();
			List list = getVideos();
			VideoUnix videounix = null;
			Iterator iterator = list.iterator();
			String title = null;
			String id = null;
			do {
				if (!iterator.hasNext()) {
					break;
				}
				videounix = (VideoUnix)iterator.next();
				title = videounix.getTitle();
				title = title != null ? title : "";
				// Case-insensitive substring match on the title; a null title counts as empty,
				// which matches only an empty query.
				if (title.toLowerCase().indexOf(str) >= 0) {
					id = videounix.getId();
					// The id set removes duplicates only among this folder's own matches; results
					// appended from children are not checked against it.
					if (!hashset.contains(id)) {
						hashset.add(id);
						arraylist.add(videounix);
					}
				}
			} while (true);
			list.clear();
			list = getVideoCategories();
			VideoCategory videocategory = null;
			iterator = list.iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				videocategory = (VideoCategory)iterator.next();
				// Children that report being watch folders are not searched; every other child is
				// searched recursively with the lower-cased query.
				if (!videocategory.isWatchFolder()) {
					arraylist.addAll(videocategory.findVideos(str));
				}
			} while (true);
			Collections.sort(arraylist, vComparator);
		}
		int i = arraylist.size();
		for (int j = 0; j < i; j++) {
			((VideoUnix)arraylist.get(j)).setIndex(j);
		}
		return arraylist;
	}

	public Video findVideoByID(String str) {
		if (str != null) {
			// The global registry is checked first, and it holds every video getVideoFiles has
			// created; the directory rescans below run only if that lookup fails.
			Video video = VideoServer.getVideoById(str);
			if (video != null) {
				return video;
			}
			List list = getVideos();
			VideoUnix videounix = null;
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				videounix = (VideoUnix)iterator.next();
				String id = videounix.getId();
				id = id != null ? id : "";
				if (id.equals(str)) {
					return videounix;
				}
			}
			list.clear();
			list = getVideoCategories();
			for (Iterator categoryIterator = list.iterator(); categoryIterator.hasNext();) {
				VideoCategory videocategory = (VideoCategory)categoryIterator.next();
				Video foundVideo = videocategory.findVideoByID(str);
				// Only a result whose id equals the requested id is accepted, so a child's
				// non-matching result does not stop the search.
				if (foundVideo != null && foundVideo.getId().equals(str)) {
					return foundVideo;
				}
			}
		}
		// No match, or a null id, yields an empty-attribute placeholder instead of null.
		HashMap hashmap = new HashMap();
		hashmap.put("name", "");
		hashmap.put("title", "");
		hashmap.put("extension", "");
		hashmap.put("path", "");
		hashmap.put("absolutepath", "");
		hashmap.put("isshortcut", "");
		hashmap.put("parentcategory", "");
		return new VideoUnix(hashmap);
	}

	public VideoCategory findVideoCategoryByID(String str) {
		if (str != null) {
			List list = getVideoCategories();
			VideoCategory videocategory = null;
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				videocategory = (VideoCategory)iterator.next();
				String name = videocategory.getName();
				name = name != null ? name : "";
				// Names are nested paths, so the direct children are checked for an exact match
				// first.
				if (name.equals(str)) {
					return videocategory;
				}
			}
			for (Iterator childIterator = list.iterator(); childIterator.hasNext();) {
				VideoCategory childCategory = (VideoCategory)childIterator.next();
				// Descends only into children whose name is a prefix of the id, e.g. "video/A/B"
				// goes through "video/A". Prefix "video/A" also matches "video/AB", and the
				// equality check rejects that child's result.
				if (str.startsWith(childCategory.getName())) {
					VideoCategory foundCategory = childCategory.findVideoCategoryByID(str);
					if (foundCategory != null && foundCategory.getName().equals(str)) {
						return childCategory.findVideoCategoryByID(str);
					}
				}
			}
		}
		// Not found, or a null id, returns the empty placeholder category rather than null.
		return new VideoCategoryUnix();
	}

	//////////////////////
	//Private Methods
	//////////////////////
	private ArrayList getVideoPath() {

		ArrayList drivearraylist = new ArrayList();
		try {
			// Configured watch folders, mapping a key to a path encoded as described below.
			HashMap wfPaths = ConfigLoader.getConfig().getVideoWFPath();
			if (wfPaths != null && wfPaths.size() > 0) {
				Set keys = wfPaths.keySet();
				String encodedPath = null;
				for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
					String key = (String)iterator.next();
					encodedPath = (String)wfPaths.get(key);
					HashMap entry = new HashMap();
					// Keys starting with "<extra-wf>" are always listed; the others are listed
					// only while watch folders are enabled.
					if (key.startsWith("<extra-wf>")) {
						// The stored path is first re-decoded with the configured charset, then
						// URL-decoded as UTF-16.
						String path = encodeString(encodedPath);
						path = URLDecoder.decode(path, "UTF-16");
						entry.put("name", key);
						entry.put("path", path);
						// indexOf > 0 ignores a match at the very start, so only a marker found
						// after position 0 selects the first title.
						if (path.toUpperCase().indexOf("MAGICTV") > 0) {
							entry.put("extrawftitle", "Video@mAgicTV");
						}
						else {
							entry.put("extrawftitle", "Video@MediaSink");
						}
						drivearraylist.add(entry);
					}
					else {
						// Read again for each entry; a config error counts as disabled.
						boolean flag = getWFEnabled();
						if (flag) {
							String path = encodeString(encodedPath);
							path = URLDecoder.decode(path, "UTF-16");
							entry.put("name", key);
							entry.put("path", path);
							drivearraylist.add(entry);
						}
					}
				}

			}
		}
		catch (Exception exception) {
		}
		if (drivearraylist.size() > 0) {
			// Sorted by the last path component using case-sensitive String.compareTo; a root path
			// has an empty name and sorts first.
			Collections.sort(drivearraylist, new Comparator() {
						public int compare(Object first, Object second) {
							File file = new File((String)((HashMap)first).get("path"));
							File otherFile = new File((String)((HashMap)second).get("path"));
							String name = file.getName();
							String otherName = otherFile.getName();
							name = name != null ? name : "";
							otherName = otherName != null ? otherName : "";
							return name.compareTo(otherName);
						}
					});
		}
		return drivearraylist;
	}

	private boolean getWFEnabled() {
		boolean flag = false;
		try {
			// Any config failure leaves the flag false.
			flag = ConfigLoader.getConfig().getVideoWFEnabled();
		}
		catch (Exception exception) {
		}
		return flag;
	}

	private Map getVideoFiles(File eOfile, String str) {
		try {
			// If the directory no longer exists, the previous cache is returned unchanged.
			if (eOfile.exists()) {
				lastModified = eOfile.lastModified();
				HashMap videoMap = new HashMap();
				// listFiles returns null when the path is not a readable directory; reading its
				// length then throws, and the outer catch logs the error and returns the old
				// cache.
				File videofiles[] = eOfile.listFiles(vFilter);
				String nameId = "";
				VideoUnix videounix = null;
				String escaped = "";
				int count = videofiles.length;
				for (int i = 0; i < count; i++) {
					File file = videofiles[i];
					if (file.isHidden() || !file.isFile()) {
						continue;
					}
					nameId = "";
					try {
						// URLEncoder writes spaces as '+'; replace them with %20
						nameId = URLEncoder.encode(file.getName(), "UTF-8");
						escaped = "";
						for (int j = 0; j < nameId.length(); j++) {
							if (nameId.charAt(j) == '+') {
								escaped = (new StringBuffer()).append(escaped).append("%20").toString();
							}
							else {
								escaped = (new StringBuffer()).append(escaped).append(nameId.charAt(j)).toString();
							}
						}
						nameId = escaped;
					}
					catch (Exception exception) {
						exception.printStackTrace();
					}
					if (!str.equals("")) {
						nameId = (new StringBuffer()).append(str).append("/").append(nameId).toString();
					}
					// A name with no dot gives -1 here, so substring throws and the outer catch
					// ends the whole scan, keeping the previous cache.
					int dot = file.getName().lastIndexOf('.');
					String title = file.getName().substring(0, dot);
					String extension = file.getName().substring(dot + 1);
					// Reuse the cached video with the same name id, if any
					videounix = null;
					// The loop update sets videounix back to null after each non-matching entry,
					// so it is null after the loop unless a break found a match.
					for (Iterator iterator = videoHsmp.values().iterator(); iterator.hasNext(); videounix = null) {
						videounix = (VideoUnix)iterator.next();
						if (nameId.equals(videounix.get("nameid"))) {
							break;
						}
					}

					if (videounix == null) {
						HashMap videoAttrs = new HashMap();
						// A fresh id from VideoServer is used, and the video is registered
						// globally so findVideoByID can reach it through the registry.
						videoAttrs.put("name", VideoServer.getVideoID());
						videoAttrs.put("nameid", nameId);
						videoAttrs.put("title", title);
						videoAttrs.put("extension", extension);
						videoAttrs.put("path", nameId);
						videoAttrs.put("absolutepath", file.getAbsolutePath());
						videoAttrs.put("isshortcut", String.valueOf(isShortcut()));
						videoAttrs.put("parentcategory", getName());
						videounix = new VideoUnix(videoAttrs);
						VideoServer.addVideo(videounix);
					}
					videoMap.put(videounix.getId(), videounix);
				}
				// Replacing the whole cache drops videos whose files have disappeared from this
				// folder's listings.
				videoHsmp.clear();
				videoHsmp.putAll(videoMap);
			}
		}
		catch (Exception exception) {
			if (log.isErrorEnabled())
				log.error("[getVideoFiles]", exception);
		}
		return videoHsmp;
	}

	private Map getVideoFolders(File eOfile, String str) {
		try {
			// Rescan only when the folder has changed since the last scan
			if (eOfile.exists() && eOfile.lastModified() != lastModified1) {
				lastModified1 = eOfile.lastModified();
				HashMap folderMap = new HashMap();
				File folders[] = eOfile.listFiles(vFilter);
				VideoCategoryUnix videocategory = null;
				String categoryName = "";
				int count = folders.length;
				for (int i = 0; i < count; i++) {
					File folder = folders[i];
					if (folder.isHidden() || !folder.isDirectory()) {
						continue;
					}
					String title = folder.getName();
					String encodedName = title;
					try {
						// URLEncoder writes spaces as '+'; replace them with %20
						encodedName = URLEncoder.encode(title, "UTF-8");
						String escaped = "";
						for (int j = 0; j < encodedName.length(); j++) {
							if (encodedName.charAt(j) == '+') {
								escaped = (new StringBuffer()).append(escaped).append("%20").toString();
							}
							else {
								escaped = (new StringBuffer()).append(escaped).append(encodedName.charAt(j)).toString();
							}
						}
						encodedName = escaped;
					}
					catch (Exception exception) {
						if (log.isErrorEnabled()) {
							log.error("[getVideoFolders]", exception);
						}
					}
					// The separator is always added, e.g. urlroot "video" and folder "Action
					// Films" give "video/Action%20Films", which also becomes the child's urlroot.
					categoryName = (new StringBuffer()).append(str).append("/").append(encodedName).toString();
					videocategory = null;
					if (videoCatHsmp.containsKey(categoryName)) {
						videocategory = (VideoCategoryUnix)videoCatHsmp.get(categoryName);
					}
					else {
						HashMap categoryAttrs = new HashMap();
						categoryAttrs.put("id", "");
						categoryAttrs.put("name", categoryName);
						categoryAttrs.put("title", title);
						categoryAttrs.put("absolutepath", folder.getAbsolutePath());
						categoryAttrs.put("iswatchfolder", "false");
						categoryAttrs.put("isshortcut", String.valueOf(isShortcut()));
						categoryAttrs.put("parentcategory", getName());
						// The new child gets this category as its parent and inherits this
						// category's shortcut flag.
						videocategory = new VideoCategoryUnix(categoryName, vFilter, categoryAttrs, this, server);
					}
					folderMap.put(categoryName, videocategory);
				}
				// Like the file cache, replacing the map drops categories whose folders were
				// removed.
				videoCatHsmp.clear();
				videoCatHsmp.putAll(folderMap);
			}
		}
		catch (Exception exception) {
			if (log.isErrorEnabled()) {
				log.error("[getVideoFolders]", exception);
			}
		}
		return videoCatHsmp;
	}

	private HashMap getWFCategories() {
		HashMap hashmap = new HashMap();
		// Only the root lists watch folders; any other category gets an empty map.
		if (getName().equals("main")) {
			try {
				ArrayList videoPaths = getVideoPath();
				int count = videoPaths.size();
				HashMap pathEntry = null;
				String name = null;
				String path = null;
				String extraTitle = null;
				File file = null;
				String folderName = null;
				if (count > 0) {
					// Refreshed before contexts are read, so the context lookup below sees the
					// current watch-folder set.
					TomcatServer.getInstance().refreshVideoWF();
					for (int i = 0; i < count; i++) {
						pathEntry = (HashMap)videoPaths.get(i);
						name = (String)pathEntry.get("name");
						path = (String)pathEntry.get("path");
						if (pathEntry.containsKey("extrawftitle")) {
							extraTitle = (String)pathEntry.get("extrawftitle");
						}
						else {
							extraTitle = null;
						}
						file = new File(path);
						folderName = file.getName();
						// A root path such as "/" has no parent and an empty name, so its absolute
						// path is used as the folder name.
						if (file.getParentFile() == null) {
							folderName = file.getAbsolutePath();
						}
						try {
							String encodedName = URLEncoder.encode(folderName, "UTF-8");
							String escaped = "";
							for (int k = 0; k < encodedName.length(); k++) {
								if (encodedName.charAt(k) == '+') {
									escaped = (new StringBuffer()).append(escaped).append("%20").toString();
								}
								else {
									escaped = (new StringBuffer()).append(escaped).append(encodedName.charAt(k)).toString();
								}
							}

							encodedName = escaped;
						}
						catch (Exception exception) {
							if (log.isErrorEnabled()) {
								log.error("[getWFCategories()]", exception);
							}
						}
						// Context path registered for this watch folder, empty if none
						String context = "";
						HashMap videoContext = TomcatServer.getInstance().getVideoContext();
						String contextKey = null;
						for (Iterator iterator = videoContext.keySet().iterator(); iterator.hasNext();) {
							contextKey = (String)iterator.next();
							if (name.equals(contextKey)) {
								context = (String)videoContext.get(contextKey);

								break;
							}
						}

						if (!context.equals("") && file.isDirectory()) {
							String displayName = "";
							// The extra title wins; otherwise a root uses the platform's display
							// name (falling back to its path) and any other folder uses its name.
							if (extraTitle == null) {
								if (file.getParentFile() == null) {
									FileSystemView filesystemview = FileSystemView.getFileSystemView();
									try {
										displayName = filesystemview.getSystemDisplayName(file);
									}
									catch (Exception exception) {
										displayName = file.getAbsolutePath();
									}
								}
								else {
									displayName = file.getName();
								}

							}
							else {
								displayName = extraTitle;
							}
							String absolutePath = file.getAbsolutePath();
							HashMap categoryAttrs = new HashMap();
							// The leading character of the context is dropped, e.g. "/wf1" becomes
							// the name "wf1"; the non-empty check above keeps substring(1) in
							// range.
							categoryAttrs.put("name", context.substring(1));
							categoryAttrs.put("title", displayName);

							categoryAttrs.put("absolutepath", absolutePath);
							categoryAttrs.put("iswatchfolder", "true");
							categoryAttrs.put("isshortcut", "false");

							categoryAttrs.put("parentcategory", "main");

							VideoCategoryUnix videocategory = null;
							// A cached instance keeps the attributes it was created with, even if
							// the context or title changes later.
							if (videoWFCatHsmp.containsKey(absolutePath)) {
								videocategory = (VideoCategoryUnix)videoWFCatHsmp.get(absolutePath);
							}
							else {
								videocategory = new VideoCategoryUnix(context.substring(1), vFilter, categoryAttrs, null, server);
								videoWFCatHsmp.put(absolutePath, videocategory);
							}
							hashmap.put(context.substring(1), videocategory);
						}
					}

				}
			}
			catch (Exception exception) {
				if (log.isErrorEnabled()) {
					log.error("[getWFCategories()]", exception);
				}
			}
		}
		return hashmap;
	}

	private HashMap getUPnPAVMediaServers() {
		HashMap hashmap = new HashMap();
		// A new category is built for each media server on every call, keyed by the server's ID.
		List servers = UPnPAVServer.getInstance().getMediaServers();
		for (int i = 0; i < servers.size(); i++) {
			MediaServer mediaServer = (MediaServer) servers.get(i);
			hashmap.put(mediaServer.getID(), new VideoCategoryUPnPAV(mediaServer, server));
		}
		return hashmap;
	}

	private String encodeString(String str) {
		String encoded = str;
		try {
			// Re-decode the ISO-8859-1 bytes with the configured encoding
			encoded = new String(str.getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		}
		catch (Exception exception) {
			if (log.isErrorEnabled()) {
				log.error("[encodeString(String string)]", exception);
			}
		}
		return encoded;
	}

	/**
	 * Accepts only "index.html" when built without a name; otherwise it accepts only the exact
	 * given file name.
	 */
	class CustomPageFilter implements FilenameFilter {

		String _file = null;

		public CustomPageFilter() {
		}

		public CustomPageFilter(String p_strFile) {
			_file = p_strFile;
		}

		public boolean accept(File p_oDir, String p_strName) {
			if (_file == null) {
				if (p_strName.equals("index.html")) {
					return true;
				}
			}
			else if (p_strName.equals(_file)) {
				return true;
			}
			return false;
		}
	}

}
