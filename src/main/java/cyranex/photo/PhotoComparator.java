package cyranex.photo;

import java.util.Comparator;

/**
 * Orders photos by title, ignoring case.
 *
 */
public class PhotoComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		return String.valueOf(((Photo) o1).getTitle()).compareToIgnoreCase(String.valueOf(((Photo) o2).getTitle()));
	}
}
