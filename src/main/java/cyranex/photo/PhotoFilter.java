package cyranex.photo;

import java.io.FilenameFilter;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.util.ExtensionFilter;

/**
 * Accepts folders, the image files the library shows, and on Windows, whose library
 * follows them, shortcuts (.lnk).
 *
 */
public class PhotoFilter extends ExtensionFilter implements FilenameFilter {
	private static final boolean SHORTCUTS = ConfigLoader.OSNAME.toLowerCase().indexOf("win") >= 0;

	public PhotoFilter() {
		this(new String[] { "jpg", "jpeg", "png", "gif", "bmp" });
	}

	/** Folders, the files of the given extensions and, on Windows, shortcuts. */
	public PhotoFilter(String[] exts) {
		super(exts);
	}

	public boolean isSupported(String name) {
		return super.isSupported(name) || SHORTCUTS && name.toLowerCase().endsWith(".lnk");
	}
}
