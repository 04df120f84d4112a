package cyranex.video;

import java.util.Comparator;

/**
 * Orders videos by title, ignoring case.
 *
 */
public class VideoComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		return String.valueOf(((Video) o1).getTitle()).compareToIgnoreCase(String.valueOf(((Video) o2).getTitle()));
	}
}
