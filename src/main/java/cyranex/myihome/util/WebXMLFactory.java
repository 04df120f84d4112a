package cyranex.myihome.util;

import java.io.File;

import org.dom4j.io.SAXReader;

/**
 * Reads and holds the ROOT webapp's web.xml.
 *
 */
public class WebXMLFactory {
	private static WebXML webxml = null;

	/**
	 * Reads the web.xml at the given path; the theme and language the server
	 * starts with do not change its parameters.
	 */
	public static synchronized WebXML createWebXML(String path, String theme, String language) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		webxml = new WebXML(reader.read(new File(path)));
		return webxml;
	}

	public static synchronized WebXML getWebXML() {
		return webxml;
	}
}
