package cyranex.portal;

import java.util.Locale;

import cyranex.myihome.theme.Theme;
import cyranex.myihome.theme.ThemeLoader;

/**
 * The web portal kept in the ROOT context (attribute "portal"); it hands out the themes.
 *
 */
public class Portal {
	private Locale locale;

	public Portal(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Loads the named theme and returns it, or <code>null</code> if it cannot be loaded.
	 */
	public Theme getTheme(String name) {
		try {
			// The theme returned is whatever the loader holds after this load.
			ThemeLoader.load(name, locale);
			return ThemeLoader.getTheme();
		} catch (Exception e) {
			return null;
		}
	}
}
