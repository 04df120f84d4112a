/*
 * Holds a map of string attributes for one photo or movie, and builds file paths and thumbnail
 * URLs from it. Objects built from a Media item are marked as UPnP AV and return the media URL as
 * both path and thumbnail. Objects built from a map and a PhotoServer render a JPEG thumbnail into
 * the server's thumbnail directory on first request, then return a URL under the server path. Most
 * getters return "" for a missing key, but get returns null.
 */
package cyranex.photo.mac;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.upnpav.Media;
import cyranex.photo.Converter;
import cyranex.photo.Photo;
import cyranex.photo.PhotoServer;

public class PhotoMac extends Photo {
	private Map attrs;
	private PhotoServer server;
	/**
	 * The Class object is looked up once through classForName and cached in photoMacClass, then
	 * used to name this logger.
	 */
	private static Log log = LogFactory
			.getLog(PhotoMac.photoMacClass == null ? (photoMacClass = classForName("cyranex.photo.mac.PhotoMac"))
					: PhotoMac.photoMacClass);
	private boolean _isUPnPAVMedia;
	/**
	 * Obtained once per object; it is used only to render thumbnails that are not yet on disk.
	 */
	private Converter converter = Converter.getInstance();
	public PhotoMac(Media m) {
		super();
		attrs = new HashMap();
		attrs.put("isshortcut", "false");
		attrs.put("name", m.getID());
		attrs.put("title", m.getTitle());
		attrs.put("path", m.getURL());
		attrs.put("absolutepath", m.getURL());
		// The extension is the title text after its last dot, so "IMG_1.JPG" gives "JPG". A title
		// with no dot gives index -1 + 1 = 0, so the extension is the whole title.
		attrs.put("extension", m.getTitle().substring(
				m.getTitle().lastIndexOf(".") + 1, m.getTitle().length()));
		// With this flag set, getPath and both getThumbnailPath overloads return the stored URL
		// and never touch server, which this constructor leaves unset.
		_isUPnPAVMedia = true;
	}
	/**
	 * The map is kept as given, not copied, so setId and changes through getAttributes write into
	 * the caller's map. The UPnP AV flag stays false, so the path methods go through server.
	 */
	public PhotoMac(Map attrs, PhotoServer server) {
		this.attrs = attrs;
		this.server = server;
	}
	public void generateThumbFile(){}
	public boolean isUPnPAV() {
		return _isUPnPAVMedia;
	}
	
	/**
	 * A missing mediatype counts as a photo; only the exact value "Movie" makes this false.
	 */
	public boolean isPhoto() {
		if (attrs.containsKey("mediatype"))
			if (((String) attrs.get("mediatype")).equals("Movie"))
				return false;
		return true;
	}
	
	public String getLastModified() {
		if (attrs.containsKey("lastmodified"))
			return (String) attrs.get("lastmodified");
		else
			return "";
	}
	
	public String getFilePath() {
		if (attrs.containsKey("filepath"))
			return (String) attrs.get("filepath");
		else
			return "";
	}
	
	/**
	 * Photos resolve through absolutepath and movies through originalpath; when the matching key
	 * is missing, the result is "".
	 */
	public String getAbsolutePath() {
		if (isPhoto() && attrs.containsKey("absolutepath"))
			return (String) attrs.get("absolutepath");
		else if (!isPhoto() && attrs.containsKey("originalpath"))
			return (String) attrs.get("originalpath");
		else
			return "";
	}
	
	public String getThumbnailPath() {
		try {
			if (isUPnPAV()) {
				return (String) attrs.get("path");
			}
			else {
				// The last-modified value goes into the name, so id "p7" with lastmodified "1024"
				// gives "p71024.jpg". A source with a new timestamp therefore gets a new thumbnail
				// file instead of the old one.
				String fileName = getId() + getLastModified() + ".jpg";
				File thumbFile = new File(server.getThumbPath() + File.separator
						+ fileName);

				// The thumbnail is rendered only when the file is absent. If conversion fails, the
				// stack trace is printed and the URL is still returned.
				if (!thumbFile.exists()) {
					try {
						converter.resizeThumbNail((String) attrs.get("absolutepath"), thumbFile.getAbsolutePath());
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					return server.getPath() + "/photo/thumb/"
							+ java.net.URLEncoder.encode(fileName, "UTF-8");
				} catch (Exception e) {
					return getPath();
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getThumbnailPath()]", e);
			}
			return getPath();
		}
	}
	/**
	 * Follows the same steps as getThumbnailPath(), except that it renders from getAbsolutePath(),
	 * so a movie uses originalpath.
	 */
	public String getThumbnailPath(boolean mp3com) {
		try {
			if (isUPnPAV()) {
				return (String) attrs.get("path");
			}
			else {
				String fileName = getId() + getLastModified() + ".jpg";
				File thumbFile = new File(server.getThumbPath() + File.separator
						+ fileName);
				
				if (!thumbFile.exists()) {
					try {
						converter.resizeThumbNail(getAbsolutePath(), thumbFile.getAbsolutePath());
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					return server.getPath() + "/photo/thumb/"
					+ java.net.URLEncoder.encode(fileName, "UTF-8");
				} catch (Exception e) {
					return getPath();
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getThumbnailPath()]", e);
			}
			return getPath();
		}
	}
	
	public String getId() {
		if (attrs.containsKey("name"))

			return (String) attrs.get("name");
		else
			return "";
	}
	
	public void setId(String id) {
		attrs.put("name", id);
	}
	
	public String getTitle() {
		if (attrs.containsKey("title"))
			return (String) attrs.get("title");
		else
			return "";
	}
	
	public List getArtists() {
		return null;
	}
	
	public String getPath() {
		try {
			if (isUPnPAV()) {
				return (String) attrs.get("path");
			}
			else {
				if (!isPhoto())
					return java.net.URLEncoder.encode(getId(), "UTF-8") + this.getAbsolutePath().substring(this.getAbsolutePath().lastIndexOf("."));
				else
					return java.net.URLEncoder.encode(getId(), "UTF-8") + ".jpg";
			}
		} catch (Exception e) {
			return "";
		}
	}
	
	public String getImage() {
		if (attrs.containsKey("image"))
			return (String) attrs.get("image");
		else
			return "";
	}
	
	public String getDescription() {
		if (attrs.containsKey("description"))
			return (String) attrs.get("description");
		else
			return "";
	}
	
	/**
	 * Unlike the named getters, a missing key returns null here.
	 */
	public String get(String key) {
		if (attrs.containsKey(key))
			return (String) attrs.get(key);
		else
			return null;
	}
	
	public Map getAttributes() {
		return attrs;
	}
	
	public boolean equals(Photo p) {
		// Missing values compare as "", so two photos that both lack a key still match on that
		// key.
		if (this.getFilePath().equals(p.getFilePath())
				&& this.getAbsolutePath().equals(p.getAbsolutePath())
				&& this.getLastModified().equals(p.getLastModified())) {
			return true;
		} else {
			return false;
		}
	}
	static Class photoMacClass;
	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError, so a failed lookup surfaces as
	 * an error during class initialization.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
