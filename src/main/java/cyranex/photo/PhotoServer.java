/*
 * Declares the photo library service (configuration setters, setup, category and photo lookup, a
 * photo cache and album upkeep) and holds one shared implementation. getInstance builds it once
 * through OSFactory from three class names and returns that same object afterwards. Static state
 * sits on this class itself: the shared category filter and an id counter, both common to
 * whichever implementation runs.
 */
package cyranex.photo;

import java.util.List;

import cyranex.myihome.util.OSFactory;

/**
 * The photo library: one server for the system the program runs on.
 *
 */
public abstract class PhotoServer {
	/** Accepts the categories of a folder: its folders and, on Windows, its shortcuts. */
	public static PhotoFilter pCatFilter = new PhotoFilter(new String[0]);
	private static PhotoServer instance = null;
	/**
	 * Counter for getPhotoID, starting at 0 so the first id is "1". It is private and never reset
	 * here, so ids stay unique until the JVM restarts.
	 */
	private static long photoID = 0;

	/**
	 * Returns the photo server of this system (PhotoServerWin, PhotoServerMac or PhotoServerUnix).
	 */
	public static synchronized PhotoServer getInstance() {
		// Checked under the class lock, so concurrent first callers get one server.
		if (instance == null)
			instance = (PhotoServer) OSFactory.create("cyranex.photo.win.PhotoServerWin", "cyranex.photo.mac.PhotoServerMac",
					"cyranex.photo.unix.PhotoServerUnix");
		return instance;
	}

	/** A new photo id. */
	public static synchronized String getPhotoID() {
		// Pre-increment under the lock gives each caller a distinct value: three calls return "1",
		// "2" and "3".
		return String.valueOf(++photoID);
	}

	/** The start of the server's URLs; they are relative to the server's root. */
	public static String getPath() {
		// Empty, so a URL such as getPath() + "thumb/1.jpg" is just "thumb/1.jpg". This one is
		// static, while VideoServer.getPath is an instance method.
		return "";
	}

	public abstract void UpdateAlbumXML();
	public abstract void addCachedPhoto(Photo photo);
	public abstract void addPhotoCategory(PhotoCategory category);
	public abstract void convertPhoto(String source, String target);
	public abstract boolean enableScaling();
	public abstract List findPhotos(String id);
	public abstract List findPhotosByTitle(String id);
	public abstract int getAlbumInterval(String id);
	public abstract List getAllPhotos();
	public abstract String getBackgroundMusic(String id);
	public abstract PhotoCategory getCachedPhotoCategory(String id);
	public abstract String getCachedPhotoID(String id);
	public abstract String getDefaultMusicPath();
	public abstract String getExportPath();
	/**
	 * An instance-level id source, apart from the static getPhotoID counter; which one a caller
	 * should use depends on the implementation.
	 */
	public abstract String getNewPhotoID();
	public abstract int getOrigMaxHeight();
	public abstract int getOrigMaxWidth();
	public abstract Photo getPhoto(String id);
	public abstract List getPhotoCategories();
	public abstract PhotoCategory getPhotoCategory(String id);
	public abstract List getPhotos();
	public abstract String getPlayList(String id);
	public abstract List getRandomPhotos();
	public abstract List getSortedPhotoCategories();
	public abstract List getSortedPhotos();
	public abstract String getThumbPath();
	public abstract int getTransitionEffect();
	public abstract void initCachedPhoto();
	public abstract boolean saveCachedPhoto();
	public abstract boolean saveCachedPhoto(List photos);
	public abstract void setDefaultMusicPath(String path);
	public abstract void setExportPath(String path);
	public abstract void setIphotoAlbumDataXML(String path);
	public abstract void setLanguage(List languages);
	public abstract void setOrigMaxHeight(int value);
	public abstract void setOrigMaxWidth(int value);
	public abstract void setOrigQuality(int value);
	public abstract void setPhotoAlbumXML(String path);
	public abstract void setPhotoDest(String path);
	public abstract void setPhotoPath(String path);
	public abstract void setSupportExtension(List exts);
	public abstract void setThumbMaxHeight(int value);
	public abstract void setThumbMaxWidth(int value);
	public abstract void setThumbPath(String path);
	public abstract void setThumbQuality(int value);
	public abstract void setup();
	public abstract boolean tidyPhotoFolders();
}
