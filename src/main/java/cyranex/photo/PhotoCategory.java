/*
 * Declares a node of the photo library tree: its parent, child categories, photos, id lookups,
 * keyword search and flags for its kind, all implemented by subclasses. The lists are raw.
 * PhotoComparator and PhotoCategoryComparator order by title, ignoring case, and cast their
 * elements to Photo and PhotoCategory.
 */
package cyranex.photo;

import java.util.List;

/**
 * A category (folder, album, media server, ...) of the photo library.
 *
 */
public abstract class PhotoCategory {
	/**
	 * This is the only method declared here that grows the tree; how the child is attached, and
	 * whether duplicates are checked, is left to subclasses.
	 */
	public abstract void addPhotoCategory(PhotoCategory category);
	public abstract Photo findPhotoByID(String id);
	public abstract PhotoCategory findPhotoCategoryByID(String id);
	public abstract List findPhotos(String keyword);
	public abstract String getAbsolutePath();
	public abstract List getBackgroundMusics();
	public abstract int getCategoryCount();
	public abstract Photo getFirstPhoto();
	public abstract String getInterval();
	public abstract String getName();
	public abstract String getPath();
	public abstract Photo getPhoto(String id);
	public abstract List getPhotoCategories();
	public abstract List getPhotoCategories(boolean includeSubCategories);
	public abstract PhotoCategory getPhotoCategory(String id);
	public abstract int getPhotoCategoryCount();
	public abstract PhotoCategory getPhotoCategoryParent();
	public abstract int getPhotoCount();
	public abstract List getPhotos();
	public abstract List getPhotos(boolean includeSubCategories);
	public abstract String getPlayList();
	public abstract List getRandomPhotos();
	public abstract List getRandomPhotos(boolean includeSubCategories);
	public abstract List getSortedPhotoCategories();
	public abstract List getSortedPhotos();
	public abstract String getTitle();
	public abstract boolean isCustomApp();
	public abstract boolean isNetworkFolder();
	public abstract boolean isShortcut();
	public abstract boolean isShowPhotoOnly();
	public abstract boolean isUPnPAVFolder();
	public abstract boolean isiPhoto();
	/**
	 * Of the flags, only showPhotoOnly and iPhoto have setters here; the others are fixed by the
	 * subclass.
	 */
	public abstract void setShowPhotoOnly(boolean showPhotoOnly);
	public abstract void setiPhoto(boolean iPhoto);
}
