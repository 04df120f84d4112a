/*
 * Mutable holder for one custom application's settings, filled through setters. Here only id,
 * title, path and indexFile can be read back through getters.
 */
package cyranex.myihome;

import java.util.HashMap;

/**
 * A service (custom application) found in the sites home or the install folder.
 *
 */
public class CustomApp {
	private String id;
	private String title;
	private String path;
	private String url;
	private String language;
	private String absolutePath;
	private String indexFile;
	/**
	 * Keeps the caller's map itself rather than a copy, so later changes to that map show here
	 * too.
	 */
	private HashMap texts;
	/**
	 * False until setDefaultCustomApp is called, as is HDDisk below.
	 */
	private boolean defaultCustomApp = false;
	private boolean HDDisk = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getIndexFile() {
		return indexFile;
	}

	public void setIndexFile(String indexFile) {
		this.indexFile = indexFile;
	}

	public void setTexts(HashMap texts) {
		this.texts = texts;
	}

	public void setDefaultCustomApp(boolean defaultCustomApp) {
		this.defaultCustomApp = defaultCustomApp;
	}

	public void setHDDisk(boolean HDDisk) {
		this.HDDisk = HDDisk;
	}
}
