/*
 * Serves the photo library: it reads folder and output paths from the configuration, keeps an
 * in-memory map from photo path to photo ID loaded from the HSQL photo table, and builds a
 * category tree rooted at the configured photo folder. setup() must run before the query methods,
 * because each of them goes through the root category it creates. The ID map is reloaded whenever
 * the thumbnail folder's modification time changes. New IDs are handed out by incrementing the
 * highest ID read from the table. Album settings such as slide interval and music are read on
 * demand from the album XML file.
 */
package cyranex.photo.win;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.hsql.HSQLDB;
import cyranex.photo.Converter;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;

public class PhotoServerWin extends PhotoServer{

	/**
	 * Holds the resolved Class for the logger; the static initializer below fills it on first use
	 * through classForName.
	 */
	static Class photoServerWinClass;

	private static Log log = org.apache.commons.logging.LogFactory.getLog((photoServerWinClass == null) ? (photoServerWinClass = classForName("cyranex.photo.win.PhotoServerWin")) : photoServerWinClass);
	
	private PhotoFilter  pFilter = null;	
	private PhotoCategoryWin mainphotocat;
	/**
	 * convertPhoto copies origMaxWidth and origMaxHeight onto this converter before every resize,
	 * so changed limits apply from the next conversion.
	 */
	private Converter pserver = Converter.getInstance();
	
	private String photopath;
	private String photoalbumxml;
	private String photodest;
	private String exportpath;
	private String thumbpath;
	
	/**
	 * Bounds for exported photos; changing either dimension through its setter deletes the files
	 * already in exportpath.
	 */
	private int origMaxWidth = 720;
	private int origMaxHeight = 480;
	private int origQuality = 80;
	private int thumbMaxWidth = 63;
	private int thumbMaxHeight = 42;
	private int thumbQuality = 80;
	private String defaultMusicPath = "";	
	/**
	 * Highest photo ID known; getNewPhotoID pre-increments it, so after a load that found 41 the
	 * next ID is 42.
	 */
	private long _photo_max_id = 0;
	/**
	 * Thumbnail folder modification time recorded at the last load; a different value on lookup
	 * triggers a reload.
	 */
	private long _thumbFolderLastmodified = 0;
	
	List supportExtension = new ArrayList();
	List langlist = new ArrayList();
	/**
	 * Maps a photo path string to its ID string, as read from the photo table or added by
	 * addCachedPhoto.
	 */
	private HashMap photoids = new HashMap(500);
	/**
	 * Category cache keyed by category name; cleared on every setup().
	 */
	private HashMap photocats = new HashMap(100);
		
	public PhotoServerWin(){
		// Any configuration failure is ignored, leaving the affected paths null until a setter
		// assigns them.
		try{
			photopath = ConfigLoader.getConfig().getPhotoPath();
			photoalbumxml = ConfigLoader.getConfig().getPhotoAlbumXML();
			photodest = ConfigLoader.getConfig().getPhotoDestPath();
			exportpath = ConfigLoader.getConfig().getPhotoExportPath();
			thumbpath = ConfigLoader.getConfig().getPhotoThumbPath();
		}catch(Exception e){			
		}
	}
	
	/*-------------------------------------*
	 * cached photo                        |
     * -------------------------------------*/
	public void initCachedPhoto(){
      // Replaces the path-to-ID map with the contents of the photo table, then records the highest
      // ID and the thumbnail folder's timestamp. The map is cleared first, so a failed query
      // leaves it empty or partly filled.
      Connection con = null;
		
		try {  			
			photoids.clear();//clear old
			con = HSQLDB.getConnection();
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT id, path FROM photo");
            while(rs.next()){           	
            	photoids.put(rs.getString("path"),rs.getString("id"));
            }
            
            //get max photo id
            rs = stmt.executeQuery("SELECT MAX(id) FROM photo");
            // An empty table gives MAX(id) as SQL NULL, which getLong reads as 0, so new IDs then
            // start at 1.
            if(rs.next()) _photo_max_id = rs.getLong(1);
            // Taken after the reload, so getCachedPhotoID compares against the folder state this
            // map was loaded for.
            _thumbFolderLastmodified = (new File(thumbpath)).lastModified();
            rs.close();
            stmt.close();
		}catch (Exception e) {
			if(log.isErrorEnabled()) log.error("[initCachedPhoto()]",e);
			// On any load failure both saved cache files in photodest are deleted, so neither
			// thumb.xml nor thumb.obj is left next to a map that did not load.
			try {				
				File thumb = new File(photodest + File.separator + "thumb.xml");
				if(thumb.exists()) thumb.delete();
				File thumbobj = new File(photodest + File.separator + "thumb.obj");
				if(thumbobj.exists()) thumbobj.delete();
			}catch(Exception e2){
			}	
		}finally{
			// Any exception on close, including when no connection was obtained, is ignored.
			try{con.close();}catch(Exception e1){}
		}		
	}
	
