package cyranex.photo;

import java.io.FilenameFilter;

import cyranex.myihome.util.ExtensionFilter;

/**
 * Accepts folders and the image files the library shows.
 *
 */
public class PhotoFilter extends ExtensionFilter implements FilenameFilter {

	public PhotoFilter() {
		super(new String[] { "jpg", "jpeg", "png", "gif", "bmp" });
	}
}
