/*
 * Presents one UPnP AV media server's picture tree as a photo category tree. The root instance is
 * built from a MediaServer and chooses its top-level media category titled "Pictures". Each child
 * instance wraps one sub-MediaCategory and keeps a link back to its parent. Photo and folder lists
 * are not kept: each listing call builds new PhotoWin and PhotoCategoryUPnPAV wrappers from the
 * media category and registers each one with the PhotoServer. The find methods search this level
 * first and then call the same method on the child categories.
 */
package cyranex.photo.win;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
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

public class PhotoCategoryUPnPAV extends PhotoCategory{
    static Class PhotoCategoryUPnPAVClass;
    /**
     * The Class is looked up by name through loadClass, which turns a ClassNotFoundException into
     * a NoClassDefFoundError while this class is being initialised.
     */
    private static Log log = LogFactory.getLog(PhotoCategoryUPnPAVClass==null?(PhotoCategoryUPnPAVClass=loadClass("cyranex.photo.win.PhotoCategoryUPnPAV")):PhotoCategoryUPnPAVClass);
    
    private PhotoFilter pFilter;
    /**
     * Only the constructors and setName write to this map, so getInterval finds no "interval" key
     * and returns null.
     */
    private Map attrs;
    private PhotoServer server;
    private MediaServer _mediaServer;
    private File absoluteFile;  
    private PhotoCategoryUPnPAV parentCat ;
    /**
     * Stays null when no category is titled "Pictures" or the default constructor is used;
     * getPhotoFiles and getPhotoFolders then return empty lists.
     */
    private MediaCategory mediaCat;
    private PhotoWin firstPhoto;    
    private PhotoComparator pComparator = new PhotoComparator();
    private boolean isshowphotoonly = false;
    private boolean isiphoto = false;
    /**
     * Kept as "Pictures" unless a constructor can read and decode the resource text.
     */
    private String picturesName = "Pictures";
    
    private long lastModified = 0;
    private long lastModified1 = 0;
    
    private HashMap photoHsmp = new HashMap();    
    private HashMap photoCatHsmp = new HashMap();
	
    public void setShowPhotoOnly(boolean isshowphotoonly){
    	this.isshowphotoonly = isshowphotoonly;
    }
    
    public boolean isShowPhotoOnly(){
    	return isshowphotoonly;
    }
    
    public void setiPhoto(boolean isiphoto) {
    	this.isiphoto = isiphoto;
    }
    
    public boolean isiPhoto() {
    	return isiphoto;
    }    
   
    /**
     * With no media category, this instance lists no photos or folders. Its attributes hold the
     * marker "++".
     */
    public PhotoCategoryUPnPAV(){
    	super();
        attrs = new HashMap();
        attrs.put("name","++");
        attrs.put("title","++");
        attrs.put("absolutepath","++");
        attrs.put("iswatchfolder","false");
        attrs.put("isshortcut","false");
        attrs.put("parentcategory","++");	
        try{
        	// The message text is turned back into bytes as ISO-8859-1 and then decoded with the
        	// charset named by the "Encode.Type" message. Any failure leaves the default name in
        	// place.
        	picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
        }catch (Exception ex){ }
    }
    
    /**
     * Builds the root category for a whole media server. Its name is the server ID and its title
     * is the server name.
     */
    public PhotoCategoryUPnPAV(MediaServer mediaServer,PhotoServer server, PhotoFilter pFilter){
    	
    	this.pFilter = pFilter;
    	this.server = server;
    	this._mediaServer = mediaServer;
    	
    	List mediaCats = _mediaServer.getMediaCategories();
    	int mediaCatsSize = mediaCats.size();
    	for (int i=0;i<mediaCatsSize;i++)
    	{
    		MediaCategory _mc = (MediaCategory)mediaCats.get(i);
    		// Matches the literal title, not picturesName. The first match in list order wins, so
    		// with top-level titles ["Music", "Pictures", "Video"] the second entry is chosen.
    		if ("Pictures".equals(_mc.getTitle())){
    			this.mediaCat = _mc;
    			break;
    		}
    	}
	    	attrs = new HashMap();
	    	attrs.put("name",mediaServer.getID());
	    	attrs.put("title",mediaServer.getName());
	        attrs.put("iswatchfolder","false");
	        attrs.put("isshortcut","false");
	        attrs.put("parentcategory","");        
		    
		    //initialize name from resource
		    try{
		    	picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		    }catch (Exception ex){ }	    	    
    }
    
    /**
     * Builds a child category from one media category. Both the server and the filter are
     * inherited from the parent that calls it.
     */
    public PhotoCategoryUPnPAV(PhotoFilter pFilter, MediaCategory mediaCat,PhotoCategoryUPnPAV parentCat,PhotoServer server){
    	try{
	    	this.pFilter = pFilter;
	        this.parentCat = parentCat;
	        this.server = server;
	        this.mediaCat = mediaCat;
	        
	        attrs = new HashMap();
	        // If mediaCat is null, this line throws and the exception is swallowed. attrs then
	        // exists but holds no keys, so getName and getTitle return null.
	        attrs.put("name",mediaCat.getID());
	        attrs.put("title",mediaCat.getTitle());
	        attrs.put("iswatchfolder","false");
	        attrs.put("isshortcut","false");
	        attrs.put("parentcategory","");
    	}catch(Exception ex){
    		
    	}
    	
        //initialize name from resource
        try{
        	picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
        }catch (Exception ex){ }
    }

