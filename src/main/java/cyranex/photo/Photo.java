/*
 * Declares what each library photo exposes: id, title, description, file paths, attribute map and
 * thumbnail, with all behaviour left to subclasses.
 */
package cyranex.photo;

import java.util.Map;

/**
 * A photo of the library.
 *
 */
public abstract class Photo {
	/**
	 * Overloads, not overrides, Object.equals, so HashMap and List.contains ignore it.
	 */
	public abstract boolean equals(Photo photo);
	public abstract void generateThumbFile();
	public abstract String get(String key);
	public abstract String getAbsolutePath();
	public abstract Map getAttributes();
	public abstract String getDescription();
	public abstract String getFilePath();
	public abstract String getId();
	public abstract String getImage();
	public abstract String getLastModified();
	public abstract String getPath();
	public abstract String getThumbnailPath();
	public abstract String getThumbnailPath(boolean genthumbnail);
	public abstract String getTitle();
	public abstract boolean isPhoto();
	public abstract boolean isUPnPAV();
	public abstract void setId(String id);
}
