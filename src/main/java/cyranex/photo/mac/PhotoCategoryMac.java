/*
 * Models one photo category on macOS, in one of three kinds: the root "syabasmaster" master built
 * by the one-argument constructor, a folder-backed category that scans a directory, or an
 * attribute-backed category whose "photos" attribute lists photo IDs. The master lists the
 * server's categories, the subfolders of ~/Pictures, an "_tmp_" category for loose photos and an
 * iDisk entry when that volume is mounted. Folder and master categories scan their directory
 * through getPhotoFiles and getPhotoFolders, keep the results in per-instance caches keyed by the
 * directory's modification time, and register every photo and subcategory in the server's
 * photoHsmp and photoCategoryHsmp maps so the server can resolve them by ID. Attribute-backed
 * categories resolve their IDs through server.getPhoto and list children added with
 * addPhotoCategory.
 */
package cyranex.photo.mac;

import glguerin.io.Pathname;
import glguerin.io.imp.mac.macosx.MacOSXForker;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.music.MusicServer;
import cyranex.music.mac.MusicMac;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoCategoryComparator;
import cyranex.photo.PhotoComparator;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;

public class PhotoCategoryMac extends PhotoCategory
{
	/**
	 * Attribute map that drives this category; the code reads the keys name, title, photos,
	 * isshortcut, interval and absolutepath.
	 */
	private Map attrs;
	private PhotoServerMac server;
	private PhotoCategoryMac parentCat;
	/**
	 * Orders the photos of folder and master categories in getPhotos.
	 */
	private PhotoComparator pComparator = new PhotoComparator();
	/**
	 * Set only by the master constructor; together with isFolder it selects the directory scan in
	 * getPhotos.
	 */
	private boolean isMaster = false;
	private boolean isshowphotoonly = false;
	/**
	 * Set only by the four-argument constructor; folder categories list subfolders from disk
	 * instead of childCategory.
	 */
	private boolean isFolder = false;
	private boolean isiphoto = false;
	
	/**
	 * Extension filter used by getPhotoFiles; only the master and folder constructors create it,
	 * and only those kinds reach the directory scan in getPhotos.
	 */
	private PhotoFilter pFilter;
	/**
	 * Directory this category scans. The master's copy stays null until a category-listing method
	 * sets it to ~/Pictures.
	 */
	private File catpath;
	/**
	 * Directory timestamp at the last file scan; the starting 0 forces the first call of
	 * getPhotoFiles to scan.
	 */
	private long lastModified = 0;
	/**
	 * Directory timestamp at the last folder scan, kept apart from lastModified so a file scan of
	 * the same directory does not suppress the folder scan.
	 */
	private long lastModified1 = 0;
	/**
	 * Cache of PhotoMac objects keyed by photo ID from the last file scan; getPhotoFiles returns
	 * this map itself, not a copy.
	 */
	private HashMap photoHsmp = new HashMap();
	/**
	 * Cache of subfolder categories keyed by their ID, for example "photo/Trips", so the same
	 * instances and their caches survive rescans.
	 */
	private HashMap photoCatHsmp = new HashMap();
	/**
	 * Title for the "_tmp_" loose-photos category; stays "Pictures" when the localized lookup
	 * below throws.
	 */
	private String picturesName = "Pictures";
	
	/**
	 * Children added through addPhotoCategory; listed only by attribute-backed categories.
	 */
	private List childCategory = new ArrayList();
	
