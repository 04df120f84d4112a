/*
 * Presents one local directory as a video category, turning its files into VideoWin entries and
 * its subfolders into child VideoCategoryWin nodes, with Windows .lnk shortcuts resolved through
 * JShellLink to files or folders. Each scan result is cached in instance maps and rebuilt only
 * when the directory's last-modified time changes; files and folders keep separate timestamps.
 * Existing entries are matched by their URL-style ID so they keep their objects across rescans,
 * while new videos take an ID from VideoServer and are registered there. The root category, named
 * "main", also puts configured watch-folder categories and UPnP AV media-server categories ahead
 * of its own subfolders. Lookups by ID try the VideoServer registry first and then walk the tree,
 * returning placeholder objects instead of null on a miss.
 */
package cyranex.video.win;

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

import net.jimmc.jshortcut.JShellLink;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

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

public class VideoCategoryWin extends VideoCategory {

	private static Log log = LogFactory.getLog(VideoCategoryWin.class);
	/**
	 * Passed to listFiles in both the file scan and the folder scan, so only entries it accepts
	 * can appear as videos, subfolders or shortcuts; it stays null in the no-argument constructor.
	 */
	private VideoFilter vFilter;
	/**
	 * String-valued attributes under the keys name, title, absolutepath, iswatchfolder, isshortcut
	 * and parentcategory; the flag getters compare against "true", so these keys need non-null
	 * values.
	 */
	private Map attrs;
	private VideoServer server;
	private File absoluteFile;
	/**
	 * Null for the root category and for watch-folder categories, which is what isRootWatchFolder
	 * tests.
	 */
	private VideoCategoryWin parentCat;
	/**
	 * One link object is reused for every shortcut this category resolves; setFolder, setName and
	 * load must run in that order before getPath gives the target.
	 */
	private JShellLink link = new JShellLink();
	private VideoComparator vComparator = new VideoComparator();
	/**
	 * Prefix for the IDs of this category's entries; a subfolder category is given its own name as
	 * urlroot, so IDs nest, e.g. "video/Movies/Action%20Films".
	 */
	private String urlroot = "video";
	/**
	 * Directory timestamp at the last file scan; the starting zero makes the first getVideoFiles
	 * call scan.
	 */
	private long lastModified = 0; // date the directory was modified
	/**
	 * Separate timestamp for the folder scan, so a file scan does not mark subfolders as already
	 * read.
	 */
	private long lastModified1 = 0; // date the directory was modified
	/**
	 * Videos from the last file scan keyed by video ID; kept between scans so unchanged files
	 * reuse their VideoWin and keep their ID.
	 */
	private HashMap videoHsmp = new HashMap();
	/**
	 * Child categories from the last folder scan, keyed by category name.
	 */
	private HashMap videoCatHsmp = new HashMap();
	/**
	 * Watch-folder categories keyed by absolute path; entries are only added here, so each folder
	 * keeps one instance and its caches across calls.
	 */
	private HashMap videoWFCatHsmp = new HashMap();

  /**
   * Placeholder category with empty name and title, returned by findVideoCategoryByID when nothing
   * matches; absoluteFile and vFilter stay null.
   */
  public VideoCategoryWin () {
    attrs = new HashMap();
    attrs.put("name", "");
    attrs.put("title", "");
    attrs.put("absolutepath", "");
    attrs.put("iswatchfolder", "false");
    attrs.put("isshortcut", "false");
    attrs.put("parentcategory", "");
  }

  /**
   * Root category: the name "main" is what enables watch folders and media servers in the category
   * listings.
   */
  public VideoCategoryWin (VideoFilter vFilter, File dir, VideoServer server) {
    this.vFilter = vFilter;
    this.absoluteFile = dir;
    this.urlroot = "video";
    this.server = server;
    String title = dir.getName();
    this.attrs = new HashMap();
    this.attrs.put("name", "main");
    this.attrs.put("title", title);
    this.attrs.put("absolutepath", dir.getAbsolutePath());
    this.attrs.put("iswatchfolder", "false");
    this.attrs.put("isshortcut", "false");
    this.attrs.put("parentcategory", "");
  }

	/**
	 * Subcategory constructor; attrs must carry absolutepath. Assignments stop at the first
	 * exception, which is swallowed.
	 */
	public VideoCategoryWin (String urlroot, VideoFilter vFilter, Map attrs, VideoCategoryWin parentCat, VideoServer server) {
		try {
			this.urlroot = urlroot;
			this.vFilter = vFilter;
			this.attrs = attrs;
			this.parentCat = parentCat;
			this.absoluteFile = new File((String) attrs.get("absolutepath"));
			this.server = server;
		} catch (Exception ex) { }
	}

	public boolean isShortcut () {
    boolean isShortcut = false;
    if (((String) attrs.get("isshortcut")).equals("true"))
      isShortcut = true;
    return isShortcut;
	}

	public boolean isWatchFolder () {
    boolean isWatchFolder = false;
    if (((String) attrs.get("iswatchfolder")).equals("true"))
      isWatchFolder = true;
    return isWatchFolder;
	}

