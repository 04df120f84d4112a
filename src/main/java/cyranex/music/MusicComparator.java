package cyranex.music;

import java.util.Comparator;

/**
 * Orders musics by title, ignoring case.
 *
 */
public class MusicComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		// String.valueOf turns a null title into "null", so it sorts as that word.
		return String.valueOf(((Music) o1).getTitle()).compareToIgnoreCase(String.valueOf(((Music) o2).getTitle()));
	}
}