	public String getNewPhotoID(){
		// Only advances the in-memory counter; the new ID reaches the table only when a photo
		// carrying it is passed to saveCachedPhoto(List).
		_photo_max_id += 1;
		return String.valueOf(_photo_max_id);
	}
	
	public String getCachedPhotoID(String photopath){
		
		// Any difference in the folder time, not only a newer one, reloads the whole map from the
		// table before the lookup.
		if(_thumbFolderLastmodified != (new File(thumbpath)).lastModified()){
			//rebuild thumb cache because thumb folder has been modified
			initCachedPhoto();
		}
				
		// Returns null when the path has no ID.
		return (String)photoids.get(photopath);
	}

	public void addCachedPhoto(Photo p){
		// Keyed by the photo's absolute path; only the map changes, the table is not touched.
		photoids.put(p.getAbsolutePath(), p.getId());
	}
	
	/**
	 * Inserts one row per photo with its ID, its filepath attribute and its last-modified value,
	 * both numbers parsed with Long.parseLong. Auto-commit is on, so rows inserted before a
	 * failure stay in the table while the method returns false.
	 */
	public synchronized boolean saveCachedPhoto(List photos){
		boolean result = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try{
			conn = HSQLDB.getConnection();
			conn.setAutoCommit(true);
			pstmt = conn.prepareStatement("INSERT INTO photo (id, path, lastmodified) VALUES (?, ?, ?)");
			int siz = photos.size(); Photo p;
			for(int i=0; i < siz; i++){
				p = (Photo)photos.get(i);
				//insert new location
				pstmt.setLong(1, Long.parseLong(p.getId()));
				pstmt.setString(2, p.get("filepath"));
				pstmt.setLong(3, Long.parseLong(p.getLastModified()));
				pstmt.executeUpdate();
			}
			result = true;		
		}catch(Exception e){
			e.printStackTrace();
			if(log.isErrorEnabled()) log.error("[saveCachedPhoto()]",e);
		}finally{
			try{
				pstmt.close();
				conn.close();
			}catch (Exception e2) {
			}
		}
		
		return result;
	}
	
	/**
	 * Writes the path-to-ID map as pretty-printed XML to photodest/thumb.xml, one photo element
	 * with path and id attributes per entry under a media root. Entries follow HashMap iteration
	 * order, so their order in the file is unspecified.
	 */
	public synchronized boolean saveCachedPhoto(){
		boolean result = false;
		
		try{
			Document doc = DocumentHelper.createDocument();
	        Element rootElem = doc.addElement( "media" );
	        Element album_node;
	        Set keys = photoids.keySet();
	        String path;
			for(Iterator iter = keys.iterator(); iter.hasNext();){
				//insert new location
				album_node = rootElem.addElement("photo");
				path = (String)iter.next();
				album_node.addAttribute("path",path);		
				album_node.addAttribute("id",(String)photoids.get(path));	
			}
			
			OutputFormat format = OutputFormat.createPrettyPrint();
			FileWriter filewriter = new FileWriter(photodest + File.separator + "thumb.xml");
			XMLWriter xmlwriter = new XMLWriter(filewriter, format);
			xmlwriter.write( doc );
			xmlwriter.close();
			result = true;		
		}catch(Exception e){
			e.printStackTrace();
			if(log.isErrorEnabled()) log.error("[saveCachedPhoto()]",e);
		}
		
		return result;
	}
	
