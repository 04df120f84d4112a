/*
 * Presents the "Video" category of a UPnP AV media server as a tree of VideoCategory objects. The
 * two-argument constructor picks the root category. getVideoFolders wraps each child MediaCategory
 * in a new instance whose parent is this one, and getVideoFiles wraps each Media in a VideoMac.
 * Both rebuild their lists on every call and register each wrapper with the VideoServer, so later
 * id lookups can resolve it there. The public listing methods sort or shuffle the results and
 * renumber each VideoMac's index to its list position. The search methods recurse into child
 * categories, and most failures are swallowed, leaving a partial list or a blank placeholder.
 */
package cyranex.video.mac;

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

public class VideoCategoryUPnPAV extends VideoCategory
{
	/**
	 * Holds the cached Class for the logger below; classForName fills it the first time the static
	 * initializer runs.
	 */
	static Class videoCategoryUPnPAVClass;
	private static Log log = LogFactory.getLog(videoCategoryUPnPAVClass == null ? (videoCategoryUPnPAVClass = classForName("cyranex.video.mac.VideoCategoryUPnPAV")) : videoCategoryUPnPAVClass);
	/**
	 * Holds string attributes read by isShortcut, isWatchFolder, getName and getTitle; every
	 * constructor fills the same six keys, so those reads always find a value.
	 */
	private Map attrs;

	private VideoServer server;
	private MediaServer _mediaServer;

	private File absoluteFile;
	private VideoCategoryUPnPAV parentCat;

	private VideoComparator vComparator = new VideoComparator();
	private MediaCategory mediaCat;


	private String urlroot = "video";
	private long lastModified=0;
	private long lastModified1=0;
	private HashMap videoHsmp = new HashMap();
	private HashMap videoCatHsmp = new HashMap();
	private HashMap videoWFCatHsmp = new HashMap();

	public VideoCategoryUPnPAV()
	{		
		attrs = new HashMap ();
		attrs.put("name","");
		attrs.put("title","");
		attrs.put("absolutepath","");
		attrs.put("iswatchfolder","false");
		attrs.put("isshortcut","false");
		attrs.put("parentcategory","");		
	}

	/**
	 * Root constructor: keeps the first media category whose title is exactly "Video". If none
	 * matches, mediaCat stays null and this category lists no videos or children. The name and
	 * title attributes come from the server's ID and name.
	 */
	public VideoCategoryUPnPAV(MediaServer mediaServer, VideoServer videoServer)
	{		
		_mediaServer = mediaServer;
		server = videoServer;
		
		List mediaCats = _mediaServer.getMediaCategories();
		int count = mediaCats.size();
		
		for (int i = 0; i < count; i++)
		{
			MediaCategory mediaCat = (MediaCategory) mediaCats.get(i);

			if ("Video".equals(mediaCat.getTitle()))
			{
				this.mediaCat = mediaCat;
				break;
			}
		}
		
		attrs = new HashMap ();
		attrs.put("name", _mediaServer.getID());
		attrs.put("title", _mediaServer.getName());
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");		
	}

	/**
	 * Child constructor used by getVideoFolders; the parent link is kept in parentCat, which
	 * getVideoCategoryParent returns, while the parentcategory attribute stays empty.
	 */
	public VideoCategoryUPnPAV(MediaCategory mediaCat,VideoCategoryUPnPAV parentCat, VideoServer videoServer)
	{
		attrs = new HashMap ();
		attrs.put("name",mediaCat.getID());
		attrs.put("title",mediaCat.getTitle());
		attrs.put("absolutepath","");
		attrs.put("iswatchfolder","false");
		attrs.put("isshortcut","false");
		attrs.put("parentcategory","");		

		this.parentCat = parentCat;
		this.mediaCat = mediaCat;
		this.server = videoServer;		
	}

	public boolean isShortcut()
	{
		if (((String)attrs.get("isshortcut")).equals("true"))
			return true;
		return false;
	}

	public boolean isWatchFolder()
	{
		if (((String)attrs.get("iswatchfolder")).equals("true"))
			return true;
		return false;
	}

	public boolean isRootWatchFolder()
	{
		return false;
	}

	public boolean isUPnPAVFolder()
	{
		return true;
	}

	public boolean isNetworkFolder()
	{
		return true;
	}


	public boolean isWMC()
	{
		return false;
	}
	
