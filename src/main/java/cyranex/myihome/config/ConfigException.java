package cyranex.myihome.config;

/**
 * Thrown when the configuration cannot be loaded.
 *
 */
public class ConfigException extends Exception {

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(Throwable cause) {
		super(cause);
	}
}