	/**
	 * Writes the same map with Java serialization to photodest/thumb.obj; returns false if the
	 * file or stream cannot be written.
	 */
	public synchronized boolean saveCachedPhoto1(){
		boolean result = false;
		try{
			FileOutputStream out = new FileOutputStream(photodest + File.separator + "thumb.obj");
			ObjectOutputStream obout = new ObjectOutputStream(out);
			obout.writeObject(photoids);
			obout.close();
            
			result = true;		
		}catch(Exception e){
			e.printStackTrace();
			if(log.isErrorEnabled()) log.error("[saveCachedPhoto()]",e);
		}
		
		return result;
	}
	
	/*-------------------------------------*
	 * get/set photo user preferences      |
     * -------------------------------------*/
	public void setDefaultMusicPath(String path){
		defaultMusicPath = path;
	}
	
	public String getDefaultMusicPath(){
		return defaultMusicPath;
	}
	
	public void setPhotoPath(String path){
		// The path setters trim surrounding whitespace; a null argument throws.
		photopath = path.trim();
	}
	
	public void setPhotoAlbumXML(String path){
		photoalbumxml = path.trim();
	}
	
	public void setIphotoAlbumDataXML(String xmlpath){
	}	

	public void setPhotoDest(String path){
		photodest = path.trim();
	}	

	public String getExportPath(){
		return exportpath;
	}
	
	public void setExportPath(String path){
		exportpath = path.trim();
	}

	public String getThumbPath(){
		return thumbpath;
	}
	
	public void setThumbPath(String path){
		thumbpath = path.trim();
	}
	
	public void setSupportExtension(List list){
		supportExtension = list;
	}
	
	public void setLanguage(List list){
		langlist = list;
	}
	
	public int getOrigMaxWidth(){
		return origMaxWidth;
	}
	
	public void setOrigMaxWidth(int origMaxWidth){
		// Deletes plain files directly under exportpath, leaving subfolders, only when the width
		// really changes: 720 to 800 clears them, 720 to 720 does not. listFiles gives null for a
		// missing folder, which the check below covers.
		if(origMaxWidth != this.origMaxWidth){
			//remove old webized photos
			File exportroot = new File(exportpath);
			File[] files = exportroot.listFiles();
			if(files != null){
				for(int i=0; i < files.length; i++){
					if(files[i].isFile()) files[i].delete();
				}
			}	
		}
		
		this.origMaxWidth = origMaxWidth;		
	}

	public int getOrigMaxHeight(){
		return origMaxHeight;
	}	
	
	public void setOrigMaxHeight(int origMaxHeight){
		// Same clearing rule as setOrigMaxWidth, driven by the height.
		if(origMaxHeight != this.origMaxHeight){
			//remove old webized photos
			File exportroot = new File(exportpath);
			File[] files = exportroot.listFiles();
			if(files != null){
				for(int i=0; i < files.length; i++){
					if(files[i].isFile()) files[i].delete();
				}
			}	
		}
		
		this.origMaxHeight = origMaxHeight;		
	}
		
	public void setOrigQuality(int origQuality){
		this.origQuality = origQuality;		
	}

	public void setThumbMaxWidth(int thumbMaxWidth){
		this.thumbMaxWidth = thumbMaxWidth;		
	}
		
	public void setThumbMaxHeight(int thumbMaxHeight){
		this.thumbMaxHeight = thumbMaxHeight;		
	}

	public void setThumbQuality(int thumbQuality){
		this.thumbQuality = thumbQuality;		
	}
	
	public void addPhotoCategory(PhotoCategory _photocat){
		// Keyed by name, so a later category with the same name replaces the earlier one; both
		// category lookups below read this cache by ID.
		this.photocats.put(_photocat.getName(),_photocat);
	}
	