    /**
     * Each call rebuilds the child wrappers and registers them again with the server.
     */
    public int getCategoryCount(){
    return getPhotoCategories().size();
    }
    
    public void setName(String name){
    try{
    attrs.put("name",name);
    }catch(Exception e){
    }
    }

    /**
     * Returns null, not "", when the "name" key is absent.
     */
    public String getName(){
    try{
    return (String)attrs.get("name");
    }catch(Exception e){
    e.printStackTrace();
    }
    return "";
    }

    public String getTitle(){
    try{
    return (String)attrs.get("title");
    }catch(Exception e){
    
    }
    return "";
    }
    
    public boolean isCustomApp(){
    return false;
    }
    
    public String getPath(){
    return null;
    }
    public String getAbsolutePath(){
    return absoluteFile==null?null:absoluteFile.getAbsolutePath();
    }
    
    public boolean isShortcut(){
    return false;
    }
    
    public boolean isUPnPAVFolder(){
    return true;
    }
    
    public boolean isNetworkFolder(){
    return true;
    }
    
    public String getURLRoot(){
    return null;
    }

    public String getInterval(){
    try{
    return (String)attrs.get("interval");
    }catch(Exception e){
    
    }
    return "";
    }


    /**
     * Strips a five-character "_tmp_" prefix before the lookup, so the name "_tmp_trip" asks the
     * server for the play list "trip".
     */
    public String getPlayList(){
    	String playListName = this.getName();
    	
	    if (playListName.startsWith("_tmp_")){
	    	return server.getPlayList(playListName.substring(5));
	    }
    	return server.getPlayList(playListName);
    }

    public List getBackgroundMusics() {
        return null;
    }


    public Photo getPhoto(String name){
    	return findPhotoByID(name);
    }
    
    /**
     * Reads index 0 of the unsorted media order, which may differ from the first photo of
     * getPhotos. On an empty list, get(0) throws, and that is caught so null is returned.
     */
    public Photo getFirstPhoto(){
    try{
    PhotoWin p = (PhotoWin)getPhotoFiles().get(0);
    return p;
    }catch(Exception e){
    
    }
    return null;
    }
    
    /**
     * If building or sorting fails, the exception is swallowed and the list as it stood at that
     * point is returned.
     */
    public List getPhotos(){
        List list = new ArrayList();
        try{
        list = getPhotoFiles();
        Collections.sort(list,pComparator);
        }catch(Exception e){
        } 
        return list;
    }

    /**
     * Descends depth-first through every child except those named with the "_tmp_" prefix. An
     * exception is logged and ends the walk, returning the photos gathered so far.
     */
    public List getPhotos(boolean isWithSubCategories){
	
        List list = new ArrayList();
        try{
        list.addAll(getPhotos());
        if(isWithSubCategories){
		        List catList = getPhotoCategories();
		        PhotoCategory ipcat = null;
		        for(int i=0,sz=catList.size();i<sz;i++){
			        ipcat = (PhotoCategory)catList.get(i);
			        if(!ipcat.getName().startsWith("_tmp_")){
			        	list.addAll(ipcat.getPhotos(isWithSubCategories));
			        }
		        }
        }
        }catch(Exception e){
        if(log.isErrorEnabled()){
        log.error("[getAllPhotos()]",e);
        }
        } 
        return list;
    }
    

    /**
     * getPhotos has already sorted with the same comparator, so this second sort leaves the order
     * unchanged.
     */
    public List getSortedPhotos(){
    List list = getPhotos();
    Collections.sort(list,pComparator);
    return list;
    }
    
    /**
     * Shuffling a newly built list leaves no shared state changed.
     */
    public List getRandomPhotos(){
    List list = getPhotos();
    Collections.shuffle(list);
    return list;
    }

    public List getRandomPhotos(boolean isWithSubCategories){
    return null;
    }

    /**
     * Looks only at direct children and returns the first whose name matches exactly. Each call
     * returns a new wrapper object.
     */
    public PhotoCategory getPhotoCategory(String name){
        List list = (List)getPhotoFolders();
        PhotoCategory cat = null;
        for(int i=0,sz=list.size();i<sz;i++){
        cat = (PhotoCategory)list.get(i);
        if(cat.getName().equals(name)) return cat;
        }
    return null;
    }
    

    public List getPhotoCategories(){
    return getPhotoFolders();
    }

    public List getSortedPhotoCategories(){
	List list = getPhotoCategories();
    Collections.sort(list,new PhotoCategoryComparator());
    return list;
    }

    public List  getPhotoCategories(boolean isWithSubCategories){
     return null;
    }
    
