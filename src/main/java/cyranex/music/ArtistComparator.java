package cyranex.music;

import java.util.Comparator;

/**
 * Orders artists by name, ignoring case.
 *
 */
public class ArtistComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		// String.valueOf turns a null name into "null", so it sorts as that word.
		return String.valueOf(((Artist) o1).getName()).compareToIgnoreCase(String.valueOf(((Artist) o2).getName()));
	}
}