  /**
   * True only for the watch-folder categories that getWFCategories creates with a null parent;
   * their subfolders get a parent and return false.
   */
  public boolean isRootWatchFolder () {
		boolean isRootWatchFolder = false;
    if (parentCat == null && isWatchFolder())
      isRootWatchFolder = true;
		return isRootWatchFolder;
	}  
  
  /**
   * Fixed answers for a plain local folder.
   */
  public boolean isUPnPAVFolder () {
    return false;
  }

	public boolean isNetworkFolder () {
		return false;
	}

  public boolean isWMC () {
    return false;
  }

	/**
	 * Counts whatever getVideoCategories returns, so for "main" it includes watch-folder and
	 * media-server categories.
	 */
	public int getCategoryCount () {
		return getVideoCategories().size();
	}

	public String getName () {
		return (String) attrs.get("name");
	}

	public String getTitle () {
		return (String) attrs.get("title");
	}

  /**
   * A folder is a custom app when it holds a file named exactly "index.html"; a missing folder, or
   * any exception while listing, gives false.
   */
  public boolean isCustomApp () {
    try {
      if (!absoluteFile.exists() || absoluteFile.listFiles(new CustomPageFilter()).length < 1)
        return false;

      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  public String getPath () {
    return urlroot;
  }

	/**
	 * findVideoByID already returns a placeholder on a miss; the catch builds the same empty
	 * placeholder if the lookup throws.
	 */
	public Video getVideo (String id) {
		try {
      return findVideoByID(id);
    } catch (Exception ex) {
      HashMap vMap = new HashMap();
      vMap.put("name", "");
      vMap.put("title", "");
      vMap.put("extension", "");
      vMap.put("path", "");
      vMap.put("absolutepath", "");
      vMap.put("isshortcut", "");
      vMap.put("parentcategory", "");
			return (new VideoWin(vMap));
    }
	}

	/**
	 * Direct files only, sorted by VideoComparator; setIndex stores each position on the cached
	 * VideoWin, so the index reflects the most recent listing of that video.
	 */
	public List getVideos () {
		List videos = new ArrayList();
		try {
      Map vMap = getVideoFiles(absoluteFile, urlroot);

      Iterator iter = vMap.values().iterator();
      while (iter.hasNext()) {
        videos.add((VideoWin) iter.next());
      }
			Collections.sort(videos, vComparator);

      int length = videos.size();
      for (int i=0; i<length; i++) {
        ((VideoWin) videos.get(i)).setIndex(i);
      }
		} catch (Exception ex) { }
    return videos;
	}

	/**
	 * Own videos sorted first, then each subfolder's videos in category order, recursively; the
	 * final loop numbers the whole list, e.g. 3 local and 2 nested videos get 0 to 4. Watch
	 * folders and media servers are not walked here because only getVideoFolders is used.
	 */
	public List getVideos (boolean needFolder) {
		List videos = new ArrayList();
		try {
      Map vMap = getVideoFiles(absoluteFile, urlroot);

      Iterator iter = vMap.values().iterator();
      while (iter.hasNext()) {
        videos.add((VideoWin) iter.next());
      }
			Collections.sort(videos, vComparator);

      if (needFolder == true) { // retrieve videos in sub-folders
        List videolists = new ArrayList();
        List vcategories = new ArrayList();

        Map vCatMap = getVideoFolders(absoluteFile, urlroot);
        iter = vCatMap.values().iterator();
        while (iter.hasNext()) {
          vcategories.add(iter.next());
        }
        Collections.sort(vcategories, new VideoCategoryComparator());

        int size = vcategories.size();
        for (int i=0; i<size; i++) {
          VideoCategory vcat = (VideoCategory) vcategories.get(i);
          videolists.addAll(vcat.getVideos(needFolder));
        }
        videos.addAll(videolists);
      } // retrieve videos in sub-folders

      int length = videos.size();
      for (int i=0; i<length; i++) {
        ((VideoWin) videos.get(i)).setIndex(i);
      }
		} catch (Exception ex) { }
    return videos;
	}

	/**
	 * getVideos already sorts with the same comparator, so the order matches it.
	 */
	public List getSortedVideos () {
		List videos = getVideos();
		try {
			Collections.sort(videos, vComparator);
      int length = videos.size();
      for (int i=0; i<length; i++) {
        ((VideoWin) videos.get(i)).setIndex(i);
      }
		} catch (Exception ex) { }
    return videos;
	}

  /**
   * Shuffles only this folder's own videos and numbers them by their new position.
   */
  public List getRandomVideos () {
		List videos = getVideos();
    Collections.shuffle(videos);
    int length = videos.size();
    for (int i=0; i<length; i++) {
      ((VideoWin) videos.get(i)).setIndex(i);
    }
		return videos;
	}

  /**
   * Collects own and nested videos unsorted, shuffles the combined list, then numbers it.
   */
  public List getRandomVideos (boolean needFolder) {
		List videos = new ArrayList();
		try {
      Map vMap = getVideoFiles(absoluteFile, urlroot);
      Iterator iter = vMap.values().iterator();
      while (iter.hasNext()) {
        videos.add((VideoWin) iter.next());
      }

      if (needFolder == true) { // retrieve videos in sub-folders
        Map vCatMap = getVideoFolders(absoluteFile, urlroot);
        iter = vCatMap.values().iterator();
        while (iter.hasNext()) {
          VideoCategory vcat = (VideoCategory) iter.next();
          // Nested lists arrive numbered by the child's call; the loop after the shuffle
          // overwrites those indices.
          videos.addAll(vcat.getVideos(needFolder));
        }
      } // retrieve videos in sub-folders

      Collections.shuffle(videos);
      int length = videos.size();
      for (int i=0; i<length; i++) {
        ((VideoWin) videos.get(i)).setIndex(i);
      }
		} catch (Exception ex) { }
    return videos;
	}

	/**
	 * Looks up a direct subfolder by its full name key, e.g. "video/Movies"; returns null when
	 * absent.
	 */
	public VideoCategory getVideoCategory (String name) {
    Map vCatMap = getVideoFolders(absoluteFile, urlroot);
		return (VideoCategory) vCatMap.get(name);
	}

	/**
	 * Final order is media servers, watch folders, custom-app folders, then other folders, each
	 * group sorted by VideoCategoryComparator; each addAll at index 0 prepends, so the group added
	 * last comes first.
	 */
	public List getVideoCategories () {
		List categories = new ArrayList();
		try {
      VideoCategoryComparator vCategoryComparator = new VideoCategoryComparator();
      Map vCatMap = getVideoFolders(absoluteFile, urlroot);
      List vCustomAppCategories = new ArrayList();

      Iterator iter = vCatMap.values().iterator();
      while (iter.hasNext()) {
        VideoCategory vCat = (VideoCategory) iter.next();
        if (vCat.isCustomApp() == true)
          vCustomAppCategories.add(vCat);
        else
          categories.add(vCat);
      }
      
			Collections.sort(categories, vCategoryComparator);
      Collections.sort(vCustomAppCategories, vCategoryComparator);
      categories.addAll(0, vCustomAppCategories);

      if (getName().equals("main")) { // get extra watch folder categories only if in root category
        HashMap extraWFCatHsmp = getWFCategories();
        List vExtraWFCategories = new ArrayList();
        iter = extraWFCatHsmp.values().iterator();
        while (iter.hasNext()) {
          vExtraWFCategories.add(iter.next());
        }
        Collections.sort(vExtraWFCategories, vCategoryComparator);
        categories.addAll(0, vExtraWFCategories); // put all additional video categories on first position

        HashMap vUPnPAVMediaServersHsmp = getUPnPAVMediaServers();
        List vUPnPAVMediaServers = new ArrayList();
        iter = vUPnPAVMediaServersHsmp.values().iterator();
        while (iter.hasNext()) {
          vUPnPAVMediaServers.add(iter.next());
        }
        Collections.sort(vUPnPAVMediaServers, vCategoryComparator);
        categories.addAll(0, vUPnPAVMediaServers); // put all upnp media servers at first position
      } // get extra watch folder categories
		} catch (Exception ex) { }
    return categories;
	}

	/**
	 * Builds the same list and order as getVideoCategories.
	 */
	public List getSortedVideoCategories () {
		List videocats = new ArrayList();
		try {
			VideoCategoryComparator vCategoryComparator = new VideoCategoryComparator();
      Map vCatMap = getVideoFolders(absoluteFile, urlroot);
      List vCustomAppCategories = new ArrayList();

      Iterator iter = vCatMap.values().iterator();
      while (iter.hasNext()) {
        VideoCategory vCat = (VideoCategory) iter.next();
        if (vCat.isCustomApp() == true)
          vCustomAppCategories.add(vCat);
        else
          videocats.add(vCat);
      }
      
			Collections.sort(videocats, vCategoryComparator);
      Collections.sort(vCustomAppCategories, vCategoryComparator);
      videocats.addAll(0, vCustomAppCategories);

      if (getName().equals("main")) { // get extra watch folder categories only if in root category
        HashMap extraWFCatHsmp = getWFCategories();
        List vExtraWFCategories = new ArrayList();
        iter = extraWFCatHsmp.values().iterator();
        while (iter.hasNext()) {
          vExtraWFCategories.add(iter.next());
        }
        Collections.sort(vExtraWFCategories, vCategoryComparator);
        videocats.addAll(0, vExtraWFCategories); // put all video categories on first position

        HashMap vUPnPAVMediaServersHsmp = getUPnPAVMediaServers();
        List vUPnPAVMediaServers = new ArrayList();
        iter = vUPnPAVMediaServersHsmp.values().iterator();
        while (iter.hasNext()) {
          vUPnPAVMediaServers.add(iter.next());
        }
        Collections.sort(vUPnPAVMediaServers, vCategoryComparator);
        videocats.addAll(0, vUPnPAVMediaServers); // put all upnp media servers at first position
      } // get extra watch folder categories
		} catch (Exception ex) { }
    return videocats;
	}

	/**
	 * Depth-first preorder: each child is followed by all of its descendants before the next
	 * child.
	 */
	public List getAllVideoCategories () {
  	List cats = new ArrayList();
		try {
      List subcats = getVideoCategories();
      Iterator iter = subcats.iterator();
			while (iter.hasNext()) {
        VideoCategory cat = (VideoCategory) iter.next();
        cats.add(cat);
        cats.addAll(cat.getAllVideoCategories());
			}
		} catch (Exception ex) { }
    return cats;
	}

	public VideoCategory getVideoCategoryParent () {
		return parentCat;
	}

	/**
	 * Case-insensitive substring match on titles; duplicate IDs are dropped only among this
	 * folder's own matches. Subfolders are searched recursively but watch-folder categories are
	 * skipped, and the combined result is sorted and numbered. A null name yields an empty list.
	 */
	public List findVideos (String name) {
		List videoList = new ArrayList();
		Set vids = new HashSet();
  	if (name != null) {
      name = name.toLowerCase();
			List videos = getVideos();
			Iterator iter = videos.iterator();
			while (iter.hasNext()) {
				Video video = (Video) iter.next();
        String vidName = video.getTitle();
        if (vidName == null)
          vidName = "";
				if (vidName.toLowerCase().indexOf(name) >= 0) { // media found
          String id = video.getId();
					if (!vids.contains(id)) { // media not added
						vids.add(id);
            videoList.add(video);
					}
				} // media found
			}

      // Clears only the fresh list built by getVideos, not the cached map.
      videos.clear();
      
			List categories = getVideoCategories();
			iter = categories.iterator();
			while (iter.hasNext()) {
				VideoCategory categ = (VideoCategory) iter.next();
        if (categ.isWatchFolder()) // for category not from media path
          continue;

				List vids2 = categ.findVideos(name);
        videoList.addAll(vids2);
			}

      Collections.sort(videoList, vComparator);
		}

    // Runs also for the empty list from a null name.
    int length = videoList.size();
    for (int i=0; i<length; i++) {
      ((VideoWin) videoList.get(i)).setIndex(i);
    }

		return videoList;
	}

  /**
   * Checks the global VideoServer registry first, then this folder's files (a scan also registers
   * new files), then each child category in listing order; for "main" that includes media servers
   * and watch folders. Never returns null: a miss gives an empty placeholder VideoWin.
   */
  public Video findVideoByID (String id) {
    Video video = null;
    if (id != null) {
      video = VideoServer.getVideoById(id);
      if (video != null)
        return video;

  		List videos = getVideos();
  		Iterator iter = videos.iterator();
  		while (iter.hasNext()) {
        Video vid = (Video) iter.next();
        String vidId = vid.getId();
        if (vidId == null)
          vidId = "";
        if (vidId.equals(id)) { // media video found
  				video = vid;
  				break;
  			} // media video found
  		}

      videos.clear();

      if (video != null)
        return video;

  		List categories = getVideoCategories();
  		iter = categories.iterator();
  		while (iter.hasNext()) {
  			VideoCategory categ = (VideoCategory) iter.next();
  			Video vid = categ.findVideoByID(id);
        if (vid != null) {
          // A VideoCategoryWin child returns a placeholder rather than null when it misses, so the
          // ID comparison, not the null check, decides a match.
          if (vid.getId().equals(id)) {
            video = vid;
            break;
          }
        }
  		}
    }

		if (video == null) {
      HashMap vMap = new HashMap();
      vMap.put("name", "");
      vMap.put("title", "");
      vMap.put("extension", "");
      vMap.put("path", "");
      vMap.put("absolutepath", "");
      vMap.put("isshortcut", "");
      vMap.put("parentcategory", "");
			video = new VideoWin(vMap);
		}
    return video;
  }

  /**
   * Category IDs nest by prefix, e.g. "video/Movies/Action" starts with "video/Movies". An exact
   * match among direct children wins; otherwise the search descends into each child whose name is
   * a prefix of the ID. A miss gives the empty placeholder category.
   */
  public VideoCategory findVideoCategoryByID (String id) {
    VideoCategory videoCat = null;
		if (id != null) {
      List videoCategories = getVideoCategories();
      Iterator iter = videoCategories.iterator();

      while (iter.hasNext()) {
        VideoCategory cat = (VideoCategory) iter.next();
        String catID = cat.getName();
        if (catID == null)
          catID = "";
        if (catID.equals(id)) {
          videoCat = cat;
          break;
        }
      }

      if (videoCat == null) {
        iter = videoCategories.iterator();
        while (iter.hasNext()) {
          VideoCategory cat = (VideoCategory) iter.next();
          if (id.startsWith(cat.getName())) {
            VideoCategory vcat = cat.findVideoCategoryByID(id);
            // Children return the placeholder named "" on a miss, so the name comparison filters
            // it out.
            if (vcat != null) {
              String name = vcat.getName();
              if (name.equals(id)) {
                videoCat = cat.findVideoCategoryByID(id);
                break;
              }
            }
          }
        }
      }
    }

    if (videoCat == null) {
      videoCat = new VideoCategoryWin();
    }
		return videoCat;
  }

  /**
   * Reads the configured watch-folder map: keys starting with "<extra-wf>" are always taken and
   * get an extra title, others only when watch folders are enabled. Each value is re-encoded by
   * encodeString, then URL-decoded as UTF-16. Any exception ends collection and keeps the entries
   * gathered so far; the result is sorted by folder name.
   */
  private ArrayList getVideoPath () {
    
		ArrayList paths = new ArrayList();
		try {
      HashMap videoWFPath = ConfigLoader.getConfig().getVideoWFPath();
      if (videoWFPath != null) {
        if (videoWFPath.size() > 0) {
          Set keys = videoWFPath.keySet();
          Iterator iter = keys.iterator();

					while (iter != null && iter.hasNext()) {
            String key = (String) iter.next();
            String pathVal = (String) videoWFPath.get(key);
						HashMap wfMap = new HashMap();
            if (key.startsWith("<extra-wf>")) { // extra-wf categories
							String path = URLDecoder.decode(encodeString(pathVal), "UTF-16");
              wfMap.put("name", key);
              wfMap.put("path", path);

              // indexOf greater than zero, so the marker counts only when it does not start the
              // path.
              if (path.toUpperCase().indexOf("MAGICTV") > 0) {
                wfMap.put("extrawftitle", "Video@mAgicTV");
              } else {
								wfMap.put("extrawftitle", "Video@MediaSink");
              }

							paths.add(wfMap);
						} else {
							if (getWFEnabled()) {
								String path = URLDecoder.decode(encodeString(pathVal), "UTF-16");
  							wfMap.put("name", key);
  							wfMap.put("path", path);
  							paths.add(wfMap);
              }
            }
					} // while
				}
			}
		} catch (Exception ex) { }

		if (!paths.isEmpty()) {
			// Compares the last path component; a drive root such as "C:\" has an empty name and
			// sorts ahead of named folders.
			Collections.sort(paths, new Comparator() {

				public int compare(Object obj1, Object obj2) {
					String path1 = (String) ((HashMap) obj1).get("path");
					String path2 = (String) ((HashMap) obj2).get("path");

					File file1 = new File(path1);
					String n1 = file1.getName();
					if (n1 == null) n1 = "";

					File file2 = new File(path2);
					String n2 = file2.getName();
					if (n2 == null) n2 = "";

					return n1.compareTo(n2);
				} // compare(Object, Object)
			}); // Comparator
		}
    
		return paths;
  }

  /**
   * Any failure to read the configuration counts as disabled.
   */
  private boolean getWFEnabled () {
		try {
  		return ConfigLoader.getConfig().getVideoWFEnabled();
		} catch (Exception ex) { }
    return false;
	}

	/**
	 * Returns the cache unchanged when the directory is missing or its timestamp equals the last
	 * scan. Otherwise rebuilds a map from the accepted, non-hidden entries, reusing a cached
	 * VideoWin whose nameid matches and creating and registering the rest. The cache is then
	 * replaced wholesale, so files that disappeared drop out of it.
	 */
	private Map getVideoFiles (File rootDir, String urlroot) {
		try {
      if (!rootDir.exists())
        return videoHsmp;

      long lModified = rootDir.lastModified();
      if (lModified == lastModified) {
        return videoHsmp;
      }
      lastModified = lModified;

      HashMap vMap = new HashMap();
			File[] files = rootDir.listFiles(vFilter);
      for (int i=0; i<files.length; i++) {
        File file = files[i];
  			if (file.isHidden())
  				continue;

        // Case-insensitive suffix test on "lnk" without the dot.
        if (file.getAbsolutePath().toLowerCase().endsWith("lnk")) { // file is a shortcut
          try {
            String filename = file.getName();
            // JShellLink is given the shortcut's folder and its name without ".lnk".
            int start = filename.toLowerCase().lastIndexOf(".lnk");
            String linkName = filename.substring(0, start);

            link.setFolder(file.getParent());
            link.setName(linkName);
            link.load();
            
            File linkFile = new File(link.getPath());
            // Only targets that are regular, non-hidden files become videos here; shortcuts to
            // folders are picked up by getVideoFolders.
            if (linkFile != null && linkFile.isFile() && !linkFile.isHidden()) {

              String fileID = file.getName();
              String encPathnamelink = "";
              try {
                // URLEncoder turns spaces into '+', and the loop rewrites each '+' as "%20" for
                // use in a URL path, e.g. "My Clip.avi" becomes "My%20Clip.avi".
                String pathname = URLEncoder.encode(linkFile.getName(), "UTF-8");
                String temp = "";
                for (int j=0; j<pathname.length(); j++) {
                  if (pathname.charAt(j) == '+') {
                    temp += "%20";
                  } else {
                    temp += pathname.charAt(j);
                  }
                }
                encPathnamelink = temp;
                // The ID is the encoded shortcut name with '+' kept, so "My Clip.avi.lnk" gives
                // nameid "video/My+Clip.avi.lnk" while path is "video/My%20Clip.avi".
                temp = URLEncoder.encode(fileID, "UTF-8");
                fileID = temp;
              } catch (Exception ex) {
                ex.printStackTrace();
              }
              encPathnamelink = urlroot + "/" + encPathnamelink;
              fileID = urlroot + "/" + fileID;

              VideoWin vid = null;
              // Linear search of the cache by nameid; vid ends null when nothing matches.
              Iterator iter = videoHsmp.values().iterator();
              while (iter.hasNext()) {
                vid = (VideoWin) iter.next();
                if (fileID.equals((String) vid.get("nameid"))) {
                  break; // found
                } else {
                  vid = null;
                }
              }

              if (vid == null) { // get new VideoWin
                String fileTitle = linkFile.getName();
                // Extension comes from the target; title from the shortcut name, e.g.
                // "Trip.mp4.lnk" gives "Trip.mp4" and then "Trip" after the check below.
                int fileEnd = fileTitle.lastIndexOf('.');
  							int vidEnd = file.getName().lastIndexOf('.');
                String vidTitle = file.getName().substring(0, vidEnd);
                String fileExtension = fileTitle.substring(fileEnd+1);
                // drop the target's extension when the shortcut name repeats it
                int fileTitleEnd = vidTitle.lastIndexOf('.');
                if (fileTitleEnd > 0 && fileExtension.equals(vidTitle.substring(fileTitleEnd+1)))
                  vidTitle = vidTitle.substring(0, fileTitleEnd);

								HashMap vMap2 = new HashMap();
  							vMap2.put("name", VideoServer.getVideoID());
                vMap2.put("nameid", fileID);
                vMap2.put("title", vidTitle);
          			vMap2.put("extension", fileExtension);
                vMap2.put("path", encPathnamelink);
                vMap2.put("absolutepath", linkFile.getAbsolutePath());
                vMap2.put("isshortcut", "true");
                vMap2.put("parentcategory", getName());
                vid = new VideoWin(vMap2);
                VideoServer.addVideo(vid); // add to video server
              } // get new VideoWin

			        // Only entries that reach here survive the rescan; a failing shortcut is
			        // logged and skipped without stopping the loop.
			        vMap.put((String) vid.getId(), vid);
            }
          } catch (Exception ex) {
    				if (log.isErrorEnabled()) {
    					log.error("[getVideoFiles]", ex);
    				}
          }
        } else if (file.isFile()) { // is file
          // Plain file: ID is the encoded name with spaces as "%20".
          String fileID = "";
          try {
            String temp = URLEncoder.encode(file.getName(), "UTF-8");
            String encPathname = "";
            for (int j=0; j<temp.length(); j++) {
              if (temp.charAt(j) == '+') {
                encPathname += "%20";
              } else {
                encPathname += temp.charAt(j);
              }
            }
            fileID = encPathname;
          } catch (Exception ex) {
            ex.printStackTrace();
          }

          // With an empty urlroot the ID is the bare encoded name; the shortcut branch always adds
          // the prefix.
          if (!urlroot.equals(""))
            fileID = urlroot + "/" + fileID;

          VideoWin vid = null;
          Iterator iter = videoHsmp.values().iterator();
          while (iter.hasNext()) {
            vid = (VideoWin) iter.next();
            if (fileID.equals((String) vid.get("nameid"))) {
              break; // found
            } else {
              vid = null;
            }
          }

          if (vid == null) { // get new VideoWin
  					// Splits at the last dot, e.g. "Holiday.part1.mkv" gives title "Holiday.part1"
  					// and extension "mkv".
  					int fileEnd = file.getName().lastIndexOf('.');
  					String fileTitle = file.getName().substring(0, fileEnd);
  					String fileExtension = file.getName().substring(fileEnd+1);

  					HashMap vMap2 = new HashMap();
  					vMap2.put("name", VideoServer.getVideoID());
            vMap2.put("nameid", fileID);
  					vMap2.put("title", fileTitle);
  					vMap2.put("extension", fileExtension);
  					vMap2.put("path", fileID);
  					vMap2.put("absolutepath", file.getAbsolutePath());
  					// Videos inside a folder reached through a shortcut are flagged as shortcuts
  					// too.
  					vMap2.put("isshortcut", String.valueOf(isShortcut()));
  					vMap2.put("parentcategory", getName());
  					vid = new VideoWin(vMap2);
  					VideoServer.addVideo(vid); // add to video server
          } // get new VideoWin

          vMap.put((String) vid.getId(), vid);
        } // is file
      } // files

      videoHsmp.clear();
      videoHsmp.putAll(vMap);
		} catch (Exception ex) {
  		if (log.isErrorEnabled()) {
  			log.error("[getVideoFiles]", ex);
  		}
    }

    return videoHsmp;
	}

	/**
	 * Same cache pattern as getVideoFiles, driven by lastModified1. Directories and shortcuts to
	 * directories become child categories whose urlroot is their own ID and whose parent is this
	 * category; cached children are reused by ID, so their own caches survive rescans.
	 */
	private Map getVideoFolders (File rootDir, String urlroot) {
		try {
      if (!rootDir.exists())
        return videoCatHsmp;

      long lModified = rootDir.lastModified();
      if (lModified == lastModified1) {
        return videoCatHsmp;
      }
      lastModified1 = lModified;

      HashMap vMap = new HashMap();
			File[] files = rootDir.listFiles(vFilter);
      for (int i=0; i<files.length; i++) {
        File file = files[i];

  			if (file.isHidden())
  				continue;

        if (file.isDirectory()) {

          String catID = file.getName();
          try {
            String temp = URLEncoder.encode(catID, "UTF-8");
            String encPathname = "";
            for (int j=0; j<temp.length(); j++) {
              if (temp.charAt(j) == '+') {
                encPathname += "%20";
              } else {
                encPathname += temp.charAt(j);
              }
            }
            catID = encPathname;
          } catch (Exception ex) {
            if (log.isErrorEnabled()) {
              log.error("[getVideoFolders]", ex);
            }
          }
          // E.g. folder "Action Films" under "video" becomes "video/Action%20Films".
          catID = urlroot + "/" + catID;

          VideoCategoryWin cat = null;
          if (videoCatHsmp.containsKey(catID)) {
            cat = (VideoCategoryWin) videoCatHsmp.get(catID);
          } else { // get new VideoCatWin
            HashMap vMap1 = new HashMap();
            vMap1.put("id", "");
            vMap1.put("name", catID);
            vMap1.put("title", file.getName());
            vMap1.put("absolutepath", file.getAbsolutePath());
            vMap1.put("iswatchfolder", "false");
            vMap1.put("isshortcut", String.valueOf(isShortcut()));
            vMap1.put("parentcategory", getName());
              cat = new VideoCategoryWin(catID, vFilter, vMap1, this, server);
          } // get new VideoWin
          vMap.put((String) cat.getName(), cat);

        } else { // not a directory, check if file is a folder shortcut
          // A .lnk file that is not a folder shortcut is left to getVideoFiles.
          if (file.getAbsolutePath().toLowerCase().endsWith("lnk")) {
            try {
              String filename = file.getName();
              int start = filename.toLowerCase().lastIndexOf(".lnk");
              String linkName = filename.substring(0, start);

              link.setFolder(file.getParent());
              link.setName(linkName);
              link.load();

              File linkFile = new File(link.getPath());
              if (linkFile != null && linkFile.isDirectory() && !linkFile.isHidden()) {

                // The ID uses the shortcut file name including ".lnk", while the title uses the
                // name without it.
                String catID = file.getName();
                try {
                  String temp = URLEncoder.encode(catID, "UTF-8");
                  String encPathname = "";
                  for (int j=0; j<temp.length(); j++) {
                    if (temp.charAt(j) == '+') {
                      encPathname += "%20";
                    } else {
                      encPathname += temp.charAt(j);
                    }
                  }
                  catID = encPathname;
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
                catID = urlroot + "/" + catID;

                VideoCategoryWin cat = null;
                if (videoCatHsmp.containsKey(catID)) {
                  cat = (VideoCategoryWin) videoCatHsmp.get(catID);
                } else { // get new VideoCatWin
                  HashMap vMap1 = new HashMap();
                  vMap1.put("name", catID);
                  vMap1.put("title", linkName);
                  vMap1.put("absolutepath", linkFile.getAbsolutePath());
                  vMap1.put("iswatchfolder", "false");
                  vMap1.put("isshortcut", "true");
                  vMap1.put("parentcategory", getName());
									cat = new VideoCategoryWin(catID, vFilter, vMap1, this, server);
                } // get new VideoWin
                vMap.put((String) cat.getName(), cat);
              }
            } catch (Exception ex) {
  						if (log.isErrorEnabled()) {
  							log.error("[getVideoFolders]", ex);
  						}
            }
          } // check if file is a folder shortcut
          
        } // not a directory, check if file is a folder shortcut
      } // files

      videoCatHsmp.clear();
      videoCatHsmp.putAll(vMap);
		} catch (Exception ex) {
  		if (log.isErrorEnabled()) {
  			log.error("[getVideoFolders]", ex);
  		}
    }

    return videoCatHsmp;
	}

  /**
   * Only "main" gets watch-folder categories. For each configured path the config key is looked up
   * in the TomcatServer video context map; paths with no context entry or that are not directories
   * are skipped. Categories are cached by absolute path, and a failure aborts the rest of the
   * loop.
   */
  private HashMap getWFCategories () {
		HashMap wfCategories = new HashMap();
		if (getName().equals("main")) { // extra watch folder categories only for root level category
			try {
				ArrayList paths = getVideoPath();
        int pathSize = paths.size();

				if (pathSize > 0) { // extra watch folders found
          // refreshVideoWF is called before getVideoContext is read in the loop.
          TomcatServer.getInstance().refreshVideoWF();

					for (int i=0; i<pathSize; i++) {
						HashMap map = (HashMap) paths.get(i);
						String name = (String) map.get("name");
						String folder = (String) map.get("path");
            String extrawfTitle = null;
						if (map.containsKey("extrawftitle"))
							extrawfTitle = (String) map.get("extrawftitle");

            File dir = new File(folder);
						String catId = dir.getName();

            if (dir.getParentFile() == null) {
              catId = dir.getAbsolutePath();
            }

            try {
  						String encPathname = URLEncoder.encode(catId, "UTF-8");
  						String temp = "";
  						for (int j=0; j<encPathname.length(); j++) {
  							 if (encPathname.charAt(j) == '+') {
  								temp += "%20";
  							} else {
  								temp += encPathname.charAt(j);
  							}
  						}
  						catId = temp;
  					} catch (Exception ex) {
    				if (log.isErrorEnabled()) {
    					log.error("[getWFCategories()]", ex);
    				}
  					}

  					String catUrlRoot = "";
  					HashMap videoContext = TomcatServer.getInstance().getVideoContext();
            Set keys = videoContext.keySet();
            Iterator iter = keys.iterator();

  					// Linear search for the context path registered under this config key;
  					// catUrlRoot stays "" when none matches.
  					while (iter.hasNext()) {
              String key = (String) iter.next();

  						if (name.equals(key)) {
  							catUrlRoot = (String) videoContext.get(key);
  							break;
  						}
  					} // get category path

  					if (catUrlRoot.equals("") || !dir.isDirectory()) {
  						continue;
  					}

  					String title = "";
  					File file = new File(folder);
            if (extrawfTitle == null) {
              // A drive root has no parent, so its system display name is used, falling back to
              // the absolute path.
              if (file.getParentFile() == null) {
                FileSystemView fsv = FileSystemView.getFileSystemView();
                try {
                  title = fsv.getSystemDisplayName(file);
                } catch (Exception ex) {
                  title = file.getAbsolutePath();
                }
              } else {
                title = file.getName();
              }
            } else {
              title = extrawfTitle;
            }
            String path = file.getAbsolutePath();

						HashMap vMap1 = new HashMap();
						// Drops the first character of the context path, e.g. "/vwf1" becomes
						// "vwf1".
						vMap1.put("name", catUrlRoot.substring(1));
						vMap1.put("title", title);
						vMap1.put("absolutepath", path);
            vMap1.put("iswatchfolder", "true");
						vMap1.put("isshortcut", "false");
						vMap1.put("parentcategory", "main");

            VideoCategoryWin cat = null;
            // Reusing the first instance keeps its file caches; its title and name stay as first
            // built even if the configuration changes.
            if (videoWFCatHsmp.containsKey(path)) {
              cat = (VideoCategoryWin) videoWFCatHsmp.get(path);
            } else {
						  // Null parent marks it as a root watch folder.
						  cat = new VideoCategoryWin(catUrlRoot.substring(1), vFilter, vMap1, null, server);
              videoWFCatHsmp.put(path, cat);
            }
						wfCategories.put(catUrlRoot.substring(1), cat);
					} // for loop
				} // extra watch folders found
			} catch (Exception ex) {
				if (log.isErrorEnabled()) {
					log.error("[getWFCategories()]", ex);
				}
			}
		} // extra watch folder categories only for root level category
		
    return wfCategories;
	}

  /**
   * Builds a new VideoCategoryUPnPAV for each discovered media server on every call, keyed by
   * server ID; the local variable shadows the field, so this.server is the VideoServer.
   */
  private HashMap getUPnPAVMediaServers () {
		HashMap mediaServers = new HashMap();
    List servers = UPnPAVServer.getInstance().getMediaServers();
    int length = servers.size();

    for (int i=0; i<length; i++) {
      MediaServer server = (MediaServer) servers.get(i);
      mediaServers.put(server.getID(), new VideoCategoryUPnPAV(server, this.server));
    }
		return mediaServers;
	}

	/**
	 * Takes the string's ISO-8859-1 bytes and reads them back in the charset named by the
	 * "Encode.Type" message; on any failure the input is returned unchanged.
	 */
	private String encodeString (String str) {
      
		String newString = str;
		try {
			newString = new String(str.getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
      
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("[encodeString(String string)]", ex);
			}
		}
    return newString;
	}

	/**
	 * The default instance accepts only "index.html"; the other constructor accepts one given
	 * name. Both compare case-sensitively and ignore dir.
	 */
	class CustomPageFilter implements FilenameFilter {
    String _file;

    public CustomPageFilter() {}

    public CustomPageFilter(String file) {
      _file = file;
    }

    public boolean accept(File dir, String name) {
      if (_file == null) {
        if (name.equals("index.html"))
          return true;
        else
          return false;
      } else {
        if (name.equals(_file))
          return true;
        else
          return false;
      }
    }
	}  
}
