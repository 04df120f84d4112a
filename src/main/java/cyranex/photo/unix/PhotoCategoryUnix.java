/*
 * Presents a folder on the local filesystem as a photo category. Image files in the folder become
 * photos and subfolders become child categories, each built from a map of string attributes. Each
 * instance caches its file scan and its folder scan in two maps, and rescans one when its map is
 * empty or the folder's modification time has changed. Photo IDs and category objects are looked
 * up in, and registered with, the shared PhotoServer, so a rescan reuses the same IDs and child
 * objects. When a folder holds both subfolders and files, the files are listed through an extra
 * photo-only category whose name starts with "_tmp_". The category whose name matches the server's
 * "main" category also lists UPnP AV media servers.
 */
package cyranex.photo.unix;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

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

/**
 * The attrs map supplies the name, title, absolute path, shortcut flag and interval that the
 * getters return; most listing and search methods go through the private scanners getPhotoFiles
 * and getPhotoFolders.
 */
public class PhotoCategoryUnix extends PhotoCategory {
	
	private static Log log = LogFactory.getLog(PhotoCategoryUnix.class);
	
	private PhotoFilter pFilter;
	/**
	 * Holds the keys name, title, absolutepath, iswatchfolder, isshortcut and parentcategory, plus
	 * interval when a caller supplies it.
	 */
	private Map attrs;
	private PhotoServer server;
	private File absoluteFile;
	private PhotoCategoryUnix parentCat;
	/**
	 * Cached result of getFirstPhoto, valid while the folder's modification time equals
	 * firstPhotoModified.
	 */
	private PhotoUnix firstPhoto;
	private PhotoComparator pComparator;
	private String urlroot;
	private boolean isshowphotoonly;
	private boolean isiphoto;
	/**
	 * Title given to the "_tmp_" photo-only category; each constructor replaces it with the
	 * localized message when that lookup succeeds.
	 */
	private String picturesName = "Pictures";
	
	/**
	 * Folder modification time at the last file scan; getPhotoFiles compares against it to decide
	 * whether to rescan.
	 */
	private long lastModified;
	/**
	 * Folder modification time at the last subfolder scan, used the same way by getPhotoFolders.
	 */
	private long lastModified1;
	private long firstPhotoModified;
	
	/**
	 * Photo cache keyed by photo ID, filled by getPhotoFiles.
	 */
	private HashMap photoHsmp = new HashMap();
	/**
	 * Child category cache keyed by the full category name, urlroot + "/" + encoded folder name,
	 * filled by getPhotoFolders.
	 */
	private HashMap photoCatHsmp = new HashMap();
	
	/**
	 * Builds a placeholder whose attributes are all "++". findPhotoCategoryByID returns it as its
	 * not-found result, and callers check a name of "++" to spot it. absoluteFile, pFilter and
	 * server stay null, so only the attribute getters work on it.
	 */
	public PhotoCategoryUnix() {
		super();
		this.pComparator = new PhotoComparator();
		this.urlroot = "photo";
		this.isshowphotoonly = false;
		this.isiphoto = false;
		this.picturesName = "Pictures";
		this.lastModified = 0;
		this.lastModified1 = 0;
		this.photoCatHsmp = new HashMap();
		this.photoHsmp = new HashMap();
		
		this.attrs = new HashMap();
		this.attrs.put("name", "++");
		this.attrs.put("title", "++");
		this.attrs.put("absolutepath", "++");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "++");
		
