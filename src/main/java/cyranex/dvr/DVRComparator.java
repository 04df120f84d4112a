package cyranex.dvr;

import java.util.Comparator;

/**
 * Orders recordings by title, ignoring case.
 *
 */
public class DVRComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		return String.valueOf(((DVR) o1).getTitle()).compareToIgnoreCase(String.valueOf(((DVR) o2).getTitle()));
	}
}
