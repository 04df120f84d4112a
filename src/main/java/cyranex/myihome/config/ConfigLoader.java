/*
 * Builds the one Config on the first getConfig call and caches it statically, so later calls
 * return the same object. It loads config.properties through ConfigLoader's class loader, and a
 * non-blank Config.Clazz names the class to build; otherwise Config.StoreType picks "registry" or
 * "xml".
 */
package cyranex.myihome.config;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A "Factory" for creating the single storage instance.
 * 
 */
public class ConfigLoader {
	/**
	 * For the xml store, "Mac OS X" lowercased contains "mac" and gets MacConfig; "Linux" gets
	 * UnixConfig.
	 */
	public static final String OSNAME = System.getProperty("os.name");
	private static Log log = LogFactory.getLog(ConfigLoader.class);
	/**
	 * Stays null after a failed load, so the next call tries again.
	 */
	private static Config config = null;

	static Class configLoaderClass;
	static Class propertiesClass;

	public static Config getConfig() throws ConfigException {
		if (config == null) {
			try {
				// first, get the properties file
				Properties properties = new Properties();
				// If config.properties is missing, getResourceAsStream returns null and load
				// throws, which ends up wrapped in ConfigException.
				properties.load((configLoaderClass == null ? (configLoaderClass = classForName("cyranex.myihome.config.ConfigLoader"))
						: configLoaderClass).getClassLoader()
						.getResourceAsStream("config.properties"));

				String type = properties.getProperty(Constants.STORE_TYPE);
				String clazz = properties.getProperty(Constants.CLAZZ);

				// Check the properties...
				if (clazz != null && clazz.trim().length() > 0) {
					// Clazz wins over StoreType; a missing class, a class without a public
					// Properties constructor or one that is not a Config ends in ConfigException.
					config = (Config) Class.forName(clazz.trim()).getConstructor(
							new Class[] { (propertiesClass == null ? (propertiesClass = classForName("java.util.Properties"))
									: propertiesClass) }).newInstance(new Object[] { properties });
										
				} else if ("registry".equals(type)) {
					config = new RegistryConfig(properties);
					
				} else if ("xml".equals(type)) {
					// Mac or other Unix-like systems
					if (OSNAME.toLowerCase().indexOf("mac") >= 0)					
						config = new MacConfig(properties);
					else
						config = new UnixConfig(properties);
					
					
				} else {
					if (log.isInfoEnabled()) {
						log.info("[getConfig()] type = " + type);
						log.info("[getConfig()] clazz = " + clazz);
					}
					throw new ConfigException("Config type not set.");
				}
			} catch (ConfigException ce) {
				// Caught first so a ConfigException is rethrown as is, not wrapped again below.
				if (log.isErrorEnabled()) {
					log.error("[getConfig()]", ce);
				}
				throw ce;
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[getConfig()]", e);
				}
				throw new ConfigException(e);
			}
		}
		return config;
	}

	/**
	 * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		// NoClassDefFoundError is an Error, so getConfig's catch of Exception does not wrap it.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
