package cyranex.video;

import java.io.FileFilter;

import cyranex.myihome.util.ExtensionFilter;

/**
 * Accepts folders and the video files of the supported extensions.
 *
 */
public class VideoFilter extends ExtensionFilter implements FileFilter {

	public VideoFilter(String[] exts) {
		super(exts);
	}

	public VideoFilter(String xmlPath) {
		super(xmlPath);
	}
}
