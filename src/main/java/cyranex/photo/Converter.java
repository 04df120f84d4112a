/*
 * Declares the image operations (convert, resize, thumbnail, directory upkeep, album import) and
 * their settings as abstract methods, and holds one shared implementation. getInstance asks
 * OSFactory to build it from one of three class names and caches it in instance, so every later
 * call gets that same object, and its settings are shared by all callers.
 */
package cyranex.photo;

import java.io.IOException;
import java.net.URL;

import cyranex.myihome.util.OSFactory;

/**
 * Converts and resizes photos and makes their thumbnails.
 *
 */
public abstract class Converter {
	private static Converter instance = null;

	/**
	 * Returns the converter of this system (ConverterWin, ConverterMac or ConverterUnix).
	 */
	public static synchronized Converter getInstance() {
		// The class lock makes this check-and-create atomic, so simultaneous first calls still
		// build only one converter.
		if (instance == null)
			instance = (Converter) OSFactory.create("cyranex.photo.win.ConverterWin", "cyranex.photo.mac.ConverterMac",
					"cyranex.photo.unix.ConverterUnix");
		return instance;
	}

	/**
	 * clearDir and removeDir may throw IOException, while createNewDir reports failure only
	 * through its boolean result.
	 */
	public abstract boolean clearDir(String path) throws IOException;
	public abstract void closeQTSession();
	public abstract boolean convert(String source, String target);
	public abstract boolean createNewDir(String path);
	public abstract double getMaxRatio();
	public abstract double getMinRatio();
	public abstract int getOrigMaxHeight();
	public abstract int getOrigMaxWidth();
	public abstract String getOutDir();
	public abstract String getOutTempDir();
	public abstract String getOutThumbDir();
	public abstract String getOutputFormat();
	public abstract int getThumbMaxHeight();
	public abstract int getThumbMaxWidth();
	public abstract void importPhotosAlbum(String source, String photos, String output, String thumbnails) throws Exception;
	public abstract void openQTSession();
	public abstract boolean removeDir(String path) throws IOException;
	public abstract void resize(String source, String target) throws Exception;
	public abstract void resizeThumbNail(String source, String target) throws Exception;
	public abstract void resizeThumbNail(URL source, String target) throws Exception;
	public abstract void setMaxRatio(double ratio);
	public abstract void setMinRatio(double ratio);
	public abstract void setOrigMaxHeight(int value);
	public abstract void setOrigMaxWidth(int value);
	/**
	 * The two quality setters have no matching getter here.
	 */
	public abstract void setOrigQuality(int value);
	public abstract void setOutDir(String path);
	public abstract void setOutThumbDir(String path);
	public abstract void setOutputFormat(String format);
	public abstract void setTempDir(String path);
	public abstract void setThumbMaxHeight(int value);
	public abstract void setThumbMaxWidth(int value);
	public abstract void setThumbQuality(int value);
}