	/**
	 * Builds the root category. The name "syabasmaster" is the value that getPhotoCategory and the
	 * category-listing methods test to pick the master branch.
	 */
	public PhotoCategoryMac(PhotoServerMac server)
	{
		this.server = server;
		isMaster = true;
		this.attrs = new HashMap();
		this.attrs.put("name","syabasmaster");
		this.attrs.put("title","Master");
		this.attrs.put("photos",new ArrayList());
		// The field has no initializer, so this check is always true here and the filter is
		// created.
		if(pFilter == null)
		{
			this.pFilter = new PhotoFilter();
		}
		try
		{
			// Takes the localized "PhotoChannel.Pictures" message, reads its characters back as
			// ISO-8859-1 bytes and decodes them with the charset named by "Encode.Type"; any
			// failure leaves the default title.
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));	
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Attribute-backed category with no parent; isMaster and isFolder stay false, so getPhotos
	 * reads the "photos" ID list and pFilter stays null.
	 */
	public PhotoCategoryMac(Map attrs,PhotoServerMac server)
	{
		this.attrs = attrs;
		this.server = server;
		try
		{
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));	
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Attribute-backed category with a parent, otherwise built like the two-argument form.
	 */
	public PhotoCategoryMac(Map attrs,PhotoServerMac server,PhotoCategoryMac parentCat)
	{
		this.attrs = attrs;
		this.server = server;
		this.parentCat = parentCat;
		try
		{
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));	
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Folder-backed category: catpath is the directory to scan and folderattr supplies name, title
	 * and the other attributes.
	 */
	public PhotoCategoryMac(PhotoServerMac server,PhotoCategoryMac parentCat,File catpath,Map folderattr)
	{
		this.server = server;
		this.parentCat = parentCat;
		this.catpath = catpath;
		this.attrs = folderattr;
		isFolder = true;
		if(pFilter == null)
		{
			this.pFilter = new PhotoFilter();
		}
		try
		{
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));	
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * A missing key makes the cast value null and equals throws, which the catch turns into false;
	 * any value other than exactly "true" also gives false.
	 */
	public boolean isShortcut()
	{
		try
		{
			String is = (String)attrs.get("isshortcut");
			return is.equals("true");
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	public boolean isUPnPAVFolder()
	{
		return false;
	}
	
	
	public boolean isNetworkFolder()
	{
		return false;
	}
	
	
	/**
	 * Rebuilds the full category list to count it, so each call rescans disk and re-registers
	 * children with the server.
	 */
	public int getCategoryCount()
	{
		return getPhotoCategories().size();
	}
	
	/**
	 * A missing "name" key returns null; the catch only handles a value that is not a String,
	 * returning "".
	 */
	public String getName()
	{
		try
		{
			return (String)attrs.get("name");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Returns the "title" attribute, except that when isCustomApp() is true it reads the title
	 * attribute of the first "custom" element from absolutepath/xml/<language>.xml, falling back
	 * to the default language's file. For absolutepath "/a" and language "EN" the file is
	 * "/a/xml/en.xml". This class's own isCustomApp returns false.
	 */
	public String getTitle()
	{
		String title = (String)attrs.get("title");
		if (isCustomApp())
		{
			try
			{
				File customFile = new File((String)attrs.get("absolutepath") + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getLanguage().toLowerCase() + ".xml");
				if (!customFile.exists())
				{
					customFile = new File((String)attrs.get("absolutepath") + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getDefaultLanguage().toLowerCase() + ".xml");
				}
				if (customFile.exists())
				{
					try
					{
						SAXReader saxReader = new SAXReader();
						// Both SAX features are turned off so external entity references in the
						// file are not resolved from outside sources.
						saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						Document document = saxReader.read(customFile);
						Element root = document.getRootElement();
						Iterator customElementIterator = root.elementIterator();
						while (customElementIterator.hasNext())
						{
							Element element = (Element)customElementIterator.next();
							if ("custom".equals(element.getName()))
							{
								// dom4j's attributeValue returns null when the attribute is
								// absent, and that null replaces the title.
								title = element.attributeValue("title");
								break;
							}
						}
					}
					catch (Exception ex)
					{
						// A parse failure prints the trace and keeps the title taken from attrs.
						ex.printStackTrace();
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
		return title;
	}
	
	public boolean isCustomApp()
	{
		return false;
	}
	
	public String getAbsolutePath()
	{
		return null;
	}
	
	public String getPath()
	{
		// For a category named "photo/Trips" this yields "myphoto/Trips".
		return "my" + getName();
	}
	
	/**
	 * Returns the attribute even when it is absent, giving null; the "5" fallback is reached only
	 * when the cast throws.
	 */
	public String getInterval()
	{
		String interval = "5";
		try
		{
			return (String)attrs.get("interval");
		}
		catch(Exception e)
		{
			
		}
		return interval;
	}
	
	
	
	public String getPlayList()
	{
        String playlistname = getName();
        // A "_tmp_" category is named "_tmp_" plus its parent's name, so stripping the
        // five-character prefix looks up the parent's playlist; "_tmp_photo/Trips" becomes
        // "photo/Trips".
        if (playlistname.startsWith("_tmp_"))
        {
            playlistname = playlistname.substring(5);
            return server.getPlayList(playlistname);
        }
        else
        {
            return server.getPlayList(getName());
        }
    }
    
    /**
     * Wraps this category's playlist path in a single MusicMac entry. Unlike getPlayList it passes
     * the name unchanged, "_tmp_" prefix included.
     */
    public List getBackgroundMusics()
    {
    	Map attr = new HashMap();
    	attr.put("name","-");
    	attr.put("artistName","");
    	attr.put("artist","");
    	attr.put("albumname","");
    	attr.put("albumid","");
    	attr.put("genre","");
    	attr.put("genreid","");
    	attr.put("duration","");
    	attr.put("isshortcut","false");
    	attr.put("isshortcut","true");
    	attr.put("path",server.getPlayList(getName()));
    	attr.put("absolutepath",server.getPlayList(getName()));
    	attr.put("title","");
    	attr.put("track","");
    	attr.put("bitrate","");
    	attr.put("description","");
    	attr.put("year","");
    	MusicMac mac = new MusicMac(attr,MusicServer.getInstance());
		List list = new ArrayList();
		list.add(mac);
		return list;
    }
    
    
	
	/**
	 * Delegates to the server, so any registered photo ID resolves whether or not it belongs to
	 * this category.
	 */
	public Photo getPhoto(String id)
	{
		return (Photo)server.getPhoto(id);
	}
	
	/**
	 * Takes the first entry in getPhotos order, sorted for folder and master categories and in
	 * attribute order otherwise; returns null when there are none.
	 */
	public Photo getFirstPhoto()
	{
		List photoList = getPhotos();
		if(photoList.size()>0)
		{
			return (PhotoMac)photoList.get(0);
		}
		return null;
	}
	
	/**
	 * Attribute-backed categories return their listed IDs resolved through the server, skipping
	 * null IDs but adding whatever the server returns. Folder and master categories scan their
	 * directory and sort the photos.
	 */
	public List getPhotos()
	{
		List ppList = new ArrayList();
		if (!isFolder && !isMaster)
		{
			ArrayList photos = (ArrayList)attrs.get("photos");
			int pCount = photos.size();
			for(int i = 0; i < pCount; i++)
			{
				String photoID = (String)photos.get(i);
				if(photoID != null)
				{
					Photo photo = (Photo)server.getPhoto(photoID);
					ppList.add(photo);
				}
			}
		}
		else
		{
			Map hsmp = getPhotoFiles(catpath,"photo");
			// The map is the live photoHsmp cache, so the photos are copied into a new list before
			// sorting and the cache is left untouched.
			Iterator PhotoIterator = hsmp.values().iterator();
			while(PhotoIterator.hasNext())
			{
				PhotoMac tmp = (PhotoMac)PhotoIterator.next();
				ppList.add(tmp);
			}
			Collections.sort(ppList, pComparator);
		}
		return ppList;
	}
	
	/**
	 * Same two modes as getPhotos(); with isSource true, a folder or master category also appends,
	 * depth first, the photos of each subcategory after its own sorted photos, and the combined
	 * list is not sorted again.
	 */
	public List getPhotos(boolean isSource)
	{
		List ppList = new ArrayList();
		if (!isFolder && !isMaster)
		{
			ArrayList photos = (ArrayList)attrs.get("photos");
			int pCount = photos.size();
			for(int i = 0; i < pCount; i++)
			{
				String photoID = (String)photos.get(i);
				if(photoID != null)
				{
					Photo photo = (Photo)server.getPhoto(photoID);
					ppList.add(photo);
				}
			}
		}
		else
		{
			Map hsmp = getPhotoFiles(catpath,"photo");
			Iterator PhotoIterator = hsmp.values().iterator();
			while(PhotoIterator.hasNext())
			{
				PhotoMac tmp = (PhotoMac)PhotoIterator.next();
				ppList.add(tmp);
			}
			Collections.sort(ppList, pComparator);
			if(isSource)
			{
				List photoCategories = getPhotoCategories(isSource);
				for(int i=0;i<photoCategories.size();i++)
				{
				    PhotoCategory pCategory = (PhotoCategory)photoCategories.get(i);
				    // A "_tmp_" subcategory scans the same directory as this one, so including it
				    // would add every loose photo twice; custom-app folders are left out as well.
				    if (!pCategory.getName().startsWith("_tmp_") && !pCategory.isCustomApp())
				    {
					    List pList = pCategory.getPhotos(isSource);
						ppList.addAll(pList);
					}
				}
			}
		}
		return ppList;
	}
	
	public List getSortedPhotos()
	{
		// The recursive listing: this category's sorted photos followed by those of its
		// subcategories.
		return getPhotos(true);
	}
	
	public List getRandomPhotos()
	{
		// Shuffles a freshly built list, so the cached maps keep their contents; subcategories are
		// not included.
		List ppList = getPhotos();
		Collections.shuffle(ppList);
		return ppList;
	}
	
	/**
	 * Like getPhotos(boolean) but without the sort. Subcategories come from getPhotoCategories(),
	 * only "_tmp_" entries are skipped (custom apps are included), and the combined list is
	 * shuffled at the end.
	 */
	public List getRandomPhotos(boolean isSource)
	{
		List ppList = new ArrayList();
		if (!isFolder && !isMaster)
		{
			ArrayList photos = (ArrayList)attrs.get("photos");
			int pCount = photos.size();
			for(int i = 0; i < pCount; i++)
			{
				String photoID = (String)photos.get(i);
				if(photoID != null)
				{
					Photo photo = (Photo)server.getPhoto(photoID);
					ppList.add(photo);
				}
			}
		}
		else
		{
			Map hsmp = getPhotoFiles(catpath,"photo");
			Iterator PhotoIterator = hsmp.values().iterator();
			while(PhotoIterator.hasNext())
			{
				PhotoMac tmp = (PhotoMac)PhotoIterator.next();
					ppList.add(tmp);
			}
			if(isSource)
			{
				List photoCategories = getPhotoCategories();
				for(int i=0;i<photoCategories.size();i++)
				{
				    PhotoCategory pCategory = (PhotoCategory)photoCategories.get(i);
				    if (pCategory.getName().startsWith("_tmp_"))
				    {
				    	continue;
				    }
					List pList = pCategory.getPhotos(isSource);
					ppList.addAll(pList);
				}
			}
		}
		Collections.shuffle(ppList);
		return ppList;
	}
	
	/**
	 * Only the master resolves a category name, through the server's registry; every other
	 * category returns null.
	 */
	public PhotoCategory getPhotoCategory(String category)
	{
		if(getName().equals("syabasmaster"))
		{
			return server.getPhotoCategory(category);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Master: server categories, then the sorted subfolders of ~/Pictures with a "_tmp_" category
	 * in front when loose photos exist, and the iDisk entry moved to index 0, e.g. [iDisk, server
	 * categories, _tmp_syabasmaster, Album, Trips]. Folder: [custom-app folders, _tmp_, other
	 * subfolders]. Anything else: childCategory.
	 */
	public List getPhotoCategories()
	{
		List ppList = new ArrayList();
		PhotoCategoryComparator pCatComparator = new PhotoCategoryComparator();
		if(getName().equals("syabasmaster"))
		{
			ppList.addAll(server.getPhotoCategories());
			try
			{
				// The master's scan directory is reset on every call; the file and folder caches
				// decide whether it is actually rescanned.
				catpath = new File(System.getProperty("user.home") + "/Pictures");
				// The prefix "photo" makes master subfolder IDs look like "photo/Trips".
				Map folderHsmp = getPhotoFolders(catpath,"photo");
				ArrayList hsmpTemp = new ArrayList();
				if(folderHsmp.size() > 0)
				{
					Iterator it = folderHsmp.values().iterator();
					while(it.hasNext())
					{
						PhotoCategoryMac tmp = (PhotoCategoryMac)it.next();
						hsmpTemp.add(tmp);
					}
					Collections.sort(hsmpTemp, pCatComparator);
				}
				
				Map photo = getPhotoFiles(catpath,"photo");
				if(photo.size() > 0)
				{
					HashMap pCat = new HashMap();
					pCat.put("name","_tmp_" + getName());
					pCat.put("title",picturesName);
					pCat.put("absolutepath",System.getProperty("user.home") + "/Pictures");
					pCat.put("parentcategory",getName());
					pCat.put("isplaylist","false");
					pCat.put("iswatchfolder","false");
					pCat.put("isshortcut","false");
					pCat.put("interval","5");
					// A new "_tmp_" instance is built on each call, so its own caches start empty
					// and its first getPhotos rescans the directory.
					PhotoCategoryMac cat = new PhotoCategoryMac(server,this,catpath,pCat);
					cat.setShowPhotoOnly(true);
					hsmpTemp.add(0,cat);
					// Registering under "_tmp_" plus this name replaces the previous instance in
					// the server registry, so server lookups reach the newest one.
					server.photoCategoryHsmp.put(cat.getName(),cat);
				}
				
				ppList.addAll(hsmpTemp);
				
					// Fixed mount point; the entry is added only while that directory exists.
					File iDisk = new File("/Volumes/iDisk/Pictures");
					if(iDisk.exists())
					{
						HashMap iDiskCat = new HashMap();
						iDiskCat.put("name","iDisk");
						iDiskCat.put("title","iDisk");
						iDiskCat.put("absolutepath",iDisk.getAbsolutePath());
						iDiskCat.put("isplaylist","false");
						iDiskCat.put("iswatchfolder","false");
						iDiskCat.put("isshortcut","false");
						iDiskCat.put("isidisk","true");
						iDiskCat.put("idiskid",iDisk.getName());
						iDiskCat.put("parentcategory",getName());
						iDiskCat.put("interval","5");
						PhotoCategoryMac cat = new PhotoCategoryMac(server,this,iDisk,iDiskCat);
						server.photoCategoryHsmp.put(cat.getName(),cat);
						ppList.add(0,cat);
					}
	
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(isFolder)
		{
			// This category's own name is the ID prefix, so IDs nest: subfolder "2010" of
			// "photo/Trips" becomes "photo/Trips/2010".
			Map folderHsmp = getPhotoFolders(catpath,getName());
			// A folder with no subfolders returns an empty list even when it holds photos, because
			// the "_tmp_" category is built only inside this block.
			if(folderHsmp.size()>0)
			{
				List customFolder = new ArrayList();
				Iterator it = folderHsmp.values().iterator();
				while(it.hasNext())
				{
					PhotoCategory category = (PhotoCategory)it.next();
					if (category.isCustomApp())
					{
						customFolder.add(category);
					}
					else
					{
						ppList.add(category);
					}
				}
				// Only the regular subfolders are sorted here; custom-app folders are sorted
				// separately.
				Collections.sort(ppList, pCatComparator);	
				List Photos = getPhotos();
				if(Photos.size() > 0)
				{
					HashMap pCat = new HashMap();
					pCat.put("name","_tmp_" + getName());
					pCat.put("title",picturesName);
					pCat.put("absolutepath",catpath.getAbsolutePath());
					pCat.put("parentcategory",getName());
					pCat.put("isplaylist","false");
					pCat.put("iswatchfolder","false");
					pCat.put("isshortcut",String.valueOf(isShortcut()));
					pCat.put("interval","5");
					PhotoCategoryMac cat = new PhotoCategoryMac(server,this,catpath,pCat);
					cat.setShowPhotoOnly(true);
					ppList.add(0, cat);
					server.photoCategoryHsmp.put(cat.getName(),cat);
				}
				Collections.sort(customFolder, pCatComparator);
				// Inserting at index 0 puts the custom-app folders ahead of the "_tmp_" category
				// and the regular subfolders.
				ppList.addAll(0, customFolder);
			}
		}
		else
		{
			if(childCategory.size()>0)
			{
				ppList.addAll(childCategory);
			}
		}
		
		return ppList;
	}
	/**
	 * Builds its list with the same three branches and steps as getPhotoCategories();
	 * getPhotos(boolean) and findPhotoCategoryByID call this form.
	 */
	public List getPhotoCategories(boolean isSource)
	{
		List ppList = new ArrayList();
		PhotoCategoryComparator pCatComparator = new PhotoCategoryComparator();
		if(getName().equals("syabasmaster"))
		{
			ppList.addAll(server.getPhotoCategories());
			try
			{
				catpath = new File(System.getProperty("user.home") + "/Pictures");
				Map folderHsmp = getPhotoFolders(catpath,"photo");
				ArrayList hsmpTemp = new ArrayList();
				if(folderHsmp.size() > 0)
				{
					Iterator it = folderHsmp.values().iterator();
					while(it.hasNext())
					{
						PhotoCategoryMac tmp = (PhotoCategoryMac)it.next();
						hsmpTemp.add(tmp);
					}
					Collections.sort(hsmpTemp, new PhotoCategoryComparator());
				}
				Map photo = getPhotoFiles(catpath,"photo");
				if(photo.size() > 0)
				{
					HashMap pCat = new HashMap();
					pCat.put("name","_tmp_" + getName());
					pCat.put("title",picturesName);
					pCat.put("absolutepath",System.getProperty("user.home") + "/Pictures");
					pCat.put("parentcategory",getName());
					pCat.put("isplaylist","false");
					pCat.put("iswatchfolder","false");
					pCat.put("isshortcut","false");
					pCat.put("interval","5");
					PhotoCategoryMac cat = new PhotoCategoryMac(server,this,catpath,pCat);
					cat.setShowPhotoOnly(true);
					hsmpTemp.add(0,cat);
					server.photoCategoryHsmp.put(cat.getName(),cat);
				}
				
				ppList.addAll(hsmpTemp);
				
					File iDisk = new File("/Volumes/iDisk/Pictures");
					if(iDisk.exists())
					{
						HashMap iDiskCat = new HashMap();
						iDiskCat.put("name","iDisk");
						iDiskCat.put("title","iDisk");
						iDiskCat.put("absolutepath",iDisk.getAbsolutePath());
						iDiskCat.put("isplaylist","false");
						iDiskCat.put("iswatchfolder","false");
						iDiskCat.put("isshortcut","false");
						iDiskCat.put("isidisk","true");
						iDiskCat.put("idiskid",iDisk.getName());
						iDiskCat.put("parentcategory",getName());
						iDiskCat.put("interval","5");
						PhotoCategoryMac cat = new PhotoCategoryMac(server,this,iDisk,iDiskCat);
						server.photoCategoryHsmp.put(cat.getName(),cat);
						ppList.add(0,cat);
					}
	
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(isFolder)
		{
			Map folderHsmp = getPhotoFolders(catpath,getName());
			if(folderHsmp.size()>0)
			{
				List customFolder = new ArrayList();
				Iterator it = folderHsmp.values().iterator();
				while(it.hasNext())
				{
					PhotoCategory category = (PhotoCategory)it.next();
					if (category.isCustomApp())
					{
						customFolder.add(category);
					}
					else
					{
						ppList.add(category);
					}
				}
				Collections.sort(ppList, pCatComparator);	
				List Photos = getPhotos();
				if(Photos.size() > 0)
				{
					HashMap pCat = new HashMap();
					pCat.put("name","_tmp_" + getName());
					pCat.put("title",picturesName);
					pCat.put("absolutepath",catpath.getAbsolutePath());
					pCat.put("parentcategory",getName());
					pCat.put("isplaylist","false");
					pCat.put("iswatchfolder","false");
					pCat.put("isshortcut",String.valueOf(isShortcut()));
					pCat.put("interval","5");
					PhotoCategoryMac cat = new PhotoCategoryMac(server,this,catpath,pCat);
					cat.setShowPhotoOnly(true);
					ppList.add(0, cat);
					server.photoCategoryHsmp.put(cat.getName(),cat);
				}
				Collections.sort(customFolder, pCatComparator);
				ppList.addAll(0, customFolder);
			}
		}
		else
		{
			if(childCategory.size()>0)
			{
				ppList.addAll(childCategory);
			}
		}
		
		return ppList;
	}
	
	/**
	 * Same master and child branches as getPhotoCategories(), but the folder branch sorts every
	 * subfolder together, custom apps included, with only the "_tmp_" category placed in front.
	 */
	public List getSortedPhotoCategories()
	{
		List ppList = new ArrayList();

		if(getName().equals("syabasmaster"))
		{
			ppList.addAll(server.getPhotoCategories());
			try
			{
				catpath = new File(System.getProperty("user.home") + "/Pictures");
				Map folderHsmp = getPhotoFolders(catpath,"photo");
				ArrayList hsmpTemp = new ArrayList();
				if(folderHsmp.size() > 0)
				{
					Iterator it = folderHsmp.values().iterator();
					while(it.hasNext())
					{
						PhotoCategoryMac tmp = (PhotoCategoryMac)it.next();
						hsmpTemp.add(tmp);
					}
					Collections.sort(hsmpTemp, new PhotoCategoryComparator());
				}
				Map photo = getPhotoFiles(catpath,"photo");
				if(photo.size() > 0)
				{
					HashMap pCat = new HashMap();
					pCat.put("name","_tmp_" + getName());
					pCat.put("title",picturesName);
					pCat.put("absolutepath",catpath.getAbsolutePath());
					pCat.put("parentcategory",getName());
					pCat.put("isplaylist","false");
					pCat.put("iswatchfolder","false");
					pCat.put("isshortcut","false");
					pCat.put("interval","5");
					PhotoCategoryMac cat = new PhotoCategoryMac(server,this,catpath,pCat);
					cat.setShowPhotoOnly(true);
					hsmpTemp.add(0,cat);
					server.photoCategoryHsmp.put(cat.getName(),cat);
				}
				
				ppList.addAll(hsmpTemp);
				
				File iDisk = new File("/Volumes/iDisk/Pictures");
				if(iDisk.exists())
				{
					HashMap iDiskCat = new HashMap();
					iDiskCat.put("name","iDisk");
					iDiskCat.put("title","iDisk");
					iDiskCat.put("absolutepath",iDisk.getAbsolutePath());
					iDiskCat.put("isplaylist","false");
					iDiskCat.put("iswatchfolder","false");
					iDiskCat.put("isshortcut","false");
					iDiskCat.put("isidisk","true");
					iDiskCat.put("idiskid",iDisk.getName());
					iDiskCat.put("parentcategory",getName());
					iDiskCat.put("interval","5");
					PhotoCategoryMac cat = new PhotoCategoryMac(server,this,iDisk,iDiskCat);
					server.photoCategoryHsmp.put(cat.getName(),cat);
					ppList.add(0,cat);
				}
	
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(isFolder)
		{
			Map folderHsmp = getPhotoFolders(catpath,getName());
			if(folderHsmp.size()>0)
			{
				Iterator it = folderHsmp.values().iterator();
				while(it.hasNext())
				{
					// Each subfolder entry is cast to PhotoCategoryMac, so getPhotoFolders must
					// have produced only that type.
					PhotoCategoryMac tmp = (PhotoCategoryMac)it.next();
					ppList.add(tmp);
				}
				Collections.sort(ppList, new PhotoCategoryComparator());	
				List Photos = getPhotos();
				if(Photos.size() > 0)
				{
					HashMap pCat = new HashMap();
					pCat.put("name","_tmp_" + getName());
					pCat.put("title",picturesName);
					pCat.put("absolutepath",catpath.getAbsolutePath());
					pCat.put("parentcategory",getName());
					pCat.put("isplaylist","false");
					pCat.put("iswatchfolder","false");
					pCat.put("isshortcut",String.valueOf(isShortcut()));
					pCat.put("interval","5");
					PhotoCategoryMac cat = new PhotoCategoryMac(server,this,catpath,pCat);
					cat.setShowPhotoOnly(true);
					ppList.add(0, cat);
					server.photoCategoryHsmp.put(cat.getName(),cat);
				}
			}
		}
		else
		{
			if(childCategory.size()>0)
			{
				ppList.addAll(childCategory);
			}
		}
		
		return ppList;
	}
	
	/**
	 * Null for the master and for categories made by the two-argument constructor.
	 */
	public PhotoCategory getPhotoCategoryParent()
	{
		return parentCat;
	}
	
	
	
	/**
	 * Searches only this category's own photos. IDs and titles are lowercased but the query is
	 * not, so it must be passed in lower case; "beach" matches the title "Beach Day".
	 */
	public List findPhotos(String query)
	{
		List ppList = new ArrayList();
		List Photos = getPhotos();
		for(int i=0;i<Photos.size();i++)
		{
			PhotoMac photo = (PhotoMac)Photos.get(i);
			if(photo.getId().toLowerCase().indexOf(query)>=0 
				|| photo.getTitle().toLowerCase().indexOf(query)>=0)
			{
				ppList.add(photo);
			}
		}
		return ppList;
	}
	/**
	 * Linear, case-sensitive match on ID over this category's own photos; null when none match.
	 */
	public Photo findPhotoByID(String photoID)
	{
		List Photos = getPhotos();
		for(int i=0;i<Photos.size();i++)
		{
			PhotoMac photo = (PhotoMac)Photos.get(i);
			if(photo.getId().equals(photoID))
			{
				return photo;
			}
		}
		return null;
	}
	/**
	 * Depth-first search over getPhotoCategories(true), recursing into each non-matching child;
	 * every entry is cast to PhotoCategoryMac, and each level rescans its directory.
	 */
	public PhotoCategory findPhotoCategoryByID(String catID)
	{
		List categories = getPhotoCategories(true);
		for(int i=0;i<categories.size();i++)
		{
			PhotoCategoryMac category = (PhotoCategoryMac)categories.get(i);
			// A "_tmp_" category scans the same directory as its parent, so descending into it
			// would list the same subfolders and another "_tmp_" again and again.
			if (!category.getName().startsWith("_tmp_"))
			{
				if(category.getName().equals(catID))
				{
					return category;
				}
				else
				{
					PhotoCategory foundCat = category.findPhotoCategoryByID(catID);
					if(foundCat != null)
					{
						return foundCat;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Set on the "_tmp_" categories that hold only a folder's loose photos.
	 */
	public void setShowPhotoOnly(boolean isShow)
	{
		this.isshowphotoonly = isShow;
	}
	
	public boolean isShowPhotoOnly()
	{
		return isshowphotoonly;
	}
	
	public void setiPhoto(boolean isiPhoto)
	{
		this.isiphoto = isiPhoto;
	}
	
	public boolean isiPhoto()
	{
		return isiphoto;
	}
	public int getPhotoCount()
	{
		// Counting runs the full photo listing, including a directory scan for folder and master
		// categories.
		return getPhotos().size();
	}
	public int getPhotoCategoryCount()
	{
		return getPhotoCategories().size();
	}
	
	/**
	 * Children added here are listed only by attribute-backed categories; folder and master
	 * categories build their lists from disk.
	 */
	public void addPhotoCategory(PhotoCategory pCategory)
	{
		childCategory.add(pCategory);
	}
	
	/**
	 * Rescans catpath only when it exists and its timestamp differs from the last file scan;
	 * otherwise it re-registers the cached photos. The name argument prefixes each photo's
	 * relative path. Any exception prints a trace, and the cache map is returned in every case.
	 */
	private Map getPhotoFiles(File catpath,String name)
	{
		try
		{
			if(catpath.exists() && catpath.lastModified()!=lastModified)
			{
				lastModified = catpath.lastModified();
				HashMap hsmp = new HashMap();
				Pathname path = new Pathname((File)catpath);
				MacOSXForker forker = new MacOSXForker();
				forker.usePathname(path);
				// MacOSXForker lists the directory's entries by name; each entry is then resolved
				// in turn.
				String[] childList = forker.list();
				for(int i=0;i<childList.length;i++)
				{
					String absolutePath = catpath + "/" + childList[i];
					Pathname path2 = new Pathname();
					path2.setPath( absolutePath ) ;
					forker.usePathname(path2);
					// resolve aliases to their target path
					try
					{
						// Resolves an alias to its target; if resolution throws, the entry's own
						// path is used.
						Pathname path3 = new Pathname(forker.makeResolved());
						absolutePath = path3.getPath();
					}
					catch(Exception e)
					{
						
					}
					File f = new File(absolutePath);
					// Keeps only visible regular files that the extension filter accepts, so
					// subfolders and resolved folder aliases are skipped here.
					if(!f.isHidden()
					   && pFilter.accept(f)
					   && f.isFile())
					   {
						// The dedup key is the URL-encoded absolute path plus the file's
						// modification time, with "+" rewritten as "%20". For /home/a/b c.jpg with
						// time 1000 it becomes "%2Fhome%2Fa%2Fb%20c.jpg1000", plus "isshortcut"
						// for shortcut categories.
						String nameid = f.getAbsolutePath() + f.lastModified();
						try
						{
							nameid = URLEncoder.encode(nameid,"UTF-8");
							String media = "";
							for (int j = 0; j < nameid.length(); j++)
							{
								if (nameid.charAt(j) == '+')
								{
									media += "%20";
								}
								else
								{
									media += nameid.charAt(j);
								}
							}
							nameid = media;
							if(isShortcut())
							{
								nameid += "isshortcut";
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						String encodedPath = "";
						try
						{
							// Only the file name is encoded for the relative path, again with
							// spaces as "%20"; under name "photo" it becomes "photo/b%20c.jpg".
							encodedPath = URLEncoder.encode(f.getName(),"UTF-8");
							String media = "";
							for (int j = 0; j < encodedPath.length(); j++)
							{
								if (encodedPath.charAt(j) == '+')
								{
									media += "%20";
								}
								else
								{
									media += encodedPath.charAt(j);
								}
							}
							encodedPath = media;
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						if(!name.equals(""))
						{
							encodedPath = name + "/" + encodedPath;
						}
						int lastIndex = f.getName().lastIndexOf('.');
						int lastIndex1 = childList[i].lastIndexOf('.');
						String title = childList[i];
						// Ordinary files get their title without extension; aliases keep the full
						// listed name.
						if (!forker.isAlias())
						{
							title = childList[i].substring(0,lastIndex1);	
						}
						String extension = f.getName().substring(lastIndex + 1);
						PhotoMac item = null;
						// Reuses the cached PhotoMac whose nameid matches, so a photo keeps its ID
						// across rescans; since the key holds the modification time, a changed
						// file gets a new object and ID.
						Iterator iterator = photoHsmp.values().iterator();
						while (iterator.hasNext())
						{
							item = (PhotoMac)iterator.next();
							if (nameid.equals((String)item.get("nameid")))
							{
								break;
							}
							item = null;
						}
						if(item == null)
						{
							HashMap cat = new HashMap();
							// New IDs join the next value from PhotoServer.getPhotoID() with the
							// file's modification time.
							cat.put("name",PhotoServer.getPhotoID() + "_" + f.lastModified());
							cat.put("nameid",nameid);
							cat.put("title",title);
							cat.put("extension",extension);
							cat.put("path",encodedPath);
							cat.put("absolutepath",f.getAbsolutePath());
							cat.put("isshortcut",String.valueOf(isShortcut()));
							cat.put("parentcategory",getName());
							cat.put("lastmodified",String.valueOf(f.lastModified()));
							item = new PhotoMac(cat,server);
						}
						hsmp.put(item.getId(),item);
						// Each accepted photo is also registered in the server map so
						// server.getPhoto can resolve its ID; entries are only added to that map
						// here.
						server.photoHsmp.put(item.getId(),item);
					}
				}
				// The cache is replaced wholesale, so files gone from the directory drop out of
				// this category's list.
				photoHsmp.clear();
				photoHsmp.putAll(hsmp);
			}
			else
			{
				// When nothing changed, the cached photos are put back into the server map so they
				// are registered even without a rescan.
				Iterator iterator = photoHsmp.values().iterator();
				while (iterator.hasNext())
				{
					PhotoMac item = (PhotoMac)iterator.next();
					server.photoHsmp.put(item.getId(), item);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return photoHsmp;
	}
	
	/**
	 * Lists visible subdirectories of catpath, and files that resolve to directories, as folder
	 * categories, skipping names starting with "iPhoto Library" or ending in ".app". It rescans
	 * only when the directory's timestamp changed since the last folder scan; otherwise it
	 * re-registers the cached categories. Exceptions, including a null listFiles result, print a
	 * trace and return the cache.
	 */
	private Map getPhotoFolders(File catpath,String name)
	{
		try
		{
			if(catpath.exists() && catpath.lastModified() != lastModified1)
			{
				HashMap hsmp = new HashMap();
				lastModified1 = catpath.lastModified();
				File[] childList = catpath.listFiles();
				for(int i=0;i<childList.length;i++)
				{
						File temp = childList[i];
						if(!temp.isHidden())
						{
							if(temp.isDirectory())
							{
								String str = temp.getName();
								if(!str.startsWith("iPhoto Library") && !str.endsWith(".app"))
								{
								 	String id = str;
								 	try
									{
										// The directory name is URL-encoded with "+" turned into
										// "%20" and then prefixed with name; "My Trips" under
										// "photo" becomes "photo/My%20Trips".
										id = URLEncoder.encode(id,"UTF-8");
										String media = "";
										for (int j = 0; j < id.length(); j++)
										{
											if (id.charAt(j) == '+')
											{
												media += "%20";
											}
											else
											{
												media += id.charAt(j);
											}
										}
										id = media;
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									id = name + "/" + id;
									PhotoCategoryMac cat = null;
									// Reusing the cached instance keeps that subcategory's own
									// photo and folder caches across rescans.
									if(photoCatHsmp.containsKey(id))
									{
										cat = (PhotoCategoryMac)photoCatHsmp.get(id);
									}
									else
									{
										HashMap catAttr = new HashMap();
										catAttr.put("name",id);
										catAttr.put("title", str);
										catAttr.put("absolutepath",temp.getAbsolutePath());
										catAttr.put("isplaylist","false");
										catAttr.put("iswatchfolder","false");
										catAttr.put("isshortcut",String.valueOf(isShortcut()));
										catAttr.put("parentcategory",getName());
										cat = new PhotoCategoryMac(server,this,temp,catAttr);
									}
									hsmp.put(id,cat);
									// Registered in the server under the same ID so server lookups
									// by name find it.
									server.photoCategoryHsmp.put(id,cat);
								}
							}
							else
							{
								// a file may be an alias pointing to a folder
								String str = temp.getName();
								Pathname path = new Pathname();
								path.setPath(temp.getPath());
								MacOSXForker forker = new MacOSXForker();
								String strPath = temp.getAbsolutePath();
								forker.usePathname(path);
								try
								{
									// A non-directory entry may be an alias; if it resolves to a
									// directory it becomes a category whose ID and title come from
									// the alias name and whose scan path is the target.
									Pathname path3 = new Pathname(forker.makeResolved());
									strPath = path3.getPath();
								}
								catch(Exception e)
								{
								
								}
								File temp2 = new File(strPath);
								if(temp2.isDirectory())
								{
									String id = str;
									try
									{
										id = URLEncoder.encode(id,"UTF-8");
										String media = "";
										for (int j = 0; j < id.length(); j++)
										{
											if (id.charAt(j) == '+')
											{
												media += "%20";
											}
											else
											{
												media += id.charAt(j);
											}
										}
										id = media;
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									id = name + "/" + id;
									PhotoCategoryMac cat = null;
									if(photoCatHsmp.containsKey(id))
									{
										cat = (PhotoCategoryMac)photoCatHsmp.get(id);
									}
									else
									{
									
											HashMap catAttr = new HashMap();
											catAttr.put("name",id);
											catAttr.put("title", str);
											catAttr.put("absolutepath",strPath);
											catAttr.put("isplaylist","false");
											catAttr.put("iswatchfolder","false");
											catAttr.put("isshortcut",String.valueOf(isShortcut()));
											catAttr.put("parentcategory",getName());
											cat = new PhotoCategoryMac(server,this,temp2,catAttr);
									}
									hsmp.put(id,cat);
									server.photoCategoryHsmp.put(id,cat);
								}
							}
						}
					}
					// The cache is replaced wholesale, so folders removed from disk stop being
					// listed.
					photoCatHsmp.clear();
					photoCatHsmp.putAll(hsmp);
			}
			else
			{
				Iterator iterator = photoCatHsmp.values().iterator();
				while (iterator.hasNext())
				{
					PhotoCategoryMac item = (PhotoCategoryMac)iterator.next();
					// Uses getName() as the key, which matches the ID used above because each
					// category's "name" attribute was set to that ID.
					server.photoCategoryHsmp.put(item.getName(), item);
				}
			}
		}
		catch(Exception e)
		{
				e.printStackTrace();
		}
		return photoCatHsmp;
	}
	/**
	 * Wraps each UPnP AV media server from the shared server list in a PhotoCategoryUPnPAV keyed
	 * by device ID; an exception stops the loop and returns whatever was collected.
	 */
	private HashMap getUPnPAVMediaServers()
	{
		HashMap hsmp = new HashMap();
		try
		{
			List devices = UPnPAVServer.getInstance().getMediaServers();
			for(int i = 0;i<devices.size();i++)
			{
				MediaServer  device=((MediaServer)devices.get(i));
				PhotoCategoryUPnPAV upav = new PhotoCategoryUPnPAV(device,server,pFilter,this);
				hsmp.put(device.getID(),upav);
			}
		}
		catch(Exception e)
		{
				
		}
		return hsmp;
	}
	
	/**
	 * File-name filter matching one exact, case-sensitive name: "index.html" when built with no
	 * argument, otherwise the given name.
	 */
	class CustomPageFilter implements FilenameFilter
	{
		String fileName;
		
		public CustomPageFilter()
		{
		}
		
		public CustomPageFilter(String fileName)
		{
			this.fileName = fileName;
		}
		
		public boolean accept(File dir, String name)
		{
			// A null fileName, left by the no-argument constructor, selects the "index.html"
			// default.
			if (fileName == null)
			{
				if(name.equals("index.html"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				if(name.equals(fileName))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
	}
}
