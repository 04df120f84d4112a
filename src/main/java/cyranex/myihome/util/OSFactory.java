package cyranex.myihome.util;

import cyranex.myihome.config.ConfigLoader;

/**
 * Makes the class of the system the program runs on, picked by os.name as TomcatServer
 * picks its server.
 *
 */
public class OSFactory {

	public static Object create(String winClass, String macClass, String unixClass) {
		String os = ConfigLoader.OSNAME.toLowerCase();
		String clazz = os.indexOf("win") >= 0 ? winClass : os.indexOf("mac") >= 0 ? macClass : unixClass;
		try {
			return Class.forName(clazz).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
