/*
 * Serves a video library rooted at a configured directory by building one top-level
 * VideoCategoryUnix over it and passing most category and video lookups, listings, sorting and
 * searches to that root. The constructor reads the video path and extension config, and leaves
 * them null if loading throws. setup must run before any getter, because it creates the shared
 * filter and the root category and hands this server to the root. Separately, getDivMovie walks a
 * directory tree with getFiles and keeps .avi files whose first 512 bytes carry RIFF/AVI markers
 * and a DivX-style codec tag.
 */
package cyranex.video.unix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyranex.myihome.config.ConfigLoader;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoCategoryComparator;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;

public class VideoServerUnix extends VideoServer {

  private String videopath;
	private String supportExtensionXML;
	private String[] supportExtension;
	/**
	 * Static, so all instances share one filter; setup builds it only while it is null, so the
	 * extensions from the first setup stay in force for later instances.
	 */
	public static VideoFilter vFilter;
  private VideoCategoryUnix mainvideocat;
  private Map video;
  /**
   * Keyed by category name; getVideoCategory checks it before searching the tree, and setup
   * empties it.
   */
  private Map videocategory;
  
  public VideoServerUnix() {
    try {
      videopath = ConfigLoader.getConfig().getVideoPath();
      supportExtensionXML = ConfigLoader.getConfig().getVideoExtPath();
    }
    catch (Exception exc) { }
    
    video = new HashMap();
    videocategory = new HashMap();
  }
  
  public void setVideoPath(String path) {
    // A null path throws NullPointerException here.
    videopath = path.trim();
  }
	
  public void setSupportExtensionXML(String _supportExtensionXML) {
	  supportExtensionXML = _supportExtensionXML;
	}
	
	public void setSupportExtension(String[] _supportExtension) {
    supportExtension = _supportExtension;
  }

  public void setEncodeType(String type) { }

  public void addVideoCategory(VideoCategory vc) {
    videocategory.put(vc.getName(), vc);
  }
  
  public void setup() {
    // setup filter
    if (vFilter == null) {
      // An explicit non-empty extension array wins; a null or empty array falls back to the XML
      // extension path.
      if (supportExtension != null && supportExtension.length != 0)
        vFilter = new VideoFilter(supportExtension);
      else
        vFilter = new VideoFilter(supportExtensionXML);
    }
    
    // Cleared before the root is rebuilt, so a repeated setup drops entries from the earlier scan.
    video.clear();
    videocategory.clear();
    
    File f = new File(videopath);
    mainvideocat = new VideoCategoryUnix(vFilter, f, this);
  }
  
	public void refreshWF() { }
	
  protected ArrayList getFiles(File f) throws IOException {
    // If f is not a readable directory, list() returns null and the loop throws
    // NullPointerException, which getDivMovie turns into a null result.
    String list[] = f.list();
    ArrayList vFileList = new ArrayList();
    
    for (int i = 0 ; i < list.length; i++) {
      File fTemp = new File (f, list[i]);
      // Recursion flattens the tree: for a directory holding y.txt and sub/x.avi, both files come
      // back and no directories do.
      if (fTemp.isDirectory()) {
        vFileList.addAll(getFiles(fTemp));
      }
      else
        vFileList.add(fTemp);
    }
    
    return vFileList;
  }

  /** Check if movie is of divx type **/
  public boolean isDivFormat( File divTestFile )
  {
    // we only want avi format
    if ( !divTestFile.getName().toLowerCase().toLowerCase().endsWith( "avi" ) )
      return false;
    
    try
    {
      // open the video file and read in
      // 512 bytes
      InputStream videoFile = new FileInputStream( divTestFile );
      byte[] videoHeaderData = new byte[512];
      // One read may fill fewer than 512 bytes, and the rest stay zero, which the string searches
      // below tolerate.
      videoFile.read(videoHeaderData, 0, 512);
      videoFile.close();
      videoFile = null;
      
      // convert to string for searching
      String videoSearchData = new String( videoHeaderData );
      videoHeaderData = null;
      
      // must have this match
      if ( !((videoSearchData.indexOf( "RIFF" ) >= 0) && 
             (videoSearchData.indexOf( "AVI " ) > 0)) ) 
        return false;
      
      // convert to lower case
      videoSearchData = videoSearchData.toLowerCase();

      // find "strf" and get the data after it
      String videoSearchData2 = "";
      int strfIndex = videoSearchData.indexOf( "strf" );
      // If "strf" is absent, the suffix stays empty, so only the "mp43" test on the whole header
      // can still succeed.
      if ( strfIndex > 0 )
        videoSearchData2 = videoSearchData.substring( strfIndex );

      // check for div tags
      if ( (videoSearchData2.indexOf( "div3" ) >= 0) ||
           (videoSearchData2.indexOf( "div4" ) >= 0) ||
           (videoSearchData2.indexOf( "mp42" ) >= 0) ||
           (videoSearchData.indexOf( "mp43" ) >= 0) )
        return true;

      // not divx video
      return false;
    }
    catch (Exception e)
    {
      // not divx video (or something is wrong)
      return false;
    }
  }

  /**
   * Returns a Collection of File objects of DIV files which are .avi file formats
   * @param path The directory path to scan through. This is done recursively
   * @return Collection or null (if error)
   */
  public ArrayList getDivMovie(String path)
  {
    try
    {
      File basePath = new File( path );
      ArrayList files = getFiles(basePath);
      ArrayList divFiles = new ArrayList();
      int divIndex = 0;
            
      for (int i = 0 ; i < files.size(); i++) {
        File file = (File) files.get(i);
        if (isDivFormat( file ))
          divFiles.add( file );
      }
      return divFiles;
    }
    catch (Exception questionMarkException)
    {
      // Null signals a failed scan, unlike an empty list, which means no file matched.
      return null;
    }
  }
  
  public VideoCategory getVideoCategory(String category_id) {
    // "main" returns the root; any other id is looked up by name in the map, then by ID in the
    // category tree.
    if (category_id.equals("main")) {
      return mainvideocat;
    }
    else if (videocategory.containsKey(category_id)) {
      return (VideoCategory) videocategory.get(category_id);
    }
    else {
      return mainvideocat.findVideoCategoryByID(category_id);
    }
  }
  
  public List getVideoCategories() {
    return mainvideocat.getVideoCategories();
  }
  
  public List getSortedVideoCategories() {
    return mainvideocat.getSortedVideoCategories();
  }
  
  public List getAllVideoCategories() {
    return mainvideocat.getAllVideoCategories();
  }
  
  public List getAllSortedVideoCategories() {
    // Sorts the list returned by the root in place before returning it.
    List list = mainvideocat.getAllVideoCategories();
    Collections.sort(list, new VideoCategoryComparator());
    return list;
  }

  public Video getVideo(String video_id) {
    return mainvideocat.findVideoByID(video_id);
  }

  public List getVideos() {
    return mainvideocat.getVideos(true);
  }

  public List getSortedVideos() {
    return mainvideocat.getSortedVideos();
  }

  public List getRandomVideos() {
    return mainvideocat.getRandomVideos(true);
  }
  
  public List findVideos(String key) {
    return mainvideocat.findVideos(key);
  }
  
  public List findVideosByTitle(String title) {
    // Uses the same search as findVideos, so a title is matched like any key.
    return mainvideocat.findVideos(title);
  }
}