	/*-------------------------------------*
	 * Photo server setup                  |
     * -------------------------------------*/
	public void setup() {
		// The filter is created once and reused across repeated setup calls, while the category
		// cache and ID map are rebuilt each time; the ID map is reloaded before the root category
		// is built from photopath with this server passed in.
		if(pFilter == null){
			pFilter = new PhotoFilter();
		}
		
		this.photocats.clear();
		initCachedPhoto();
		File photodir = new File(photopath);
		mainphotocat = new PhotoCategoryWin(pFilter,photodir,this);		
	}
	
	/*-------------------------------------*
	 * APIs implementation                 |
     * -------------------------------------*/
	public void UpdateAlbumXML() {
	}
	   
	public PhotoCategory getPhotoCategory(String id) {
		// Both "main" and the root's own name resolve to the root; a null id throws.
		if(id.equals("main") || id.equals(mainphotocat.getName())){
			return mainphotocat;
		}else{
			//try to check cache first
			PhotoCategory ret = (PhotoCategory)photocats.get(id);
			// A cache miss falls back to searching the tree; the result is null when neither finds
			// it.
			if(ret == null){
				//try search
				ret = mainphotocat.findPhotoCategoryByID(id);
			}
			return ret;
		}
	}
	
	public PhotoCategory getCachedPhotoCategory(String id) {
		if(id.equals("main") || id.equals(mainphotocat.getName())){
			return mainphotocat;
		}else{
			//only look in the cache
			PhotoCategory ret = null;
			// Unlike getPhotoCategory this never searches the tree, so an uncached ID gives null.
			if(photocats.containsKey(id)){
				ret = (PhotoCategory)photocats.get(id);
			}
			return ret;
		}
	}

	public List getPhotoCategories(){
		return mainphotocat.getPhotoCategories(true);
	}
	
	public List getSortedPhotoCategories(){
		return mainphotocat.getSortedPhotoCategories();
	}

	public Photo getPhoto(String id){
		return mainphotocat.findPhotoByID(id);
	}

	public List getPhotos(){
		return mainphotocat.getPhotos(true);
	}
	
	public List getSortedPhotos(){
		// Root photos come first, then each subcategory's sorted photos in the order
		// getPhotoCategories(true) lists them, appended to the list returned for the root.
		List ret = new ArrayList();
		ret = mainphotocat.getSortedPhotos();
		List subpcats = mainphotocat.getPhotoCategories(true);
		int siz = subpcats.size();
		PhotoCategory pc; 	    
	    for(int i=0; i < siz; i++){
	    	pc = (PhotoCategory)subpcats.get(i);
	    	ret.addAll(pc.getSortedPhotos());
	    }		
		return ret;
	}
	
	public List getRandomPhotos(){
		return mainphotocat.getRandomPhotos(true);
	}
	
	public List findPhotos(String keyword){
		return mainphotocat.findPhotos(keyword);
	}

	public List findPhotosByTitle(String title){
		return mainphotocat.findPhotos(title);
	}

	public List getAllPhotos(){
		return mainphotocat.getPhotos(true);
	}
	
	public String getBackgroundMusic(String pcname){
		return null;
	}
	   
	public int getAlbumInterval(String pcname) {
		// Kept when the file is missing, no element matches, or an exception is caught.
		String interval = "5";	//default is 5 seconds
		File xmlfile = new File(photoalbumxml);
		if(xmlfile.exists()){
			try {
				// Maps the alias "main" to the root's name and strips the temporary prefix, so
				// "_tmp_Trip" looks up "Trip".
				if(pcname.equals("main")){
					pcname = mainphotocat.getName();
				}else if(pcname.startsWith("_tmp_")){
					pcname = pcname.substring(5);
				}
				
				SAXReader saxreader = new SAXReader();
				//do not resolve external entities
				saxreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = null;
				Element node;
				doc = saxreader.read(xmlfile);
				Element root = doc.getRootElement();
				
				// Only direct child elements of the root are checked, and the first whose name
				// attribute matches wins.
				int siz = root.nodeCount();
		 	    for(int i=0; i < siz; i++){	 	    	
		 	    	Node node2 = root.node(i);
		 	    	if(node2 instanceof Element){
		 	    		node = (Element)node2;
		 	    		if(pcname.equals(node.attributeValue("name"))){
		 	    			interval = node.attributeValue("interval");
		 	    			break;
		 	    		}
		 	    	}
		 	    }
		 	    
			}catch(Exception e){				
				System.out.println("PhotoServerWin:getAlbumInterval(String) e = " + e);
			}
		}
		
		try{
			// A matched element without an interval attribute leaves null here, and a value like
			// "abc" fails too; both give 5.
			return Integer.parseInt(interval);
		}catch(Exception ne){
			return 5;	//default is 5 seconds
		}
	}

