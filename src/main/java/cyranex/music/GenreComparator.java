package cyranex.music;

import java.util.Comparator;

/**
 * Orders genres by name, ignoring case.
 *
 */
public class GenreComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		// String.valueOf turns a null name into "null", so it sorts as that word.
		return String.valueOf(((Genre) o1).getName()).compareToIgnoreCase(String.valueOf(((Genre) o2).getName()));
	}
}
