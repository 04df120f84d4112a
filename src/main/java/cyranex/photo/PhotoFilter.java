package cyranex.photo;

import java.io.FilenameFilter;

import cyranex.myihome.util.ExtensionFilter;

/**
 * Accepts folders, the image files the library shows, and Windows shortcuts (.lnk),
 * which the Windows library follows.
 *
 */
public class PhotoFilter extends ExtensionFilter implements FilenameFilter {

	public PhotoFilter() {
		super(new String[] { "jpg", "jpeg", "png", "gif", "bmp", "lnk" });
	}
}
