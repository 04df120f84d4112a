/*
 * Serves a video library rooted at a configured directory. The constructor reads the path and the
 * extension source from ConfigLoader, and setup() builds a shared VideoFilter and then a root
 * VideoCategoryWin for that path. Most category and video lookups are passed on to that root
 * category, so setup() has to run before them. A separate path, getDivMovie, walks a directory
 * tree and keeps AVI files whose header carries certain codec tags.
 */
package cyranex.video.win;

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

public class VideoServerWin extends VideoServer 
{
	private String  videopath;
	private String	supportExtensionXML;
	private String 	supportExtension[];
	/**
	 * Static, so all instances share one filter; setup builds it only while it is null, so later
	 * extension settings are ignored once it exists.
	 */
	public  static VideoFilter 	vFilter;
	private VideoCategoryWin	mainvideocat;
	private Map					video;
	/**
	 * Holds categories registered through addVideoCategory, keyed by name, and is checked by
	 * getVideoCategory before the tree search.
	 */
	private Map					videocategory;
	
	
	public VideoServerWin()
	{
		try
		{
			// Any config failure is swallowed and the fields stay null, so setVideoPath must be
			// called before setup in that case.
			videopath = ConfigLoader.getConfig().getVideoPath();
			supportExtensionXML = ConfigLoader.getConfig().getVideoExtPath();
		}
		catch(Exception e){}
				
		video = new HashMap();
		videocategory = new HashMap();
	}
	
	public void setVideoPath(String s) 	{videopath = s.trim();}
	public void setSupportExtensionXML(String s){	supportExtensionXML = s;}
	public void setSupportExtension(String as[]){	supportExtension = as;}
	public void setEncodeType(String s)			{	}
	public void addVideoCategory(VideoCategory videocategory1){		videocategory.put(videocategory1.getName(), videocategory1);}	
	
	
	
	public void setup()
	{
		if(vFilter==null){
			// An explicit, non-empty extension array takes precedence over the XML source.
			if(supportExtension!=null&&supportExtension.length!=0){
				vFilter  = new VideoFilter(supportExtension);			
			}
			else{
				vFilter = new VideoFilter(supportExtensionXML);
			}
		}
		video.clear();
		// Clearing here drops categories added before setup, so addVideoCategory calls only stick
		// after it.
		videocategory.clear();
		File f = new File(videopath);
		mainvideocat = new VideoCategoryWin(vFilter,f,this);
	}
	
	public void refreshWF()	{}
	
	// Reads the AVI header and looks for DivX 3/4 or MPEG-4 v2/v3 codec tags
	public boolean isDivFormat(File videoFile)
	{
		if(!videoFile.getName().toLowerCase().toLowerCase().endsWith("avi"))
               return false;
        try{
			InputStream is;
			byte buffer[] = new byte[512];
			is = new FileInputStream(videoFile);
			is.read(buffer,0,512);
			is.close();
			String buf = null;
			buf =  new String(buffer);
			// "RIFF" may sit anywhere in the first 512 bytes, but "AVI " must come after index 0;
			// a normal header has RIFF at 0 and AVI at 8.
			if((buf.indexOf("RIFF")<0)||(buf.indexOf("AVI ")<=0))
               return false;
			buf = buf.toLowerCase();
			String sf = "";
			// If "strf" is absent or at index 0, sf stays empty and the tests on sf all fail.
			int ifmt = buf.indexOf("strf");
			if(ifmt>0)
				sf = buf.substring(ifmt);
			if((sf.indexOf("div3")>=0)||(sf.indexOf("div4")>=0)||(sf.indexOf("mp42")>=0)||(buf.indexOf("mp43")>=0))
               return true;
				
			}catch(Exception e){}				
		return false;
	}
	
	
	protected ArrayList getFiles(File f) throws IOException
	{
           // list() returns null for a non-directory, so the loop throws; getDivMovie catches that
           // and returns null.
           String fl[] = f.list();
           ArrayList files = new ArrayList();
           for (int i = 0 ; i < fl.length ; i++)
           {
               File f2 = new File(f, fl[i]);
               if(f2.isDirectory())
                   files.addAll(getFiles(f2));
               else
                   files.add(f2);            
           } 
           return files;
	}
	
	public ArrayList getDivMovie(String mediadir)
	{
        try
        {
			File maindir = new File(mediadir);
            ArrayList all = getFiles(maindir);
            ArrayList filtered = new ArrayList();
			int count = 0;
            for(int k=0;k<all.size();k++)
            {
				File vide = (File)all.get(k);
                if(isDivFormat(vide))
                {
                    filtered.add(vide);
                }
            }
			return filtered;
        }
        catch(Exception e)
        {
                
        }
        return null;
	}
	
	
	public VideoCategory getVideoCategory(String id)
	{
		// id must not be null; lookup order is the root, then registered names, then a search of
		// the tree.
		if(id.equals("main")) 
			return mainvideocat;
		else if(videocategory.containsKey(id))
			return (VideoCategory)videocategory.get(id);
		return mainvideocat.findVideoCategoryByID(id);
	}
	
	public List getVideoCategories(){	return mainvideocat.getVideoCategories();}
	public List getSortedVideoCategories(){	return mainvideocat.getSortedVideoCategories();}
	public List getAllVideoCategories(){	return mainvideocat.getAllVideoCategories();}
	public List getAllSortedVideoCategories() {	List list = mainvideocat.getAllVideoCategories(); Collections.sort(list, new VideoCategoryComparator()); return list;}
	

	
	public Video getVideo(String id)
	{			
		return mainvideocat.findVideoByID(id);
	}
	
	public List getVideos(){return mainvideocat .getVideos(true);}
	public List getSortedVideos(){return mainvideocat.getSortedVideos();}
	public List getRandomVideos(){return mainvideocat.getRandomVideos(true);}
	public List findVideos(String s){return mainvideocat.findVideos(s);}
	/**
	 * Runs the same search as findVideos.
	 */
	public List findVideosByTitle(String s){
		return mainvideocat.findVideos(s);
	}
}
