package cyranex.photo;

import java.util.Comparator;

/**
 * Orders photo categories by title, ignoring case.
 *
 */
public class PhotoCategoryComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		return String.valueOf(((PhotoCategory) o1).getTitle()).compareToIgnoreCase(String.valueOf(((PhotoCategory) o2).getTitle()));
	}
}
