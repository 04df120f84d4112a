package cyranex.photo.mac;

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
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoCategoryComparator;
import cyranex.photo.PhotoComparator;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;

public class PhotoCategoryDotMac extends PhotoCategory {

	private static Log log = LogFactory.getLog(PhotoCategoryDotMac.class);
	
	private PhotoFilter pFilter;
	
	private Map attrs;
	
	private PhotoServer server;
	
	private MediaServer _mediaServer;
	
	private File absoluteFile;
	
	private PhotoCategoryDotMac parentCat;
	
	private MediaCategory mediaCat;
	
	private PhotoMac firstPhoto;
	
	private PhotoComparator pComparator = new PhotoComparator();
	
	private boolean isshowphotoonly = false;
	
	private boolean isiphoto = false;
	
	private String picturesName = "Pictures";
	
	private long lastModified = 0;
	
	private long lastModified1 = 0;
	
	private HashMap photoHsmp = new HashMap();
	
	private HashMap photoCatHsmp = new HashMap();
	
	public PhotoCategoryDotMac() {
		attrs = new HashMap();
		attrs.put("name","++");
		attrs.put("title","++");
		attrs.put("absolutepath","++");
		attrs.put("iswatchfolder","false");
		attrs.put("isshortcut","false");
		attrs.put("parentcategory","++");
		try {
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Constructs a root <code>PhotoCategoryDotMac</code> object from the "Pictures" category of a media server
	 * @param mediaServer
	 * @param photoServer
	 * @param pFilter
	 */
	public PhotoCategoryDotMac(MediaServer mediaServer, PhotoServer photoServer, PhotoFilter pFilter) {
		this.pFilter = pFilter;
		this.server = photoServer;	
		this._mediaServer = mediaServer;
		
		List mediaCategories = _mediaServer.getMediaCategories();
		int catSize = mediaCategories.size();
		for (int i=0; i<catSize; i++) {
			MediaCategory mCat = (MediaCategory) mediaCategories.get(i);
			if ("Pictures".equals(mCat.getTitle())) {
				this.mediaCat = mCat;
				break;
			}
		}
		
		attrs = new HashMap();
		attrs.put("name",_mediaServer.getID());
		attrs.put("title",_mediaServer.getName());
		attrs.put("iswatchfolder","false");
		attrs.put("isshortcut","false");
		attrs.put("parentcategory","");
		
		try {
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Constructs a new <code>PhotoCategoryDotMac</code>
	 * @param pFilter
	 * @param mediaCat
	 * @param parentCat
	 * @param server
	 */
	public PhotoCategoryDotMac(PhotoFilter pFilter, MediaCategory mediaCat, PhotoCategoryDotMac parentCat, PhotoServer server) {
		try {
		this.pFilter = pFilter;
		this.parentCat = parentCat;
		this.server = server;
		this.mediaCat = mediaCat;
		
		attrs = new HashMap();
		attrs.put("name",mediaCat.getID());
		attrs.put("title",mediaCat.getTitle());
		attrs.put("iswatchfolder","false");
		attrs.put("isshortcut","false");
		attrs.put("parentcategory","");
		} catch(Exception e){			
		}
		try {
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		} catch(Exception e) {
			
		}
	}
	
	
	/**
	 * 
	 * @param isshowphotoonly
	 */
	public void setShowPhotoOnly(boolean isshowphotoonly) {
		this.isshowphotoonly = isshowphotoonly;
	}
	
	 
	public boolean isShowPhotoOnly()
	{
		return this.isshowphotoonly;		
	}
	
	/**
	 * 
	 * @param isiphoto
	 */
	public void setiPhoto(boolean isiphoto) {
		this.isiphoto = isiphoto;
	}
	
	 
	public boolean isiPhoto()
	{
		return this.isiphoto;		
	}
	
	/**
	 * Indicates whether this photo category is shortcut
	 * @return <code>true</code> if this photo category is shortcut otherwise <code>false</code>
	 */
	public boolean isShortcut() {
		return false;
	}
	
	public boolean isUPnPAVFolder() {
		return true;
	}
	
	public boolean isNetworkFolder() {
		return true;
	}
	
	/**
	 * Get the category count
	 */
	public int getCategoryCount() {
		return getPhotoCategories().size();
	}

	/**
	 * Sets the name of the photo category
	 * @param newName new name
	 */
	public void setName(String newName) {
		try{
			attrs.put("name",newName);	
		} catch (Exception e) { }
	}
	
	/**
	 * Gets the name of the photo category
	 * @return name of the photo category
	 */
	public String getName() {
		try {
			return (String) attrs.get("name");
		} catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 *  gets the title of photo directory
	 */
	public String getTitle(){
		try{
			return ((String) attrs.get("title"));				
		} catch(Exception e) {
			return "";
		}
	}
	
	/**
	 *  Indicates whether this category is a custom application
	 */
	public boolean isCustomApp(){
		return false;
	}
	
	/**
	 *  Gets the path of photo directory
	 */
	public String getPath(){
		return null;
	}
	
	/**
	 * Gets the absolute path of photo directory
	 */
	public String getAbsolutePath(){
		return absoluteFile == null ? null : absoluteFile.getAbsolutePath();
	}
	
	/**
	 * Gets the URL root of media server
	 */
	public String getURLRoot(){
		return null;
	}
	
	/**
	 * Gets the interval attribute of the category
	 */
	public String getInterval(){
		try {
			return (String) attrs.get("interval");
		} catch(Exception e){
			return "";
		}
	}
	
	/**
	 * Gets the playlist of the photo category
	 */
	public String getPlayList(){
		String name = getName();
		if (name.startsWith("_tmp_"))
			return server.getPlayList(name.substring("_tmp_".length()));
		else
			return server.getPlayList(name);
	}
	
	public List getBackgroundMusics() {
		return null;
	}
	
	/**
	 * Gets the particular Photo object
	 * @param id the id of photo to retrieve
	 * @return Photo object if found, otherwise <code>null</code>
	 */
	public Photo getPhoto(String id) {
		return findPhotoByID(id);
	}
	
	/**
	 * Gets the first Photo of the structure
	 * @return Photo object, <code>null</code> if there is none
	 */
	public Photo getFirstPhoto(){
		try {
			return (Photo) this.getPhotoFiles().get(0);
		} catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Gets all the photos in the photo category
	 * @return empty list if no photos are found
	 */
	public List getPhotos() {
		List photos = new ArrayList();
		
		try {
			photos = this.getPhotoFiles();
			Collections.sort(photos,this.pComparator);
		}catch (Exception e){
		}
		return photos;
	}
	
	/**
	 * Gets all the photos in the photo category, optionally including subcategories
	 * @return empty list if no photos are found
	 */
	public List getPhotos(boolean includeSubCategories) {
		List list = new ArrayList();
		try {
			list.addAll(getPhotos());
			if(includeSubCategories){
				List categories = getPhotoCategories();
				int size = categories.size();
				for(int i=0; i<size; i++){
					PhotoCategory category = (PhotoCategory)categories.get(i);
					if (!category.getName().startsWith("_tmp_"))
						list.addAll(category.getPhotos(includeSubCategories));
				}
			}
		} catch (Exception e){
			if (log.isErrorEnabled())
				log.error( "[getAllPhotos()]", e);
		}
		return list;
	}
	
	/**
	 * Gets all the list of photos on a category, sorted by photo comparator
	 * @return the sorted set photo list
	 */
	public List getSortedPhotos(){
		List list = getPhotos();
		Collections.sort(list,this.pComparator);
		return list;
	}
	
	/**
	 * Gets all the list of photos on a category, sorted randomly
	 * @return the sorted set photo list
	 */
	public List getRandomPhotos(){
		List list = getPhotos();
		Collections.shuffle(list);
		return list;
	}
	
	/**
	 * Not supported for this category
	 * @return <code>null</code>
	 */
	public List getRandomPhotos(boolean includeSubCategories){
		return null;
	}	
	
	/**
	 * Gets the particular category under the category
	 * @param name the name of the category to locate
	 * @return category if success otherwise <code>null</code>
	 */
	public PhotoCategory getPhotoCategory(String name){
		PhotoCategory pCat = null;
		List list = getPhotoFolders();
		Iterator i = list.iterator();
		while(i.hasNext()) {
			pCat = (PhotoCategory)i.next();
			if (pCat.getName().equals(name))
				return pCat;
		}
		return null;
	}

	/**
	 * Gets all the photo categories under a particular photo category
	 * @return empty list if no categories are defined
	 */
	public List getPhotoCategories() {
		return getPhotoFolders();
	}
	
	/**
	 * Gets all the photo categories, sorted
	 * @return empty list if no categories are defined
	 */
	public List getSortedPhotoCategories(){
		List list = getPhotoCategories();
		Collections.sort(list,new PhotoCategoryComparator());
		return list;
	}
	
	/**
	 * Not supported for this category
	 * @return <code>null</code>
	 */
	public List getPhotoCategories(boolean includeSubCategories){
		return null;
	}
	
	/**
	 * Gets the parent category
	 * @return the parent category of this category, <code>null</code> if this category
	 * is the root category
	 */
	public PhotoCategory getPhotoCategoryParent(){
		return this.parentCat;
	}
	
	/**
	 * Finds all the related photos whose title contains a specified keyword
	 * @return all photos whose title contain <code>keyword</code>
	 */
	public List findPhotos(String keyword){
		List list = new ArrayList();
		Set idSet = new HashSet();
		if (keyword != null){
			List childList = getPhotos();
			Iterator i = childList.iterator();
			while(i.hasNext()){
				Photo photo = (Photo) i.next();
				String photoTitle = photo.getTitle();
				
				if (photoTitle == null)
					photoTitle = "";
				int index = photoTitle.indexOf(keyword);
				if (index >= 0) {
					String photoId = photo.getId();
					if (!idSet.contains(photoId)) {
						idSet.add(photoId);
						list.add(photo);
					}
				}
			}
			childList.clear();
			childList = getPhotoCategories();
			i = childList.iterator();
			while(i.hasNext()){
				PhotoCategory category = (PhotoCategory) i.next();
				childList = category.findPhotos(keyword);
				list.addAll(childList);
			}
			Collections.sort(list,pComparator);
		}
		return list;
	}
	
	/**
	 * Gets the photo with a particular ID in a given photo category
	 * @param photoID identifier that matches different photos
	 */
	public Photo findPhotoByID(String photoID){
		Photo photo = null;
		
		if (photoID != null){
			List childList = getPhotos();
			Iterator i = childList.iterator();
			while(i.hasNext()){
				photo = (Photo) i.next();
				String _photoID = photo.getId();
				if (_photoID == null)
					_photoID = "";
				if (_photoID.equals(photoID))
					return photo;
			}
			childList = getPhotoCategories();
			i = childList.iterator();
			while(i.hasNext()){
				PhotoCategory category = (PhotoCategory) i.next();
				photo = category.findPhotoByID(photoID);
				if (photo != null && photo.getId().equals(photoID))
					return photo;
			}
		}
		return null;
	}
	
	public PhotoCategory findPhotoCategoryByID(String nameID){
		PhotoCategory pCat = null;
		
		if (nameID != null){
			List childList = getPhotoCategories();
			Iterator i = childList.iterator();
			while(i.hasNext()){
				pCat = (PhotoCategory) i.next();
				String _nameID = pCat.getName();
				if (_nameID == null)
					_nameID = "";
				if (_nameID.equals(nameID))
					return pCat;
			}
			i = childList.iterator();
			while(i.hasNext()){
				pCat = (PhotoCategory) i.next();	
				if (nameID.startsWith(pCat.getName())) {
					pCat = pCat.findPhotoCategoryByID(nameID);
					if (pCat != null && pCat.getName().equals(nameID))
						return pCat;
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets the total number of photos under the photo category
	 */
	public int getPhotoCount(){
		return getPhotos().size();
	}
	
	/**
	 * Get a count of all categories under the current category
	 */
	public int getPhotoCategoryCount(){
		return getPhotoCategories().size();
	}
	
	/**
	 * Does nothing for this category
	 */
	public void addPhotoCategory(PhotoCategory category){
		
	}
	
	/**
	 * Gets the list of available photo files
	 * @return list of available photos
	 */
	private List getPhotoFiles(){
		if (this.mediaCat == null)
			return new ArrayList();
		List list = this.mediaCat.getMedias();
		ArrayList physicalPhotos = new ArrayList();
		for(int i=0; i<list.size(); i++){
			PhotoMac ph = new PhotoMac((Media)list.get(i));
			physicalPhotos.add(ph);
			server.addCachedPhoto(ph);
		}
	
		return physicalPhotos;
	}
	
	private List getPhotoFolders() {
		if (mediaCat == null)
			return new ArrayList();
		List list = mediaCat.getMediaCategories();
		List physicalPCats = new ArrayList();
		for(int i=0; i<list.size(); i++){
			MediaCategory mediaCat = (MediaCategory) list.get(i);
			PhotoCategoryDotMac pCat = new PhotoCategoryDotMac(pFilter, mediaCat,this,server);
			physicalPCats.add(pCat);
			//add cache photo category
			server.addPhotoCategory(pCat);
		}
		return physicalPCats;
	}
}