    public PhotoCategory getPhotoCategoryParent()
    {
    	return parentCat;
    }

    
    /**
     * Matches on a case-sensitive substring of each photo's title, and a null title counts as "".
     * Duplicates are removed by ID only among this level's photos. Results from child categories
     * are appended without that check, and then the whole list is sorted. A null keyword gives an
     * empty list.
     */
    public List findPhotos(String keyword){
    List list = new ArrayList();
    Set hash = new HashSet();
    if(keyword!=null){
    List photos = getPhotos();
    PhotoWin photo = null;
    for(int i=0,sz=photos.size();i<sz;i++){
    photo = (PhotoWin)photos.get(i);
    String caption = photo.getTitle();
    caption = caption==null?"":caption;
    if(caption.indexOf(keyword)>=0){

    String shortname = photo.getId();
    if(!hash.contains(shortname)){
	    hash.add(shortname);
	    list.add(photo);
    }
    
    }
    }
    photos.clear();
    
    List photocatlist = getPhotoCategories();
    PhotoCategory cat = null;
    for(int i=0,sz=photocatlist.size();i<sz;i++){
    cat = (PhotoCategory)photocatlist.get(i);
    list.addAll(cat.findPhotos(keyword));
    }
    
        Collections.sort(list,pComparator);

    }
    return list;
    }
    
    
    /**
     * Checks this level's photos first, treating a null ID as "". It then searches each child
     * depth-first and returns the first hit whose ID equals uid.
     */
    public Photo findPhotoByID(String uid){
    if(uid!=null){
    List photos = getPhotos();
    for(int i=0,sz=photos.size();i<sz;i++){
    Photo photo = (Photo)photos.get(i);
    String id = photo.getId();
    id = id==null?"":id;
    
    if(id.equals(uid)) return photo;
    }
    
    
    List photocatlist = getPhotoCategories();
    PhotoCategory cat = null;
    for(int i=0,sz=photocatlist.size();i<sz;i++){
    cat = (PhotoCategory)photocatlist.get(i);
    Photo foundPhoto = cat.findPhotoByID(uid);
    if(foundPhoto!=null && foundPhoto.getId().equals(uid)){
    	return foundPhoto;
    }
    }    
    }
    return null;
    }
  
    
    /**
     * The first pass matches direct children by exact name. The second pass descends only into
     * children whose name is a prefix of uid. For example, uid "ab1" is looked for under a child
     * named "ab".
     */
    public PhotoCategory findPhotoCategoryByID(String uid){
    if(uid!=null){
    	
    List list = getPhotoCategories();
    PhotoCategory cat = null;
    for(int i=0,sz=list.size();i<sz;i++){
    cat = (PhotoCategory)list.get(i);
    String id = cat.getName();
    id = id==null?"":id;
    if(id.equals(uid)) return cat;
    }
    
    for(int i=0,sz=list.size();i<sz;i++){
        cat = (PhotoCategory)list.get(i);
        if(uid.startsWith(cat.getName())){

        PhotoCategory photocat = cat.findPhotoCategoryByID(uid);
        if(photocat!=null&&photocat.getName().equals(uid))  return photocat;
        }
    }
    }
   return null;
   
    }
    
    public int getPhotoCount(){
    List list = getPhotos();
    return list.size();
    }
    
    public int getPhotoCategoryCount(){
    List list = getPhotoCategories();
    return list.size();
    }

    /**
     * Does nothing, because child categories come only from the media category.
     */
    public void addPhotoCategory(PhotoCategory cat){
    }
 
	/**
	 * Wraps each Media in order. Each call creates new PhotoWin objects and adds them to the
	 * server's photo cache again.
	 */
	private List getPhotoFiles(){
		List list = new ArrayList();
		if (mediaCat == null) return list;
		List mediaList = mediaCat.getMedias();
		int size=mediaList.size();

		for (int i=0;i<size;i++)
		{
				PhotoWin pWin = new PhotoWin((Media)mediaList.get(i));
				list.add(pWin);
				server.addCachedPhoto(pWin);
		}        
	   return list;	
    }
	
    /**
     * Each new child takes this instance as its parent, along with the shared filter and server.
     * Each one is also registered with the server.
     */
    private List getPhotoFolders(){
    	
    	List list = new ArrayList();    
		if (mediaCat == null) return list;
		List mediaCatList = mediaCat.getMediaCategories();
		int size=mediaCatList.size();
    	
        	MediaCategory mc;
	        for(int i=0; i<size;i++) {
    			mc = (MediaCategory)mediaCatList.get(i);
			        PhotoCategoryUPnPAV cat = new PhotoCategoryUPnPAV(pFilter, mc,this,server);
			        list.add(cat);
        			server.addPhotoCategory(cat);
	        }
        return list;
    }
   
    /**
     * Load a named class.
     *
     * @param name a <code>String</code> containing the
     *      name of the class to load.
     * @return the requested class.
     */
    static Class loadClass(String name) {
        
        // Uses the default class loader of this class.
        try {
            return Class.forName(name);
            
        }catch (ClassNotFoundException classNotFound) {
            throw new NoClassDefFoundError(classNotFound.getMessage());
        }
    }
}
