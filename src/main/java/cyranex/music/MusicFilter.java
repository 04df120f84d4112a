package cyranex.music;

import cyranex.myihome.util.ExtensionFilter;

/**
 * Accepts folders and the music files of the supported extensions.
 *
 */
public class MusicFilter extends ExtensionFilter {

	public MusicFilter(String[] exts) {
		super(exts);
	}

	public MusicFilter(String xmlPath) {
		super(xmlPath);
	}
}