	public String getPlayList(String pcname) {
		// Same name mapping as getAlbumInterval, but done before the try, so a null pcname throws
		// to the caller.
		if(pcname.equals("main")){
			pcname = mainphotocat.getName();
		}else if(pcname.startsWith("_tmp_")){
			pcname = pcname.substring(5);
		}
		
		File xmlfile = new File(photoalbumxml);
		String ret = "";
		
		if(xmlfile.exists()){
			try{
				Document doc = null;
				Element node;
				SAXReader saxreader = new SAXReader();
				//do not resolve external entities
				saxreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				String attvalue;
				Element root;
				doc = saxreader.read(xmlfile);
				root = doc.getRootElement();
				
				int siz = root.nodeCount();
				String playlist;
				for(int i=0; i < siz; i++){
					Node node2 = root.node(i);
					if(node2 instanceof Element){
						node = (Element)node2;
		    		
						// Trimmed before comparison; a matched element without a music attribute
						// reaches the catch, leaving the result empty.
						playlist = node.attributeValue("music");
						if(playlist != null) playlist = playlist.trim();
						attvalue = node.attributeValue("name");
	    		
						if(pcname.equals(attvalue)){
							// Exactly "None" after trimming means no playlist.
							if (playlist.equals("None")){
								ret = "";	//not play music
							}else{
								ret = playlist;
							}
							break;
						}
					}
				}				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}

	public boolean tidyPhotoFolders() {
		boolean ret = false;
		try{
			File photodestdir = new File(photodest);
			File exportdir = new File(exportpath);
			File thumbdir = new File(thumbpath);
			// Plain mkdir creates one level only, so each parent is handled before its photo
			// subfolder; a failed mkdir returns false without throwing, so true here means no
			// exception occurred, not that every folder exists.
			File photodir = new File(photodest + "/photo");			
			File photothumbdir = new File(thumbpath + "/photo");
			if(!photodestdir.exists()){
				photodestdir.mkdir();
			}
		    if(!exportdir.exists()){
		    	exportdir.mkdir();
		    }
		    if(!thumbdir.exists()){
		    	thumbdir.mkdir();
		    }
		    if(!photodir.exists()){
		    	photodir.mkdir();
		    }
		    if(!photothumbdir.exists()){
		    	photothumbdir.mkdir();
		    }
			
			ret = true;
		}catch(Exception e){
		}
		return ret;
	}

	public int getTransitionEffect() {
		try{
			// Falls back to 0 if the configuration cannot be read.
			return ConfigLoader.getConfig().getSlideTransEffect();
		}catch(Exception e){
			return 0;
		}
	}

	public void convertPhoto(String filepath,String exportfile) {
		try{
			// Copies the current size limits onto the converter before resizing; failures are
			// swallowed, so the caller cannot tell whether exportfile was written.
			pserver.setOrigMaxWidth(this.origMaxWidth);
			pserver.setOrigMaxHeight(this.origMaxHeight);
			pserver.resize(filepath,exportfile);			
		}catch(Exception e){
		}
	}
		
	public boolean enableScaling(){
		try{
			// Scaling is taken as on when the configuration cannot be read.
			return ConfigLoader.getConfig().isScalePhoto();
		}catch(Exception e){
			return true;
		}
	}
    /**
     * Wraps the checked ClassNotFoundException in an error so the static logger field can be set
     * inside a field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
