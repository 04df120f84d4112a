package cyranex.video;

import java.util.Comparator;

/**
 * Orders video categories by title, ignoring case.
 *
 */
public class VideoCategoryComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		return String.valueOf(((VideoCategory) o1).getTitle()).compareToIgnoreCase(String.valueOf(((VideoCategory) o2).getTitle()));
	}
}