	/**
	 * Builds, sorts and registers a fresh set of child wrappers just to count them.
	 */
	public int getCategoryCount()
	{
		return getVideoCategories().size();
	}

	public String getName()
	{
		return (String)attrs.get("name");
	}

	public String getTitle()
	{
		return (String)attrs.get("title");
	}

	public boolean isCustomApp()
	{		
		return false;
	}

	public String getPath()
	{	
		return null;
	}

	/**
	 * findVideoByID catches its own misses, so this fallback runs only if it throws; either way
	 * the caller gets a blank placeholder.
	 */
	public Video getVideo(String videoName_encodeId)
	{
		try
		{
			return findVideoByID(videoName_encodeId);
		}
		catch (Exception e) {}

		HashMap attr = new HashMap();

		attr.put("name","");
		attr.put("title","");
		attr.put("extension","");
		attr.put("path","");
		attr.put("absolutepath","");
		attr.put("isshortcut","");
		attr.put("parentcategory","");
		
		return new VideoMac(attr);
	}

	/**
	 * Lists only this category's own media, sorted by VideoComparator, and sets each index to its
	 * list position 0 to n-1. An exception returns the list as it stood at that point, which is
	 * empty if getVideoFiles failed.
	 */
	public List getVideos()
	{
		List videos = new ArrayList();

		try
		{			
			videos = getVideoFiles();
			Collections.sort(videos,vComparator);

			int sizeCtr = videos.size();
			for (int ctr=0;ctr<sizeCtr;ctr++)
			{
				VideoMac vm = (VideoMac)videos.get(ctr);
				vm.setIndex(ctr);
			}
		}
		catch (Exception e)	{}

		return videos;
	}

	/**
	 * With getSubVideos true, this category's own sorted videos come first and each child's
	 * recursive list is appended, children taken in VideoCategoryComparator order. The combined
	 * list is then renumbered, so 2 own videos and a child with 3 get indexes 0 to 4.
	 */
	public List getVideos(boolean getSubVideos)
	{
		List videos = new ArrayList();

		try
		{			
			videos = getVideoFiles();
			Collections.sort(videos,vComparator);

			/* get the videos from sub video categories */
			if (getSubVideos)
			{
				List subCats = getVideoFolders();
				Collections.sort(subCats, new VideoCategoryComparator());

				int sizeCtr = subCats.size();
				VideoCategory vCat ;
				for (int ctr=0;ctr<sizeCtr;ctr++)
				{
					vCat = (VideoCategory)subCats.get(ctr);
					
					videos.addAll(vCat.getVideos(getSubVideos));
				}
			}
			
			int sizeCtr = videos.size();
			for (int ctr=0;ctr<sizeCtr;ctr++)
			{
				VideoMac vm = (VideoMac)videos.get(ctr);
				vm.setIndex(ctr);
			}
		}
		catch (Exception e)	{}

		return videos;
	}

	public List getSortedVideos()
	{
		List videos = getVideos();
		
		try
		{
			Collections.sort(videos,vComparator);

			int sizeCtr = videos.size();
			for (int ctr=0;ctr<sizeCtr;ctr++)
			{
				VideoMac vm = (VideoMac)videos.get(ctr);
				vm.setIndex(ctr);
			}
		}
		catch (Exception e) {}

		return videos;		
	}

	public List getRandomVideos()
	{
		List videos = getVideos();
		// Shuffles the sorted list in place, then renumbers it so getIndex follows the new random
		// order.
		Collections.shuffle(videos);

		int sizeCtr = videos.size();
		for (int ctr=0;ctr<sizeCtr;ctr++)
		{
			VideoMac vm = (VideoMac)videos.get(ctr);
			vm.setIndex(ctr);
		}

		return videos;
	}

	public List getRandomVideos(boolean getSubVideos)
	{
		List videos = new ArrayList();

		try
		{			
			videos = getVideoFiles();

			/* get the videos from sub video categories */
			if (getSubVideos)
			{
				// Children are not sorted here because the combined list is shuffled afterwards,
				// and the indexes each child assigned are overwritten below.
				List subCats = getVideoFolders();
				VideoCategory vCat ;
				Iterator itr = subCats.iterator();
				while (itr.hasNext())
				{
					vCat = (VideoCategory)itr.next();

					videos.addAll(vCat.getVideos(getSubVideos));
				}
			}
			Collections.shuffle(videos);

			int sizeCtr = videos.size();
			for (int ctr=0;ctr<sizeCtr;ctr++)
			{
				VideoMac vm = (VideoMac)videos.get(ctr);
				vm.setIndex(ctr);
			}
		}
		catch (Exception e)	{}

		return videos;
	}