		try {
			// Reads the message as ISO-8859-1 bytes and decodes them with the charset named by
			// "Encode.Type"; on any failure the plain "Pictures" default stays.
			this.picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds a category straight from a folder, with an empty parent name and urlroot "photo". The
	 * name is the folder name, URL-encoded.
	 */
	public PhotoCategoryUnix(PhotoFilter pFilter, File folder, PhotoServer server) {
		super();
		this.pComparator = new PhotoComparator();
		this.pFilter = pFilter;
		this.absoluteFile = folder;
		this.urlroot = "photo";
		this.isshowphotoonly = false;
		this.isiphoto = false;
		this.picturesName = "Pictures";
		this.photoCatHsmp = new HashMap();
		this.photoHsmp = new HashMap();
		this.server = server;
		String title = folder.getName();
		String absolutePath = title;
		
		try {
			// URLEncoder turns a space into '+' and a literal '+' into "%2B", so every '+' left
			// after encoding stands for a space.
			absolutePath = URLEncoder.encode(absolutePath, "UTF-8");
			
			// URLEncoder turns spaces into '+'; use "%20" instead
			String newAbsolutePath = "";
			
			// Example: folder "My Trip" encodes to "My+Trip", and this loop turns it into
			// "My%20Trip".
			for (int i=0; i<absolutePath.length(); i++) {
				if (absolutePath.charAt(i) == '+') {
					newAbsolutePath += "%20";
				} else {
					newAbsolutePath += absolutePath.charAt(i);
				}
			}
			
			absolutePath = newAbsolutePath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.attrs = new HashMap();
		this.attrs.put("name", absolutePath);
		this.attrs.put("title", title);
		// The real filesystem path is stored unencoded; the other constructor rebuilds
		// absoluteFile from this key.
		this.attrs.put("absolutepath", folder.getAbsolutePath());
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
		
		try {
			this.picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Used for child, watch-folder and "_tmp_" categories. The caller's attrs map is kept as
	 * given, not copied. An exception, such as one from a missing absolutepath, is swallowed, and
	 * every field after the failing step stays unset.
	 */
	public PhotoCategoryUnix(String urlroot, PhotoFilter pFilter, Map attrs, PhotoCategoryUnix parentCat, PhotoServer server) {
		super();
		this.pComparator = new PhotoComparator();
		try {
			this.urlroot = urlroot;
			this.pFilter = pFilter;
			this.attrs = attrs;
			this.parentCat = parentCat;
			this.absoluteFile = new File((String)attrs.get("absolutepath"));
			this.server = server;
		} catch (Exception e) {
		}
		
		try {
			this.picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		} catch (Exception e) {
		}
	}
	
	public void setShowPhotoOnly(boolean isshowphotoonly) {
		this.isshowphotoonly = isshowphotoonly;
	}
	public boolean isShowPhotoOnly() {
		return this.isshowphotoonly;
	}
	
	public void setiPhoto(boolean isiphoto) {
		this.isiphoto = isiphoto;
	}
	public boolean isiPhoto() {
		return this.isiphoto;
	}
	
	/**
	 * Returns false when the key is missing (the null cast leads to a caught exception) or holds
	 * anything other than "true".
	 */
	public boolean isShortcut() {
		try {
			if ((((String)this.attrs.get("isshortcut")).equals("true")) ) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isUPnPAVFolder() {
		return false;
	}
	
	public boolean isNetworkFolder() {
		return false;
	}
	
	/**
	 * Counts everything getPhotoCategories returns, so the "_tmp_" entry and any UPnP AV servers
	 * are included.
	 */
	public int getCategoryCount() {
		return getPhotoCategories().size();
	}
	
	public void setName(String name) {
		try {
			this.attrs.put("name", name);
		} catch (Exception e) {
		}
	}
	
	public String getName() {
		try {
			return (String)this.attrs.get("name");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Starts from the stored title. It reads an XML file only when isCustomApp returns true, which
	 * it never does in this class. That file is absolutepath/xml/<language>.xml, falling back to
	 * the default language. The first "custom" child element of the root then supplies the title.
	 */
	public String getTitle() {
		String title = (String)this.attrs.get("title");
		
		if (isCustomApp()) {
			try {
				File xmlFile = new File((String)this.attrs.get("absolutepath") + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getLanguage().toLowerCase() + ".xml");
				
				if (!xmlFile.exists()) {
					xmlFile = new File((String)this.attrs.get("absolutepath") + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getDefaultLanguage().toLowerCase() + ".xml");
				}
				if (xmlFile.exists()) {
					try {
						SAXReader sr = new SAXReader();
						Document doc = sr.read(xmlFile);
						Element elmRoot = doc.getRootElement();
						Iterator it = elmRoot.elementIterator();
						
						while (it.hasNext()) {
							Element elm = (Element)it.next();
							
							if ("custom".equals(elm.getName())) {
								title = elm.attributeValue("title");
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
		}
		
		return title;
	}
	
	public boolean isCustomApp() {
		return false;
	}
	
	public String getPath() {
		// With the default urlroot this yields "myphoto".
		return "my" + this.urlroot;
	}
	
	public String getAbsolutePath() {
		return this.absoluteFile.getAbsolutePath();
	}
	
	public String getURLRoot() {
		return this.urlroot;
	}
	
	public String getInterval() {
		try {
			// A missing key gives null rather than "": HashMap.get does not throw.
			return (String)this.attrs.get("interval");
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Strips the five-character "_tmp_" prefix, so a photo-only category shares its parent's
	 * playlist. For example, "_tmp_photo/Trip" becomes "photo/Trip".
	 */
	public String getPlayList() {
		String categoryName = getName();
		
		if (categoryName.startsWith("_tmp_")) {
			return server.getPlayList(categoryName.substring(5));
		} else {
			return server.getPlayList(categoryName);
		}
	}
	
	public List getBackgroundMusics() {
		return null;
	}
	
	/**
	 * Looks the ID up in the cached scan of this folder only, not in subfolders; returns null when
	 * the ID is absent or the scan fails.
	 */
	public Photo getPhoto(String id) {
		try {
			Map pHsmp = getPhotoFiles(this.absoluteFile, this.urlroot);
			
			PhotoUnix pUnix = null;
			
			if (pHsmp.containsKey(id)) {
				pUnix = (PhotoUnix)pHsmp.get(id);
			}
			
			return pUnix;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Rescans when nothing is cached or the folder's modification time has changed. The scan uses
	 * a fresh PhotoFilter rather than pFilter and does not skip hidden files. It picks the first
	 * regular file in File.list order, which the filesystem decides and which is not sorted.
	 */
	public Photo getFirstPhoto() {
		File accessFolder = this.absoluteFile;
		
		if (this.firstPhoto == null || (accessFolder.exists() && accessFolder.lastModified() != this.firstPhotoModified)) {
			this.firstPhotoModified = accessFolder.lastModified();
			this.firstPhoto = null;
			// File.list returns null when the path is not a directory or cannot be read, hence the
			// null guard on the loop bound.
			String[] fileList = accessFolder.list(new PhotoFilter());
			
			int loop = (fileList == null) ? 0 : fileList.length;
			
			for (int i=0; i<loop; i++) {
				File f = new File(accessFolder.getAbsolutePath() + File.separator + fileList[i]);
				if (f.isFile()) {
					String pTitle = f.getName();
					String pLmdfd = String.valueOf(f.lastModified());
					
	    			String absolutePath = "";
	    			
	    			try {
	    				absolutePath = URLEncoder.encode(f.getName(),"UTF-8");
	    				
	    				String newAbsolutePath = "";
	    				
	    				for (int j=0; j<absolutePath.length(); j++) {
	    					if (absolutePath.charAt(j) == '+') {
	    						newAbsolutePath += "%20";
	    					} else {
	    						newAbsolutePath += absolutePath.charAt(j);
	    					}
	    				}
	    				
	    				absolutePath = newAbsolutePath;
	    				
	    				pTitle = URLEncoder.encode(pTitle,"UTF-8");
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}

		    		// Example: urlroot "photo/Trip" and file "a b.jpg" give the path
		    		// "photo/Trip/a%20b.jpg". The name, built next from the '+'-encoded title,
		    		// becomes "photo-Trip-a+b.jpg".
		    		if (!this.urlroot.equals("")) {
		    			absolutePath = this.urlroot + "/" +absolutePath;
		    		}

		    		String name = this.urlroot.replaceAll("/", "-")+ "-" + pTitle;
		    		// Splits at the last dot, so "beach.day.jpg" gives the title "beach.day" and
		    		// the extension "jpg".
		    		int dot = f.getName().lastIndexOf('.');
					String title = f.getName().substring(0, dot);
					String extension = f.getName().substring(dot+1);
				
					Map pMp = new HashMap();
					pMp.put("oldname", name);
					pMp.put("name", name);
					pMp.put("title", title);
					pMp.put("extension", extension);
					pMp.put("path", absolutePath);
					pMp.put("filepath", f.getAbsolutePath());
					pMp.put("absolutepath", f.getAbsolutePath());
					pMp.put("isshortcut", String.valueOf(isShortcut()));
					pMp.put("parentcategory", getName());
					pMp.put("lastmodified", pLmdfd);
	
					this.firstPhoto = new PhotoUnix(pMp);
					
					// A file whose absolute path already has a cached ID keeps that ID. Otherwise
					// a new ID is allocated, the photo is registered and it is saved at once as a
					// one-element batch.
					String photoID = server.getCachedPhotoID(f.getAbsolutePath());

					if (photoID != null) {
						this.firstPhoto.setId(photoID);
					} else {
						photoID = server.getNewPhotoID();
						this.firstPhoto.setId(photoID);
	
						server.addCachedPhoto(this.firstPhoto);

						List cachedPhotos = new ArrayList();
						cachedPhotos.add(this.firstPhoto);
						server.saveCachedPhoto(cachedPhotos);
					}
					
					// Stops after the first regular file, so at most one photo is built per
					// rescan.
					break;
				}
			}
		}
		
		return this.firstPhoto;
	}
	
	/**
	 * Copies the cached map's values into a new list and sorts them with pComparator. On error it
	 * logs and returns whatever was collected.
	 */
	public List getPhotos() {
		List photoList = new ArrayList();
		try {
			Map pHsmp = getPhotoFiles(this.absoluteFile, this.urlroot);
			
			Iterator pIt = pHsmp.values().iterator();
			
			while (pIt.hasNext()) {
				photoList.add(pIt.next());
			}

			Collections.sort(photoList, this.pComparator);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getPhotos()]", e);
			}
		}
		
		return photoList;
	}
	
	/**
	 * Gives this folder's sorted photos, then each child's photos, recursively and without a final
	 * sort. Children named "_tmp_" are skipped because they share this folder's path and would
	 * repeat its photos.
	 */
	public List getPhotos(boolean includeSubCategories) {
		List photoList = new ArrayList();
		try {
			photoList.addAll(getPhotos());
			
			if (includeSubCategories) {
				List pcl = getPhotoCategories();
				int totalcat = pcl.size();
				for (int i=0; i<totalcat; i++) {
					PhotoCategory pc = (PhotoCategory)pcl.get(i);
					
					if (!pc.getName().startsWith("_tmp_")) {
						photoList.addAll(pc.getPhotos(includeSubCategories));
					}
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getAllPhotos()]", e);
			}
		}
		
		return photoList;
	}
	
	/**
	 * Gives the same result as getPhotos: a fresh list sorted with pComparator.
	 */
	public List getSortedPhotos() {
		List photoList = new ArrayList();
		try {
			Map pHsmp = getPhotoFiles(this.absoluteFile, this.urlroot);
			
			Iterator pIt = pHsmp.values().iterator();
			
			while (pIt.hasNext()) {
				photoList.add(pIt.next());
			}

			Collections.sort(photoList, this.pComparator);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getPhotos()]", e);
			}
		}
		
		return photoList;
	}
	
	public List getRandomPhotos() {
		List photos = getPhotos();
		// Shuffles the fresh list from getPhotos, so the cached map keeps its content.
		Collections.shuffle(photos);
		return photos;
	}
	
	/**
	 * Gathers this folder's photos and, when asked, the photos of every non-"_tmp_" child, then
	 * shuffles the whole list once.
	 */
	public List getRandomPhotos(boolean includeSubCategories) {
		List photoList = new ArrayList();
		try {
			Map pHsmp = getPhotoFiles(this.absoluteFile, this.urlroot);
			
			Iterator pIt = pHsmp.values().iterator();
			
			while (pIt.hasNext()) {
				photoList.add(pIt.next());
			}
			
			if (includeSubCategories) {
				List pcl = getPhotoCategories();
				int totalcat = pcl.size();
				for (int i=0; i<totalcat; i++) {
					PhotoCategory pc = (PhotoCategory)pcl.get(i);
					
					if (!pc.getName().startsWith("_tmp_")) {
						photoList.addAll(pc.getPhotos(includeSubCategories));
					}
				}
			}

			Collections.shuffle(photoList);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getAllPhotos()]", e);
			}
		}
		
		return photoList;
	}
	
	public PhotoCategory getPhotoCategory(String categoryName) {
		// The key is the full child name, such as "photo/My%20Trip". Only direct subfolders are
		// found; anything else gives null.
		Map pCatHsmp = getPhotoFolders(this.absoluteFile, this.urlroot);
		
		return (PhotoCategory)pCatHsmp.get(categoryName);
	}
	
	/**
	 * Returned order: UPnP AV categories (root only), then the "_tmp_" category, then subfolders
	 * sorted with PhotoCategoryComparator. A photo-only category returns an empty list.
	 */
	public List getPhotoCategories() {
		List photoCatList = new LinkedList();
		
		if (this.isshowphotoonly) {
			return photoCatList;
		}
		
		try {
			Map pCatHsmp = getPhotoFolders(this.absoluteFile, this.urlroot);

			if (pCatHsmp.size() > 0) {
				Iterator rIt = pCatHsmp.values().iterator();
				
				while (rIt.hasNext()) {
					photoCatList.add(rIt.next());
				}

				// Sorting happens before the "_tmp_" and UPnP entries are inserted at index 0, so
				// those stay ahead of the sorted subfolders.
				Collections.sort(photoCatList, new PhotoCategoryComparator());

				boolean isPhotoCateogryExists = false;
				// Checks for at least one visible regular file that pFilter accepts. This check
				// runs only when subfolders exist, so a folder without subfolders gets no "_tmp_"
				// entry.
				File[] fList = this.absoluteFile.listFiles(this.pFilter);
				
				for (int k=0; k<fList.length; k++) {
					if (!fList[k].isHidden() && fList[k].isFile()) {
						isPhotoCateogryExists = true;
						break;
					}
				}

				// Photos lying directly in this folder are listed under a "_tmp_" photo-only category
				if (isPhotoCateogryExists) {
					// Reuses the server's cached "_tmp_" category when one exists, and treats the
					// "++" placeholder as missing. A new one gets this folder's path, this
					// instance as parent and the photo-only flag, so it lists files and no
					// subfolders.
					PhotoCategoryUnix pCategory = (PhotoCategoryUnix)server.getCachedPhotoCategory("_tmp_" + getName());

					if (pCategory == null || pCategory.getName().equals("++")) {
						Map attrs = new HashMap();
						attrs.put("name", "_tmp_" + getName());
						attrs.put("title", this.picturesName);
						attrs.put("absolutepath", this.absoluteFile.getAbsolutePath());
						attrs.put("iswatchfolder", "false");
						attrs.put("isshortcut", String.valueOf(isShortcut()));
						attrs.put("parentcategory", getName());

						pCategory = new PhotoCategoryUnix(this.urlroot, this.pFilter, attrs, this, server);
						pCategory.setShowPhotoOnly(true);
					}

					photoCatList.add(0, pCategory);
					
					// The "_tmp_" category is registered with the server on every call, whether it
					// was reused or newly built.
					server.addPhotoCategory(pCategory);
				}
			}
			
			// The root is recognized by comparing names with the server's "main" category.
			if (getName().equals(server.getPhotoCategory("main").getName())) {
				// getUPnPAVMediaServers builds and registers one category per media server on each
				// call.
				Map attrs = getUPnPAVMediaServers();
				List upnpavFolders = new ArrayList();
	
				Iterator it = attrs.values().iterator();
				
				while (it.hasNext()) {
					upnpavFolders.add(it.next());
				}
	
				Collections.sort(upnpavFolders, new PhotoCategoryComparator());
				
				photoCatList.addAll(0, upnpavFolders);
			}// end UPnP
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getPhotoCategories()]", e);
			}
		}
		
		return photoCatList;
	}
	
	/**
	 * Builds the same list as getPhotoCategories, in an ArrayList and with its own log tag.
	 */
	public List getSortedPhotoCategories() {
		List photoCatList = new ArrayList();
		
		if (this.isshowphotoonly) {
			return photoCatList;
		}
		
		try {
			Map pCatHsmp = getPhotoFolders(this.absoluteFile, this.urlroot);

			if (pCatHsmp.size() > 0) {
				Iterator rIt = pCatHsmp.values().iterator();
				
				while (rIt.hasNext()) {
					photoCatList.add(rIt.next());
				}

				Collections.sort(photoCatList, new PhotoCategoryComparator());

				boolean isPhotoCateogryExists = false;
				File[] fList = this.absoluteFile.listFiles(this.pFilter);
				
				for (int k=0; k<fList.length; k++) {
					if (!fList[k].isHidden() && fList[k].isFile()) {
						isPhotoCateogryExists = true;
						break;
					}
				}

				if (isPhotoCateogryExists) {
					PhotoCategoryUnix pCategory = (PhotoCategoryUnix)server.getCachedPhotoCategory("_tmp_" + getName());

					if (pCategory == null || pCategory.getName().equals("++")) {
						Map attrs = new HashMap();
						attrs.put("name", "_tmp_" + getName());
						attrs.put("title", this.picturesName);
						attrs.put("absolutepath", this.absoluteFile.getAbsolutePath());
						attrs.put("iswatchfolder", "false");
						attrs.put("isshortcut", String.valueOf(isShortcut()));
						attrs.put("parentcategory", getName());

						pCategory = new PhotoCategoryUnix(this.urlroot, this.pFilter, attrs, this, server);
						pCategory.setShowPhotoOnly(true);
					}

					photoCatList.add(0, pCategory);
					
					server.addPhotoCategory(pCategory);
				}
			}

			if (getName().equals(server.getPhotoCategory("main").getName())) {
				Map attrs = getUPnPAVMediaServers();
				List upnpavFolders = new ArrayList();
	
				Iterator it = attrs.values().iterator();
				
				while (it.hasNext()) {
					upnpavFolders.add(it.next());
				}
	
				Collections.sort(upnpavFolders, new PhotoCategoryComparator());
				
				photoCatList.addAll(0, upnpavFolders);
			}// end UPnP
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getSortedPhotoCategories()]", e);
			}
		}
		
		return photoCatList;
	}
	
	/**
	 * Gives each direct subfolder followed by its descendants, depth first, in HashMap iteration
	 * order without sorting. It adds no "_tmp_" or UPnP entries and ignores the photo-only flag.
	 */
	public List getPhotoCategories(boolean includeSubCategories) {
		List photoCatList = new ArrayList();
		
		Map pCatHsmp = getPhotoFolders(this.absoluteFile, this.urlroot);
		
		if (pCatHsmp.size() > 0) {
			Iterator rIt = pCatHsmp.values().iterator();
			
			while (rIt.hasNext()) {
				PhotoCategory pc = (PhotoCategory)rIt.next();
				
				photoCatList.add(pc);
				
				if (includeSubCategories) {
					photoCatList.addAll(pc.getPhotoCategories(includeSubCategories));
				}
			}
		}
		
		return photoCatList;
	}
	
	public PhotoCategory getPhotoCategoryParent() {
		return this.parentCat;
	}
	
	/**
	 * Finds photos whose title contains the keyword, case-sensitive. The ID set removes duplicates
	 * only among this folder's own photos. A null keyword gives an empty list.
	 */
	public List findPhotos(String keyword) {
		List list = new ArrayList();
		Set ids = new HashSet();

		if (keyword != null) {
			// Photo
			List photos = getPhotos();
			
			Iterator it = photos.iterator();
			while (it.hasNext()) {
				PhotoUnix p = (PhotoUnix)it.next();
				String title = p.getTitle();
				
				if (title == null) {
					title = "";
				}
				
				if (title.indexOf(keyword) >= 0) {
					String id = p.getId();
					
					if (!ids.contains(id)) {
						ids.add(id);
						list.add(p);
					}
				}
			}
			// Clears only the fresh list built by getPhotos; the cached map is untouched.
			photos.clear();
			
			// Sub-Category
			it = getPhotoCategories().iterator();
			while (it.hasNext()) {
				PhotoCategory pc = (PhotoCategory)it.next();
				
				if (!pc.getName().startsWith("_tmp_")) {
					list.addAll(pc.findPhotos(keyword));
				}
			}
			
			Collections.sort(list, this.pComparator);
		}
		
		return list;
	}
	
	/**
	 * Checks this folder's photos first, then searches subfolders depth first through
	 * getPhotoFolders, so "_tmp_" and UPnP categories are never searched. A null ID, or no match,
	 * gives null.
	 */
	public Photo findPhotoByID(String id) {
		if (id != null) {
			List photos = new ArrayList();
			
			Map pHsmp = getPhotoFiles(this.absoluteFile, this.urlroot);
			
			Iterator it = pHsmp.values().iterator();
			
			while (it.hasNext()) {
				photos.add(it.next());
			}
			
			// Photo
			it = photos.iterator();
			while (it.hasNext()) {
				PhotoUnix p = (PhotoUnix)it.next();
				String pid = p.getId();
				
				if (pid == null) {
					pid = "";
				}
				
				if (pid.equals(id)) {
					return p;
				}
			}
			
			// Sub-Category
			List photoCatList = new ArrayList();
			
			// pHsmp is the instance's photoHsmp field itself, so this empties the photo cache. The
			// next getPhotoFiles call then rescans because the map is empty.
			pHsmp.clear();
			
			Map pCatHsmp = getPhotoFolders(this.absoluteFile, this.urlroot);

			if (pCatHsmp.size() > 0) {
				it = pCatHsmp.values().iterator();
				
				while (it.hasNext()) {
					photoCatList.add(it.next());
				}
			}
			
			it = photoCatList.iterator();
			
			while (it.hasNext()) {
				PhotoCategory pc = (PhotoCategory)it.next();
				Photo p = pc.findPhotoByID(id);
				if (p != null) {
					return p;	
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The ID is trimmed and then matched against direct children first. A match on a child's name
	 * returns that child. A match on "_tmp_" + a child's name returns a new photo-only category
	 * for that child, which is neither cached nor registered. For example, "_tmp_photo/Trip"
	 * matches the child "photo/Trip".
	 */
	public PhotoCategory findPhotoCategoryByID(String catID) {
		try {
			if (this.absoluteFile != null) {
				if (catID != null) {
					catID = catID.trim();
					ArrayList photoCatList = new ArrayList();

					Map pCatHsmp = getPhotoFolders(this.absoluteFile, this.urlroot);
					if (pCatHsmp.size() > 0) {
						Iterator pIt = (Iterator) pCatHsmp.values().iterator();

						while (pIt.hasNext()) {
							PhotoCategoryUnix uc = (PhotoCategoryUnix)pIt.next();
							photoCatList.add(uc);
						}
					}

					int loop = photoCatList.size();

					for (int i=0; i<loop; i++) {
						PhotoCategoryUnix pc = (PhotoCategoryUnix)photoCatList.get(i);

						String cID = pc.getName();

						if (cID == null) {
							cID = "";
						}

						if (cID.equals(catID)) {
							return pc;
						} else if (("_tmp_" + cID).equals(catID)) {
							Map attrs = new HashMap();
							attrs.put("name", "_tmp_" + pc.getName());
							attrs.put("title", pc.getTitle());
							attrs.put("absolutepath", pc.getAbsolutePath());
							attrs.put("iswatchfolder", "false");
							attrs.put("isshortcut", String.valueOf(isShortcut()));
							attrs.put("parentcategory", getName());

							pc = new PhotoCategoryUnix(pc.getURLRoot(), this.pFilter, attrs, pc, server);
							pc.setShowPhotoOnly(true);

							return pc;
						}
					}

					// Second pass: recurses into real children only. A child reports a miss by
					// returning a placeholder, so the returned name must equal catID before it
					// counts.
					for (int i=0; i<loop; i++) {
						PhotoCategory pc = (PhotoCategory)photoCatList.get(i);

						if (!pc.getName().equals("++") && !pc.getName().startsWith("_tmp_")) {
							pc = pc.findPhotoCategoryByID(catID);

							if (pc != null) {
								if (pc.getName().equals(catID)) {
									return pc;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}

		// Not found, a null absoluteFile, a null ID or an exception all give a new "++"
		// placeholder, never null.
		return new PhotoCategoryUnix();
	}

	public int getPhotoCount() {
		return getPhotos().size();
	}
	
	public int getPhotoCategoryCount() {
		return getPhotoCategories().size();
	}
	
	/**
	 * Does nothing; children come only from scanning the folder.
	 */
	public void addPhotoCategory(PhotoCategory pCategory) {
	}

	/**
	 * catName is both the URL path prefix and the name prefix for each photo. The scan skips
	 * hidden files and directories. Its result replaces the cache in one step at the end. If the
	 * folder does not exist, the previous cache is returned unchanged.
	 */
	private Map getPhotoFiles(File f, String catName) {
		try {
			// Rescan only when the cache is empty or the folder has changed
			if (f.exists() && (this.photoHsmp.size() == 0 || f.lastModified() != this.lastModified)) {
				List pList = new ArrayList();
				
				// The time is recorded before scanning. A scan that throws keeps the old map, and
				// is retried only when the folder changes again or the map is empty.
				this.lastModified = f.lastModified();

				Map pHsmp = new HashMap();
				
				File[] fList = f.listFiles(this.pFilter);
				
				for (int i=0; i<fList.length; i++) {
					if (!fList[i].isHidden() && fList[i].isFile()) {
					    	String pTitle = fList[i].getName();
						String pLmdfd = String.valueOf(fList[i].lastModified());
						
			    			String absolutePath = "";
			    			
			    			try {
			    				absolutePath = URLEncoder.encode(fList[i].getName(),"UTF-8");
			    				
			    				String newAbsolutePath = "";
			    				
			    				for (int j=0; j<absolutePath.length(); j++) {
			    					if (absolutePath.charAt(j) == '+') {
			    						newAbsolutePath += "%20";
			    					} else {
			    						newAbsolutePath += absolutePath.charAt(j);
			    					}
			    				}
			    				
			    				absolutePath = newAbsolutePath;
			    					
			    				pTitle = URLEncoder.encode(pTitle,"UTF-8");
			    			} catch (Exception e) {
			    				e.printStackTrace();
			    			}
	    		    			
				    		if (!catName.equals("")) {
				    			absolutePath = catName + "/" +absolutePath;
				    		}

				    		String name = catName.replaceAll("/", "-") + "-" + pTitle;
				    		
				    		// Example: catName "photo/My%20Trip" and file "x.jpg" give the name
				    		// "photo-My%20Trip-x.jpg" and the path "photo/My%20Trip/x.jpg".
				    		int dot = fList[i].getName().lastIndexOf('.');
							String title = fList[i].getName().substring(0, dot);
							String extension = fList[i].getName().substring(dot+1);
						
							Map pMp = new HashMap();
							pMp.put("oldname", name);
							pMp.put("name", name);
							pMp.put("title", title);
							pMp.put("extension", extension);
							pMp.put("path", absolutePath);
							pMp.put("filepath", fList[i].getAbsolutePath());
							pMp.put("absolutepath", fList[i].getAbsolutePath());
							pMp.put("isshortcut", String.valueOf(isShortcut()));
							pMp.put("parentcategory", getName());
							pMp.put("lastmodified", pLmdfd);

							PhotoUnix pUnix = new PhotoUnix(pMp);
							String photoID = server.getCachedPhotoID(fList[i].getAbsolutePath());

							// A cached ID already used earlier in this same scan is not reused;
							// that photo gets a fresh ID, so map keys never collide.
							if (photoID != null && !pHsmp.containsKey(photoID)) {
								pUnix.setId(photoID);
								pHsmp.put(photoID, pUnix);
							} else {
								photoID = server.getNewPhotoID();
								
								pUnix.setId(photoID);
								pHsmp.put(photoID, pUnix);
								
								server.addCachedPhoto(pUnix);
								
								pList.add(pUnix);
							}
					}
				}
				
				// Only photos that received new IDs are saved, in one batch per scan.
				if (pList.size() > 0) {
					server.saveCachedPhoto(pList);
				}
				
				this.photoHsmp.clear();
				this.photoHsmp.putAll(pHsmp);
			}
		} catch (Exception e) {
		}
		
		return this.photoHsmp;
	}
	
	/**
	 * Lists subfolders accepted by PhotoServer.pCatFilter. Each child name is catName + "/" + the
	 * encoded folder name. That name also becomes the child's urlroot, so paths nest one level per
	 * folder.
	 */
	private Map getPhotoFolders(File f, String catName) {
		try {
			if (f.exists() && (this.photoCatHsmp.size() == 0 || f.lastModified() != this.lastModified1)) {
				this.lastModified1 = f.lastModified();
				
				Map pHsmp = new HashMap();
				
				File[] fList = f.listFiles(PhotoServer.pCatFilter);
				for (int i=0; i<fList.length; i++) {
					String name = "";
					
					if (fList[i].isDirectory()) {
						String fTitle = fList[i].getName();
						name = fTitle;
						
						try {
							name = URLEncoder.encode(name, "UTF-8");
							
							String newName = "";
							for (int j=0; j<name.length(); j++) {
								if (name.charAt(j) == '+') {
									newName += "%20";
								} else {
									newName += name.charAt(j);
								}
							}
							name = newName;
						} catch (Exception e){
							e.printStackTrace();
						}
						
						name = catName + "/" + name;
						
						// The server's cached category for the name is reused, so a rescan returns
						// the same child objects. Only newly built children are registered.
						PhotoCategoryUnix pc = (PhotoCategoryUnix)server.getCachedPhotoCategory(name);
						
						if (pc == null) {
							Map attrs = new HashMap();
			                attrs.put("name", name);
			                attrs.put("title", fTitle);
			                attrs.put("absolutepath", fList[i].getAbsolutePath());
			                attrs.put("iswatchfolder", "false");
			                attrs.put("isshortcut", String.valueOf(isShortcut()));
			                attrs.put("parentcategory", getName());
			                
			                pc = new PhotoCategoryUnix(name, this.pFilter, attrs, this, server);
			                server.addPhotoCategory(pc);
						}
						
						pHsmp.put(name, pc);
					}
				}// end for
				
				this.photoCatHsmp.clear();
				this.photoCatHsmp.putAll(pHsmp);
			}
		} catch (Exception e) {
		}
		
		return this.photoCatHsmp;
	}
	
	/**
	 * For the root category only, builds one watch-folder category for each folder listed by
	 * getPhotoPath. Each category is keyed by and named "photo<N>", where N is the number after
	 * the last '_' in the config key. For example, a key ending in "_3" gives "photo3". Entries
	 * whose path is not a directory are skipped.
	 */
	private HashMap getWFCategories() {
		HashMap wfcategoriesMp = new HashMap();
		
		if (getName().equals(server.getPhotoCategory("main").getName())) {
			try {
				File rootUrl = null;
	            ArrayList list = getPhotoPath();
	
	            if (list != null) {
	            	int size = list.size();
	
	            	if (size > 0) {
		            	HashMap map = null;
		            	String name = null;
		            	String path = null;
		            	String extraWFTitle = null;
		            	String pathName = null;
		            	int index = 0;
		            	String url = null;
	
		            	for (int i=0; i<size; i++) {
	                    	map = (HashMap)list.get(i);
	                    	name = (String)map.get("name");
	                    	path = (String)map.get("path");
	
	                    	// A suffix that is not a number throws here; the outer catch ends the
	                    	// loop, so later entries are dropped.
	                    	index = Integer.parseInt(name.substring(name.lastIndexOf("_") + 1));
	                    	url = "/photo" + index;
	
	                    	if (map.containsKey("extrawftitle")) {
	                    		extraWFTitle = (String)map.get("extrawftitle");
	                    	} else {
	                    		extraWFTitle = null;
	                    	}
	
	                    	rootUrl = new File(path);
	                    	pathName = rootUrl.getName();

	                    	// A filesystem root has an empty name, so its absolute path is used;
	                    	// its title comes from FileSystemView's display name.
	                    	if (rootUrl.getParentFile() == null) {
	                    		pathName = rootUrl.getAbsolutePath();
	                    	}

	                    	try {
								pathName = URLEncoder.encode(pathName, "UTF-8");
								
		            			String newPathName = "";
		            			
		            			for (int j=0; j<pathName.length(); j++) {
		            				if (pathName.charAt(j) == '+') {
		            					newPathName += "%20";
		            				} else {
		            					newPathName += pathName.charAt(j);
		            				}
		            			}
		            			pathName = newPathName;
	                    	} catch (Exception e){
	                    		e.printStackTrace();
	                    	}
	
	                    	String title = "";
	
	                		if (rootUrl.isDirectory()) {
	
		            			if (extraWFTitle == null) {
		            				if (rootUrl.getParentFile() == null) {
		            					FileSystemView fsv = FileSystemView.getFileSystemView();
		            					
		            					try {
		            						title = fsv.getSystemDisplayName(rootUrl);
		            					} catch (Exception e) {
		            						title = rootUrl.getAbsolutePath();
		            					}
		            				} else {
		            					title = rootUrl.getName();
		            				}
		            			} else {
		            				title = extraWFTitle;
		            			}
		            			
		                        Map attrs = new HashMap();
		                        attrs.put("name", url.substring(1));
		                        attrs.put("title", title);
		                        attrs.put("absolutepath", rootUrl.getAbsolutePath());
		                        attrs.put("iswatchfolder", "true");
		                        attrs.put("isshortcut", "false");
		                        attrs.put("parentcategory", getName());

		                        PhotoCategoryUnix pc = new PhotoCategoryUnix(url.substring(1), this.pFilter, attrs, this, server);
		                        wfcategoriesMp.put(url.substring(1), pc);
		                        server.addPhotoCategory(pc);
		            		}
		            	}
	            	}
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}// end if
		
		return wfcategoriesMp;
	}
	
	/**
	 * Reads the configured watch-folder map of key to encoded path. Each path is URL-decoded as
	 * UTF-16, and entries are added only while watch folders are enabled. The list is sorted by
	 * the last path component. Any config failure gives an empty list.
	 */
	private ArrayList getPhotoPath() {
        ArrayList arr = new ArrayList();

        try {
			HashMap photoWFPath = ConfigLoader.getConfig().getPhotoWFPath();
			
	        if (photoWFPath != null && photoWFPath.size() > 0) {
	        	String name = null;
	        	String absoluteName = null;
	        	HashMap photoPathMp = null;
	        	
	            Iterator it = photoWFPath.keySet().iterator();
	
	            while (it.hasNext()) {
	                name = (String)it.next();
	                absoluteName = (String)photoWFPath.get(name);
	                photoPathMp = new HashMap();
	
	                if (getWFEnabled()) {
	                    absoluteName = URLDecoder.decode(absoluteName, "UTF-16");
	                    photoPathMp.put("name", name);
	                    photoPathMp.put("path", absoluteName);
	                   
	                    arr.add(photoPathMp);
	                }
	            }
	        }
        } catch (Exception e) {}

        if (arr.size() > 0) {
            // Compares the last path components with String.compareTo, which is case-sensitive;
            // filesystem roots have empty names and sort first.
            Collections.sort(arr, new Comparator() {
                public int compare(Object o1, Object o2) {
					HashMap h1 = (HashMap)o1;
                	File f1 = new File((String)h1.get("path"));
					HashMap h2 = (HashMap)o2;
                	File f2 = new File((String)h2.get("path"));
                	
                	String s1 = f1.getName();
                	String s2 = f2.getName();
                	
                	if (s1 == null) {
                		s1 = "";
                	}
                	if (s2 == null) {
                		s2 = "";
                	}
                	return s1.compareTo(s2);
                };
            });
        }// end if

        return arr;
	}

	/**
	 * Wraps each discovered media server in a PhotoCategoryUPnPAV keyed by the server's ID. Each
	 * one is registered with the photo server on every call.
	 */
	private HashMap getUPnPAVMediaServers() {
		HashMap upnpAVMediaServersMp = new HashMap();
		List servers = UPnPAVServer.getInstance().getMediaServers();
		for (int i = 0; i < servers.size(); i++) {
			MediaServer mediaServer = (MediaServer) servers.get(i);
			PhotoCategoryUPnPAV category = new PhotoCategoryUPnPAV(mediaServer, server, pFilter);
			server.addPhotoCategory(category);
			upnpAVMediaServersMp.put(mediaServer.getID(), category);
		}
		return upnpAVMediaServersMp;
	}
	
	/**
	 * Returns false when the config cannot be read.
	 */
	private boolean getWFEnabled() {
		boolean wfEnabledBoo = false;

		try {
			wfEnabledBoo = ConfigLoader.getConfig().getPhotoWFEnabled();
		} catch (Exception e) {
			return false;
		}

		return wfEnabledBoo;
	}
	
	/**
	 * Accepts only "index.html" when built without a file name, and otherwise only the exact given
	 * name; matching is case-sensitive and ignores the directory.
	 */
	class CustomPageFilter implements FilenameFilter {
        String _file;

        public CustomPageFilter() {}

		public CustomPageFilter(String file) {
			super();
			this._file = file;
		}

		public boolean accept(File root, String name) {
        	if (this._file == null) {
        		if (name.equals("index.html")) {
        			return true;
        		} else {
        			return false;
        		}
        	} else if (name.equals(this._file)) {
        		return true;
        	} else {
        		return false;
        	}
        }
    }
}
