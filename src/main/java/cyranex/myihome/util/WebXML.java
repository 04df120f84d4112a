package cyranex.myihome.util;

import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The context parameters of the ROOT webapp's web.xml.
 *
 */
public class WebXML {
	private HashMap params = new HashMap();

	WebXML(Document doc) {
		for (Iterator iter = doc.getRootElement().elementIterator("context-param"); iter.hasNext();) {
			Element param = (Element) iter.next();
			params.put(param.elementTextTrim("param-name"), param.elementTextTrim("param-value"));
		}
	}

	public String getContextParam(String name) {
		return (String) params.get(name);
	}
}