	/**
	 * Matches only direct children by exact name and returns null when none matches; each call
	 * builds and registers new wrappers.
	 */
	public VideoCategory getVideoCategory(String videoCatName_encodeId)
	{
		List catgories = getVideoFolders();

		Iterator itr = catgories.iterator();
		VideoCategory vCat;
		while (itr.hasNext())
		{
			vCat = (VideoCategory)itr.next();
			if (vCat.getName().equals(videoCatName_encodeId))
				return vCat;
		}
		return null;
	}

	public List getVideoCategories()
	{
		List catgories = new ArrayList();

		try
		{	
			catgories = getVideoFolders();
			Collections.sort(catgories,new VideoCategoryComparator());

		}
		catch (Exception e) {}

		return catgories;
	}

	public List getSortedVideoCategories()
	{
		List catgories = new ArrayList();

		try
		{	
			catgories = getVideoFolders();
			Collections.sort(catgories,new VideoCategoryComparator());
		}
		catch (Exception e) {}
		
		return catgories;
	}

	/**
	 * Builds a depth-first list in which each child, in sorted order, is followed straight away by
	 * all of its descendants.
	 */
	public List getAllVideoCategories()
	{
		List subCats;
		Iterator itr;
		VideoCategory vCat;
		ArrayList catgories = new ArrayList ();

		try
		{	
			List watchFolders = getVideoCategories();
			itr = watchFolders.iterator();
			while (itr.hasNext())			
			{
				vCat = (VideoCategory)itr.next();
				catgories.add(vCat);
				subCats = vCat.getAllVideoCategories();
				catgories.addAll(subCats);
			}
		}
		catch (Exception e) {}
		
		return catgories;
	}

	public VideoCategory getVideoCategoryParent()
	{
		return parentCat;
	}


	/**
	 * Searches titles for a case-insensitive substring, and a null title returns an empty list.
	 * Duplicate ids are dropped only among this category's own videos. Matches from children are
	 * appended as they come, and then the whole result is sorted and renumbered.
	 */
	public List findVideos (String videoTitle)
	{				
		List videos = new ArrayList();
		Set videosNameExists = new HashSet ();
		
		
		if (videoTitle != null)
		{
			videoTitle = videoTitle.toLowerCase();
			
			List vidsFromCurrentCat = getVideos(); 
			Iterator itr = vidsFromCurrentCat.iterator();
			VideoMac vid;
			String title,name;

			while (itr.hasNext())
			{
				vid = (VideoMac)itr.next();
				
				title = vid.getTitle();
				// Treats a null title as empty so toLowerCase cannot fail.
				if (title == null) title = "";
	
				if (title.toLowerCase().indexOf(videoTitle) >= 0)
				{
					name =vid.getId(); 
					if (!videosNameExists.contains(name))
					{
						videosNameExists.add(name);
						videos.add(vid);					
					}
				}
			}
			vidsFromCurrentCat.clear();
			
			itr = getVideoCategories().iterator();
			VideoCategory vCat;
			while (itr.hasNext())
			{
				vCat = (VideoCategory)itr.next();
				
				/* no recursive for watch folder */
				if (!vCat.isWatchFolder())
				{
					// Children built by getVideoFolders carry iswatchfolder "false", so each one
					// is searched, and the title passed down is already lowercased.
					List findFromSubCat = vCat.findVideos(videoTitle);
					videos.addAll(findFromSubCat);
				}
			}
			Collections.sort(videos,vComparator);
		}

		int sizeCtr = videos.size();
		for (int ctr=0;ctr<sizeCtr;ctr++)
		{
			VideoMac vm = (VideoMac)videos.get(ctr);
			vm.setIndex(ctr);
		}

		return videos;
	}

