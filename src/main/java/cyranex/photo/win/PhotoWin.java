/*
 * Represents one photo as a map of string attributes, either built from a UPnP AV media item with
 * a remote URL or supplied for a local file. Thumbnails are generated on demand through the
 * Converter, with size limits from the configuration, into the configured thumbnail folder, and
 * the returned paths lie under PhotoServer.getPath() plus /photo/thumb/. Local thumbnails are
 * named from ID plus last-modified value, so a changed file time yields a new name; remote ones
 * are named from the last URL segment.
 */
package cyranex.photo.win;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.Media;
import cyranex.photo.Converter;
import cyranex.photo.Photo;
import cyranex.photo.PhotoServer;

public class PhotoWin extends cyranex.photo.Photo {

	static Class photoWinClass;

	private static Log log = org.apache.commons.logging.LogFactory.getLog((photoWinClass == null) ? (photoWinClass = classForName("cyranex.photo.win.PhotoWin")) : photoWinClass);
	
	/**
	 * Set only by the Media constructor; it selects the remote branch in getPath and both
	 * thumbnail methods.
	 */
	private boolean _isUPnPAVMedia = false;
	private Map attrs;
	
	/**
	 * Leaves attrs null.
	 */
	public PhotoWin(){		
	}
	
	public PhotoWin(cyranex.myihome.upnpav.Media media){
		// The media ID becomes name, the URL fills path and absolutepath, and the extension is the
		// title after its last dot, such as JPG for beach.JPG; a title without a dot becomes the
		// whole extension. No lastmodified is set, so getLastModified returns empty.
		String name = media.getTitle();
		
		attrs = new HashMap();
		attrs.put("isshortcut","false");
		attrs.put("name",media.getID());
		attrs.put("title",name);			
		attrs.put("path",media.getURL());
		attrs.put("absolutepath",media.getURL());
		attrs.put("extension",name.substring(name.lastIndexOf(".")+1,name.length()));
		
		_isUPnPAVMedia = true;
	}
	
