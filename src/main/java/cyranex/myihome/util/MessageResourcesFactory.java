package cyranex.myihome.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Creates and holds the message resources of the locale the server runs in,
 * read from <code>ihome[_locale].properties</code>.
 *
 */
public class MessageResourcesFactory {
	static final String BUNDLE = "ihome";
	private static MessageResources resources = null;

	public static synchronized MessageResources createResources(Locale locale) {
		resources = new MessageResources(ResourceBundle.getBundle(BUNDLE, locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)));
		return resources;
	}

	public static synchronized MessageResources getMessageResources() {
		return resources;
	}
}
