package cyranex.music;

import java.io.FileFilter;

import cyranex.myihome.util.ExtensionFilter;

/**
 * Accepts folders and the music files of the supported extensions.
 *
 */
public class MusicFilter extends ExtensionFilter implements FileFilter {

	public MusicFilter(String[] exts) {
		super(exts);
	}

	/**
	 * The extensions come from the XML file at this path; with no such file, no music file is
	 * accepted.
	 */
	public MusicFilter(String xmlPath) {
		super(xmlPath);
	}
}
