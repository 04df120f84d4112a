package cyranex.myihome.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's messages in one language.
 *
 */
public class MessageResources {
	private ResourceBundle bundle;

	MessageResources(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Returns the message for the key, or <code>null</code> if there is none.
	 */
	public String getMessage(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
