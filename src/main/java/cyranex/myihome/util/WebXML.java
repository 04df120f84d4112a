package cyranex.myihome.util;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The context parameters of the ROOT webapp's web.xml.
 *
 */
public class WebXML {
	private HashMap params = new HashMap();

	/**
	 * Reads the web.xml at the given path; the theme and language the server
	 * starts with do not change its parameters.
	 */
	public WebXML(String path, String theme, String language) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element root = reader.read(new File(path)).getRootElement();
		for (Iterator iter = root.elementIterator("context-param"); iter.hasNext();) {
			Element param = (Element) iter.next();
			params.put(param.elementTextTrim("param-name"), param.elementTextTrim("param-value"));
		}
	}

	public String getContextParam(String name) {
		return (String) params.get(name);
	}
}