	/**
	 * Resolves the id in three steps: the VideoServer registry, then this category's own media,
	 * then each child depth-first. Listing this category's own media also registers each of them
	 * in that registry. A null id or a miss everywhere yields a blank VideoMac placeholder rather
	 * than null.
	 */
	public Video findVideoByID(String videoName_encodeId)
	{		
		if (videoName_encodeId != null)
		{
			/* check if the video id exists in collection first */
			Video vid = (Video)VideoServer.getVideoById(videoName_encodeId);			
			if (vid != null)
				return vid;
			
			/* find the video from the list if video not found in collection */
			List videos = getVideos();
			
			Iterator itr = videos.iterator();
			Video video;
			String name;
			
			while (itr.hasNext())
			{
				video =(Video)itr.next();
				name = video.getId();
				
				if (name == null) name = "";
				
				if (name.equals(videoName_encodeId))
					return video;
			}
			videos.clear();
			
			/* try to find the video from sub category */
			List subCats = getVideoCategories();

			itr = subCats.iterator();
			VideoCategory vCat;
			Video video2;
			while (itr.hasNext())
			{
				vCat = (VideoCategory)itr.next();
				video2 = vCat.findVideoByID(videoName_encodeId);
				
				// A child returns its blank placeholder on a miss, so the id comparison tells a
				// real hit from a miss.
				if ((video2 != null)&&(video2.getId().equals(videoName_encodeId)))
					return video2;
			}
		}
		
		HashMap attr = new HashMap();

		attr.put("name","");
		attr.put("title","");
		attr.put("extension","");
		attr.put("path","");
		attr.put("absolutepath","");
		attr.put("isshortcut","");
		attr.put("parentcategory","");
		
		return new VideoMac(attr);
	}

	/**
	 * Checks direct children by exact name first, then descends only into children whose name is a
	 * prefix of the id. For example, "A1B" is searched under a child named "A1" but not one named
	 * "B". A miss returns a new empty VideoCategoryUPnPAV, not null.
	 */
	public VideoCategory findVideoCategoryByID(String videoCatName_encodeId)
	{
		if (videoCatName_encodeId != null)
		{
			List catgories = getVideoCategories();

			/* try to find from direct child category */
			Iterator itr = catgories.iterator();
			VideoCategory vCat, vCat2;
			String name;
			
			while (itr.hasNext())
			{
				vCat = (VideoCategory)itr.next();
				name = vCat.getName();
				
				if (name == null) name = "";
				
				if (name.equals(videoCatName_encodeId))
					return vCat;
			}
			
			itr = catgories.iterator();
			while (itr.hasNext())
			{
				vCat = (VideoCategory)itr.next();
				
				if (videoCatName_encodeId.startsWith(vCat.getName()))
				{
					vCat2 = vCat.findVideoCategoryByID (videoCatName_encodeId);
					if ((vCat2 != null)&&(vCat2.getName().equals(videoCatName_encodeId)))
						return vCat.findVideoCategoryByID (videoCatName_encodeId);
				}
			}
		}
		
		return new VideoCategoryUPnPAV();
	}

	/**
	 * Wraps every Media of mediaCat in a new VideoMac and registers it through
	 * VideoServer.addVideo; each call returns new wrappers in a new list.
	 */
	private List getVideoFiles()
	{
		if (mediaCat == null)
			return new ArrayList();
		List mediaVids = mediaCat.getMedias();
		List videos = new ArrayList();		
		
		int count = mediaVids.size();
		
		for (int i = 0; i < count; i++)
		{
			VideoMac vid = new VideoMac((Media) mediaVids.get(i));
			videos.add(vid);
			
			VideoServer.addVideo(vid);
		}

		return videos;
	}

	/**
	 * Wraps each child MediaCategory with this instance as parent and the same VideoServer,
	 * registering each with server.addVideoCategory.
	 */
	private List getVideoFolders()
	{
		if (mediaCat == null)
			return new ArrayList();
		List mediaCats = mediaCat.getMediaCategories();
		List videoCats = new ArrayList();		
		
		int count = mediaCats.size();
		
		for (int i = 0; i < count; i++)
		{
			VideoCategoryUPnPAV videoCat = new VideoCategoryUPnPAV ((MediaCategory) mediaCats.get(i), this, server);
			videoCats.add(videoCat);
			
			server.addVideoCategory(videoCat);
		}

		return videoCats;
	}
	

	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError, which the static initializer
	 * of log is allowed to throw.
	 */
	static Class classForName(String className)
	{
			try
			{
					return Class.forName(className);
			}
			catch(ClassNotFoundException e)
			{
					throw new NoClassDefFoundError(e.getMessage());
			}
	}
}
