/*
 * Serves videos from a local folder tree. setup builds a VideoCategoryMac root over videopath with
 * a shared VideoFilter, and the category and video queries delegate to that root, so setup must
 * run before them. Categories register themselves here by name. Helper methods flatten a folder
 * tree into files and keep the AVI files whose header carries the div3 or mp43 tag.
 */
package cyranex.video.mac;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyranex.myihome.config.ConfigLoader;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;

public class VideoServerMac extends VideoServer
{
	private String videopath;
	private String supportExtensionXML;
	private String []supportExtensions;
	private List supportExtension = new ArrayList();
	/**
	 * Shared by every instance; setup creates it only once, from the supportExtensionXML set at
	 * that time, and later setups reuse it.
	 */
	public static VideoFilter vFilter;

	private VideoCategoryMac mainvideocat;
	private Map video = new HashMap();
	private Map videocategory = new HashMap();
	private HashMap watchFolderHsmp = new HashMap();


	public VideoServerMac()
	{
		try
		{
			// A config failure leaves videopath unset until setVideoPath is called.
			this.videopath = ConfigLoader.getConfig().getVideoPath();
		}
		catch (Exception e) {}
	}

	public void setVideoPath(String videopath)
	{
		this.videopath=videopath.trim();
	}

	public void setSupportExtensionXML(String supportExtensionXML)
	{
		this.supportExtensionXML=supportExtensionXML;
	}
	
	public void setSupportExtension(String[] supportExtension)
	{
		this.supportExtensions = supportExtension;
	}
	
	public void setSupportExtension(List supportExtension)
	{
		this.supportExtension = supportExtension;
	}
	
	public void setEncodeType(String encodetype)
	{
	}

	public void addVideoCategory(VideoCategory videoCategory)
	{
		// Keyed by name, so a later category with the same name replaces the earlier one.
		videocategory.put(videoCategory.getName(), videoCategory);
	}
	
	public void setup()
	{
		if (vFilter == null)
			vFilter=new VideoFilter(supportExtensionXML);
			
		// Clears both maps before building the new root, so registrations from a previous setup do
		// not linger.
		video.clear();
		videocategory.clear();
		
		File f=new File(this.videopath);
		
		mainvideocat = new VideoCategoryMac(vFilter,f, this);
	}

	public void refreshWF()
	{
	}
	
	/**
	 * Recurses depth-first and returns only files; directories are descended into but never added
	 * themselves.
	 */
	protected ArrayList getFiles (File folder) throws IOException
	{
		String[] allFiles = folder.list();
		ArrayList subfolder = new ArrayList();
		
		int sizeCtr = allFiles.length;
		File f;
		
		for (int ctr=0 ; ctr < sizeCtr ; ctr++)
		{
			f = new File (folder,allFiles[ctr]);
			
			if (f.isDirectory())
			{
				subfolder.addAll(getFiles(f));
			}
			else
			{				
				subfolder.add(f);
			}
		}
		
		return subfolder;
	}

	public boolean isDivFormat (File file)
	{
		// Only files whose lowercased name ends in "avi" are inspected; all others return false
		// without being opened.
		if (file.getName().toLowerCase().toLowerCase().endsWith("avi"))
		{
			try
			{
				FileInputStream dis = new FileInputStream (file);
				byte[] header = new byte[512];
				// Reads at most 512 bytes in one call, and the string below uses the platform
				// charset so the ASCII tags can be found with indexOf.
				dis.read(header,0,512);				
				dis.close();				
				dis = null;				
				String mediaInfo = new String (header);
				
				//check AVI Bytes
				if ((mediaInfo.indexOf("RIFF") < 0)||(mediaInfo.indexOf("AVI ") <= 0))
					return false;

				mediaInfo = mediaInfo.toLowerCase();
				
				// The div3 tag is looked for only from the first "strf" onward, and strf stays
				// empty when that marker is absent or at position 0; mp43 is looked for anywhere
				// in the header.
				int ctr = mediaInfo.indexOf("strf");
				String strf = "";
				
				if (ctr > 0)
					strf = mediaInfo.substring(ctr);

				//check for div3,mp43 codecs
				if (strf.indexOf("div3") >= 0 || mediaInfo.indexOf("mp43") >= 0)
					return true;
			}
			catch (Exception e) {}
		}
		
		return false;
	}
	

	/**
	 * Scans every file under the given path and keeps those isDivFormat accepts; a failure while
	 * listing returns null rather than an empty list.
	 */
	public ArrayList getDivMovie (String param) 
	{
		try
		{
			File file = new File (param);
			ArrayList filteredList= new ArrayList ();
			ArrayList divMediaList = getFiles(file);
			File f;
			
			for (int ctr = 0, max = divMediaList.size(); ctr < max; ctr++)
			{				
				f = (File)divMediaList.get(ctr);
				if (isDivFormat(f))				
					filteredList.add(f);				
			}

			return filteredList;
		}
		catch (Exception e) {}
		
		return null;
	}
	
	public List getAllVideoCategories()
	{
		return getVideoCategory("main").getSortedVideoCategories();
	}
	
	/**
	 * "main" is reserved for the root; any other id is searched under it, and a miss gets the
	 * root's fallback.
	 */
	public VideoCategory getVideoCategory(String videoCatName_encodeId)
	{
		if (videoCatName_encodeId.equals("main"))
			return mainvideocat;
		
		return mainvideocat.findVideoCategoryByID(videoCatName_encodeId);
	}

	public List getVideoCategories()
	{
		return mainvideocat.getVideoCategories();
	}

	public List getSortedVideoCategories()
	{
		return mainvideocat.getSortedVideoCategories();
	}

	public Video getVideo(String videoName_encodeId)
	{
		return mainvideocat.findVideoByID(videoName_encodeId);
	}

	public List getVideos()
	{
		return mainvideocat.getVideos();
	}

	public List getSortedVideos()
	{
		return mainvideocat.getSortedVideos();
	}

	public List getRandomVideos()
	{
		return mainvideocat.getRandomVideos();
	}

	public List findVideos(String videoTitle)
	{
		return mainvideocat.findVideos(videoTitle);
	}
	
	/**
	 * Behaves the same as findVideos; both search titles from the root.
	 */
	public List findVideosByTitle(String keyword)
	{
		return mainvideocat.findVideos(keyword);
	}
}
