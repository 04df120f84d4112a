package cyranex.music;

import java.util.Comparator;

/**
 * Orders music categories by title, ignoring case.
 *
 */
public class MusicCategoryComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		// String.valueOf turns a null title into "null", so it sorts as that word.
		return String.valueOf(((MusicCategory) o1).getTitle()).compareToIgnoreCase(String.valueOf(((MusicCategory) o2).getTitle()));
	}
}