	public PhotoWin(Map attrs){
		// The given map is stored as is, so changes through setId or getAttributes also show in
		// the caller's map.
		this.attrs = attrs;	
		try{
			// With an oldname, the thumbnail named by the old ID and current lastmodified is
			// deleted, e.g. oldname 12 and lastmodified 345 remove 12345.jpg from the thumb
			// folder.
			if(this.attrs.containsKey("oldname")){
				//delete old thumb file
				String thumbname = this.attrs.get("oldname") + getLastModified() + ".jpg";
				File oldfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);
				if(oldfile.exists()) oldfile.delete();
			}
		}catch(Exception e){			
		}
	}
	
	public boolean isUPnPAV(){
		return _isUPnPAVMedia;
	}
	
	public boolean isPhoto() {
		return true;
	}
	
	public String getLastModified(){
		if(attrs.containsKey("lastmodified")) return (String)attrs.get("lastmodified");
		else return "";
	}
	
	public String getFilePath(){
		if(attrs.containsKey("filepath")) return (String)attrs.get("filepath");
		else return "";
	}
	
	public String getAbsolutePath(){
		if(attrs.containsKey("absolutepath")) return (String)attrs.get("absolutepath");
		else return "";
	}
	
	/**
	 * Creates the thumbnail from getAbsolutePath() only if the file named by ID plus lastmodified
	 * is not already there; errors are printed or logged, not thrown.
	 */
	public void generateThumbFile(){
		try{
			Converter pserver = Converter.getInstance();
			pserver.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
			pserver.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());

			String thumbname = this.getId() + this.getLastModified() + ".jpg";
			File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);
				
			if(!thumbfile.exists()){
				try{
					pserver.resizeThumbNail(this.getAbsolutePath(),thumbfile.getAbsolutePath());
				}catch(Exception e){					
					e.printStackTrace();
				}
			}
		}catch(Exception e){			
			if(log.isErrorEnabled()) log.error("[generateThumbFile()]",e);
		}
	}
	
	/**
	 * Remote photos always get a thumbnail if it is missing, while local ones are converted only
	 * when isConvertPhoto is true; either way the returned path names the expected file even if
	 * conversion failed. An outer failure, such as an unreadable configuration, falls back to
	 * getPath().
	 */
	public String getThumbnailPath(boolean isConvertPhoto){
		try{
			if(this.isUPnPAV()){
				String remotepath = (String)attrs.get("path");
				File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbNameOf(remotepath));
				if(!thumbfile.exists()){
					try{
				  	 	Converter pserver = Converter.getInstance();
				  	 	pserver.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
				  	 	pserver.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());
				  	 	pserver.resizeThumbNail(new java.net.URL(remotepath),thumbfile.getAbsolutePath());	
				  	}catch(Exception e){
				  		if(log.isErrorEnabled()) log.error("[getThumbnailPath()]",e);
				  	}
				}				
				return PhotoServer.getPath() + "/photo/thumb/" + thumbfile.getName();
			}else{
				Converter pserver = Converter.getInstance();
				pserver.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());	
				pserver.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());

				//local photo files
				String thumbname = this.getId() + this.getLastModified() + ".jpg";
				File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);
					
				if(!thumbfile.exists() && isConvertPhoto){
					try{
						pserver.resizeThumbNail(this.getAbsolutePath(),thumbfile.getAbsolutePath());
					}catch(Exception e){
						if(log.isErrorEnabled()) log.error("[getThumbnailPath(boolean isConvertPhoto)]",e);
					}
				}
				
				return PhotoServer.getPath() + "/photo/thumb/" + thumbname;
			}
		}catch(Exception e){
			return getPath();	//fatal error, fall back to photo path
		}
	}
	
	/**
	 * Behaves like getThumbnailPath(true), except that the converter is configured only when a
	 * local thumbnail must be made, the result is logged at info level and an outer failure is
	 * logged before the fallback.
	 */
	public String getThumbnailPath(){
		try{
			if(this.isUPnPAV()){
				String remotepath = (String)attrs.get("path");
				File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbNameOf(remotepath));
				if(!thumbfile.exists()){
					try{
				  	 	Converter pserver = Converter.getInstance();
				  	 	pserver.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
				  	 	pserver.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());
				  	 	pserver.resizeThumbNail(new java.net.URL(remotepath),thumbfile.getAbsolutePath());	
				  	}catch(Exception e){
				  		if(log.isErrorEnabled()) log.error("[getThumbnailPath()]",e);
				  	}
				}				
				return PhotoServer.getPath() + "/photo/thumb/" + thumbfile.getName();
			}else{
				//local photo files
				String thumbname = this.getId() + this.getLastModified() + ".jpg";
				File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);
					
				if(!thumbfile.exists()){
					try{
						Converter pserver = Converter.getInstance();
						pserver.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
						pserver.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());
						pserver.resizeThumbNail(this.getAbsolutePath(),thumbfile.getAbsolutePath());
					}catch(Exception e){
						if(log.isErrorEnabled()) log.error("[getThumbnailPath()]",e);
					}
				}
				
				if(log.isInfoEnabled()) log.info("thumbpath = " + PhotoServer.getPath() + "/photo/thumb/" + thumbname);
				return PhotoServer.getPath() + "/photo/thumb/" + thumbname;
			}
		}catch(Exception e){
			if(log.isErrorEnabled()) log.error("[getThumbnailPath()]",e);
			return getPath();	//fatal error, fall back to photo path
		}
	}
	
	public String getId() {		
		// The name attribute holds the ID; an absent one gives an empty string, and the value is
		// read with toString rather than a cast.
		if(attrs.containsKey("name")){			
			return attrs.get("name").toString();
		}else {
			return "";
		}
	}
	
	public void setId(String id){
		attrs.put("name",id);
	}

	public String getTitle() {
		if(attrs.containsKey("title")) return (String)attrs.get("title");
		else return "";
	}

	public java.util.List getArtists() {
		return null;
	}
	
	public String getPath() {
		try{
			if(isUPnPAV()){
				return (String)attrs.get("path");
			}else{
				// Local photos are addressed by ID plus .jpg, such as 12.jpg, not by their file
				// path.
				return getId() + ".jpg";
			}
		}catch(Exception e){
			return "";
		}
	}

	public String getImage() {
		if(attrs.containsKey("image")) return (String)attrs.get("image");
		else return "";
	}

	public String getDescription() {
		if(attrs.containsKey("description")) return (String)attrs.get("description");
		else return "";
	}
	
	public String get(String name){
		// Unlike the named getters, an absent key gives null rather than an empty string.
		if(attrs.containsKey(name)) return (String)attrs.get(name);
		else return null;
	}
	
	public Map getAttributes(){
		return attrs;
	}
	
	/**
	 * True only when filepath, absolutepath and lastmodified all match, with absent attributes
	 * compared as empty strings.
	 */
	public boolean equals(Photo photo){
		if(this.getFilePath().equals(photo.getFilePath()) &&
		this.getAbsolutePath().equals(photo.getAbsolutePath()) &&		
		this.getLastModified().equals(photo.getLastModified())) return true;
		else return false;
	}
	/**
	 * Takes the text after the last slash or backslash, so a URL ending in /img/a.jpg gives a.jpg;
	 * a bare . or .. becomes _ or __, so the name never means the current or parent folder.
	 */
	private static String thumbNameOf(String remotepath){
		String name = remotepath.substring(Math.max(remotepath.lastIndexOf("/"), remotepath.lastIndexOf("\\"))+1);
		if(name.equals(".") || name.equals("..")) name = name.replace('.', '_');
		return name;
	}
	
    /**
     * Same wrapper as in PhotoServerWin, used by the static logger initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
