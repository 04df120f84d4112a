package cyranex.music;

import java.util.Comparator;

/**
 * Orders albums by name, ignoring case.
 *
 */
public class AlbumComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		// String.valueOf turns a null name into "null", so it sorts as that word.
		return String.valueOf(((Album) o1).getName()).compareToIgnoreCase(String.valueOf(((Album) o2).getName()));
	}
}
