/*
 * Keeps one shared WebXML: createWebXML builds it and replaces any earlier one, and getWebXML
 * returns the latest, or null before any create.
 */
package cyranex.myihome.util;

/**
 * Reads and holds the ROOT webapp's web.xml.
 *
 */
public class WebXMLFactory {
	private static WebXML webxml = null;

	public static synchronized WebXML createWebXML(String path, String theme, String language) throws Exception {
		webxml = new WebXML(path, theme, language);
		return webxml;
	}

	public static synchronized WebXML getWebXML() {
		return webxml;
	}
}
