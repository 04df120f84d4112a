/*
 * Adapts a UPnP AV media server's folder tree into the VideoCategory model. The server-level
 * instance selects the media category titled Video, and each child wraps one MediaCategory.
 * Listings are not kept in the instance: every call to getVideoFiles or getVideoFolders builds
 * fresh VideoWin and child wrappers and registers them with VideoServer. Listing methods sort or
 * shuffle, then number videos by position through setIndex. Lookups that miss return blank-named
 * placeholder objects instead of null, and callers detect a miss by comparing ids.
 */
package cyranex.video.win;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
  
  private static Log log = LogFactory.getLog(VideoCategoryUPnPAV.class);

  /**
   * Attribute values are strings; isShortcut and isWatchFolder treat only the exact text 'true' as
   * set.
   */
  private Map attrs;
  private VideoServer server;
  private MediaServer _mediaServer;
  private File absoluteFile;
  private VideoCategoryUPnPAV parentCat;
  private MediaCategory mediaCat;
  private VideoComparator vComparator = new VideoComparator();
  private String urlroot = "video";
  private long lastModified = 0;
  private long lastModified1 = 0;
  private HashMap videoHsmp = new HashMap();
  private HashMap videoCatHsmp = new HashMap();
  private HashMap videoWFCatHsmp = new HashMap();
  private boolean _isWMC = false;

  /**
   * Placeholder returned when findVideoCategoryByID finds nothing: blank name and title, no media
   * category, no server.
   */
  public VideoCategoryUPnPAV() {
    this.attrs = new HashMap();
    this.attrs.put("name", "");
		this.attrs.put("title", "");
    this.attrs.put("absolutepath", "");
    this.attrs.put("iswatchfolder", "false");
  	this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
  }
 
  public VideoCategoryUPnPAV(MediaServer mediaServer, VideoServer server) {
    _mediaServer = mediaServer;
    this.server = server;

    // The flag reported by isWMC is set when the server name ends with a fixed suffix.
    if (_mediaServer.getName().endsWith("Windows Media Connect"))
      _isWMC = true;
    List mediaCategories = _mediaServer.getMediaCategories();
    // Only the first top-level category titled exactly 'Video' is used; if none exists, mediaCat
    // stays null and this category lists no videos or subfolders.
    for (int i = 0, j = mediaCategories.size(); i < j; i++) {
      MediaCategory mc = (MediaCategory) mediaCategories.get(i);
      if ("Video".equals(mc.getTitle())) {
        mediaCat = mc;
        break;
      }
    }

    this.attrs = new HashMap();
    this.attrs.put("name", _mediaServer.getID());
		this.attrs.put("title", _mediaServer.getName());
    this.attrs.put("absolutepath", "");
    this.attrs.put("iswatchfolder", "false");
  	this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
  }

  public VideoCategoryUPnPAV(MediaCategory mediaCat, VideoCategoryUPnPAV parentCategory, VideoServer server) {
    this.attrs = new HashMap();
    this.attrs.put("name", mediaCat.getID());
		this.attrs.put("title", mediaCat.getTitle());
    this.attrs.put("absolutepath", "");
    this.attrs.put("iswatchfolder", "false");
  	this.attrs.put("isshortcut", "false");
		// The parentcategory attribute stays blank even here; the parent is kept only in
		// parentCat.
		this.attrs.put("parentcategory", "");
    
    this.parentCat = parentCategory;
    this.mediaCat = mediaCat;
    this.server = server;
  }
  
  public boolean isShortcut() {
	  if (((String) this.attrs.get("isshortcut")).equals("true"))
	    return true;
	  return false;
  }

  public boolean isWatchFolder() {
    if (((String) this.attrs.get("iswatchfolder")).equals("true"))
      return true;
    return false;
  }

  public boolean isRootWatchFolder() {
    return false;
  }

  public boolean isUPnPAVFolder() {
    return true;
  }

  public boolean isNetworkFolder() {
    return true;
  }

  public boolean isWMC() {
    return _isWMC;
  }

  /**
   * Counting rebuilds and re-registers every child wrapper.
   */
  public int getCategoryCount() {
    return getVideoCategories().size();
  }

  public String getName() {
    return (String) this.attrs.get("name");
  }

  public String getTitle() {
    return (String) this.attrs.get("title");
  }

  public boolean isCustomApp() {
    return false;
  }

  public String getPath() {
    return null;
  }

  public Video getVideo( String videoId )
  {
    // findVideoByID already returns a placeholder on a miss; this catch covers exceptions thrown
    // during the search.
    try {        
      return this.findVideoByID(videoId);
    }
    catch (Exception e) {
      Map attrs = new HashMap();
      attrs.put("name", "");
      attrs.put("title", "");
      attrs.put("extension", "");
      attrs.put("path", "");
      attrs.put("absolutepath", "");
		  attrs.put("isshortcut", "");
		  attrs.put("parentcategory", "");
      
      return new VideoWin( attrs );
    }
  }

  public List getVideos() {
    List videos = new ArrayList();

    try {
      videos = getVideoFiles();
      // Sorting before numbering makes each index equal the video's position in the returned list.
      Collections.sort(videos, vComparator);
      for (int i = 0, j = videos.size(); i < j; i++) {
        VideoWin video = (VideoWin) videos.get(i);
        video.setIndex(i);
      }
    }
    catch(Exception exc) { }
    return videos;
  }

  public List getVideos(boolean flag) {
    List videos = new ArrayList();

    try {
      videos = getVideoFiles();
      Collections.sort(videos, vComparator);
      // With flag set, subfolders are sorted and their videos, gathered recursively with the same
      // flag, follow this folder's own sorted videos. The numbering below then overwrites the
      // indexes the children assigned: two own videos and three in one subfolder end up as 0 to 4.
      if (flag) {
        List videoCats = (List) getVideoFolders();
        Collections.sort(videoCats, new VideoCategoryComparator());
        for(int i=0, j=videoCats.size(); i<j; i++) {
          VideoCategory tempvc = (VideoCategory) videoCats.get(i);
          videos.addAll(tempvc.getVideos(flag));
        }
      }
      for (int i = 0, j = videos.size(); i < j; i++) {
        VideoWin video = (VideoWin) videos.get(i);
        video.setIndex(i);
      }
    }
    catch(Exception exc) { }
    // Exceptions are swallowed, so a failure part way returns the list as far as it was gathered.
    return videos;
  }
  
  public List getSortedVideos() {
    List videos = this.getVideos();
    try {
      Collections.sort(videos, vComparator);
      for (int i = 0, j = videos.size(); i < j; i++) {
        VideoWin video = (VideoWin) videos.get(i);
        video.setIndex(i);
      }
    }
    catch(Exception exc) { }
    return videos;
  }

  public List getRandomVideos() {
    List videos = this.getVideos();
    // Only this folder's own videos are shuffled; subfolders are not included.
    Collections.shuffle(videos);
    for (int i = 0, j = videos.size(); i < j; i++) {
      VideoWin video = (VideoWin) videos.get(i);
      video.setIndex(i);
    }
    return videos;
  }

  public List getRandomVideos(boolean flag) {
    List videos = new ArrayList();

    try {
      videos = getVideoFiles();
      if (flag) {
        List videoCats = (List) getVideoFolders();
        for(Iterator iter = videoCats.iterator(); iter.hasNext(); ) {
          VideoCategory tempvc = (VideoCategory) iter.next();
          videos.addAll(tempvc.getVideos(flag));
        }
      }
      // Subfolder videos are appended unsorted, then the whole list is shuffled once and
      // renumbered.
      Collections.shuffle(videos);
      for (int i = 0, j = videos.size(); i < j; i++) {
        VideoWin video = (VideoWin) videos.get(i);
        video.setIndex(i);
      }
    }

    catch(Exception exc) { }
    return videos;
  }

  public VideoCategory getVideoCategory(String category_id) {
    // Searches direct children only and returns null on a miss, unlike findVideoCategoryByID.
    List videoCats = (List) getVideoFolders();
    for(Iterator iter = videoCats.iterator(); iter.hasNext(); ) {
      VideoCategory tempvc = (VideoCategory) iter.next();
      if(tempvc.getName().equals(category_id))
      return tempvc;
    }
    return null;
  }

  public List getVideoCategories() {
    List videoCats = new ArrayList();
    
    try {
      videoCats = (List) getVideoFolders();
      Collections.sort(videoCats, new VideoCategoryComparator());
    } catch (Exception exc) { }
    return videoCats;
  }

  public List getSortedVideoCategories() {
    List videoCats = new ArrayList();
    
    try {
      videoCats = (List) getVideoFolders();
      Collections.sort(videoCats, new VideoCategoryComparator());
    } catch (Exception exc) { }
    return videoCats;
  }

  public List getAllVideoCategories() {
    ArrayList vCat = new ArrayList();
    
    try {
      List videoCats = (List) getVideoCategories();
      for(Iterator iter = videoCats.iterator(); iter.hasNext(); ) {
        VideoCategory tempvc = (VideoCategory) iter.next();
        vCat.add(tempvc);
        // Depth-first pre-order: each child is followed by all its descendants, so children A
        // (with A1) and B give A, A1, B.
        vCat.addAll(tempvc.getAllVideoCategories());
      }
    } catch (Exception exc)	{ }
    return vCat;
  }

  public VideoCategory getVideoCategoryParent() {
		return parentCat;
  }

  public List findVideos(String keywords) {				    
    List videos = new ArrayList();
    Set videoId = new HashSet();

    // Matching is a case-insensitive substring test on titles; null keywords return an empty list.
    // The lowercased text is what subfolders receive.
    keywords = keywords != null ? keywords.toLowerCase() : null;
    if (keywords != null) {
      List videoFiles = getVideos();        
      for(Iterator iter = videoFiles.iterator(); iter.hasNext();)  {
        VideoWin tempvid = (VideoWin) iter.next();
        String temp = tempvid.getTitle() != null ? tempvid.getTitle() : "";
        if (temp.toLowerCase().indexOf(keywords) >= 0)  {
          String id = tempvid.getId();
          // Duplicate ids are dropped only among this folder's own videos; results from subfolders
          // are appended without that check.
          if (!videoId.contains(id)) {
            videoId.add(id);
            videos.add(tempvid);
          }
        }
      }
      videoFiles.clear();
      List videoFolders = getVideoCategories();
      for (Iterator iter = videoFolders.iterator(); iter.hasNext();) {
        VideoCategory tempCat = (VideoCategory) iter.next();
        // Subcategories whose isWatchFolder is true are left out of the search.
        if (!tempCat.isWatchFolder())
          videos.addAll(tempCat.findVideos(keywords));
      }

      // The merged list is sorted once and renumbered, replacing indexes set by the subfolders'
      // searches.
      Collections.sort(videos, vComparator);
    }

		for (int i = 0, j = videos.size(); i < j; i++) {
      VideoWin video = (VideoWin) videos.get(i);
      video.setIndex(i);
		}

    return videos;
  }

  // find video by its id
  public Video findVideoByID(String videoId) {
    if (videoId != null) {
      // Any video that VideoServer.getVideoById returns is used before this folder is listed.
      Video vcached = VideoServer.getVideoById(videoId);
      if (vcached != null)
        return vcached;

      List videoFiles = getVideos();
      for (Iterator iter = videoFiles.iterator(); iter.hasNext();) {
        VideoWin tempvid = (VideoWin) iter.next();
        String temp = tempvid.getId() != null ? tempvid.getId() : "";
        if (temp.equals(videoId)) {
          return tempvid;
        }
      }
      videoFiles.clear();
      List videoFolders = this.getVideoCategories();
      for (Iterator iter = videoFolders.iterator(); iter.hasNext();) {
        VideoCategory tempCat = (VideoCategory) iter.next();
        Video v = (Video) tempCat.findVideoByID(videoId);
        // Children answer a miss with a placeholder whose id is blank, so the id comparison
        // rejects it and the search moves to the next child.
        if(v != null && v.getId().equals(videoId))
          return v;
      }
    }

    // Never returns null: a null id or no match gives a VideoWin with every attribute blank.
    Map attrs = new HashMap();
    attrs.put("name", "");
    attrs.put("title", "");
    attrs.put("extension", "");
    attrs.put("path", "");
    attrs.put("absolutepath", "");
		attrs.put("isshortcut", "");
		attrs.put("parentcategory", "");
    return new VideoWin(attrs);
  }
	
  // find category by name
  public VideoCategory findVideoCategoryByID(String categoryId) {
    if (categoryId != null) {
      List videoCats = this.getVideoCategories();
      for (Iterator iter = videoCats.iterator(); iter.hasNext();) {
        VideoCategory tempvc = (VideoCategory) iter.next();
        String temp = tempvc.getName() != null ? tempvc.getName() : "";
        if (temp.equals(categoryId))
          return tempvc;
      }
      for (Iterator iter = videoCats.iterator(); iter.hasNext();) { // did not match? check sub categories
        VideoCategory tempvc = (VideoCategory) iter.next();
        // The second pass descends only into children whose name is a prefix of categoryId, e.g.
        // id 'ab12' enters child 'ab', and accepts the result only when its name equals the id,
        // since a miss yields the blank placeholder.
        if (categoryId.startsWith(tempvc.getName())) {
          VideoCategory tempvc3 =tempvc.findVideoCategoryByID(categoryId);
          if (tempvc3 != null && tempvc3.getName().equals(categoryId))
           return tempvc.findVideoCategoryByID(categoryId);
        }
      }
    }

    return new VideoCategoryUPnPAV();
  }

  private List getVideoFiles() {
    if (mediaCat == null) return new ArrayList();
    List medias = mediaCat.getMedias();
    List videos = new ArrayList();

    for (int i = 0, j = medias.size(); i < j; i++) {
      // Each call wraps every media item in a new VideoWin and registers it with
      // VideoServer.addVideo.
      VideoWin video = new VideoWin((Media) medias.get(i));
      videos.add(video);
      VideoServer.addVideo(video);
    }

    return videos;
  }
  
  private List getVideoFolders() {
    // The no-argument placeholder has no media category, so it returns here before its null server
    // is used.
    if (mediaCat == null) return new ArrayList();
    List mediaCats = mediaCat.getMediaCategories();
    List videoCategories = new ArrayList();

    for (int i = 0, j = mediaCats.size(); i < j; i++) {
      // Children get this as parent and the same server, and each is registered through
      // server.addVideoCategory; with VideoServerUnix that stores it under its name, replacing any
      // earlier entry with that name.
      VideoCategoryUPnPAV child = new VideoCategoryUPnPAV((MediaCategory) mediaCats.get(i), this, server);
      videoCategories.add(child);
      server.addVideoCategory(child);
    }
	
    return videoCategories;
  }
}
