package cyranex.myihome.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Accepts folders and the files whose extension is supported; the music, photo and
 * video filters are made of it, each with the filter interface its callers use. The extensions come as a list, or from an XML file
 * (webapps/ROOT/xml/music.xml, video.xml) holding one &lt;extension&gt; element each.
 *
 */
public class ExtensionFilter {
	private static Log log = LogFactory.getLog(ExtensionFilter.class);
	private ArrayList extensions = new ArrayList();

	public ExtensionFilter(String[] exts) {
		for (int i = 0; i < exts.length; i++)
			extensions.add(exts[i].toLowerCase());
	}

	public ExtensionFilter(String xmlPath) {
		try {
			Element root = new SAXReader().read(new File(xmlPath)).getRootElement();
			for (Iterator iter = root.elementIterator("extension"); iter.hasNext();)
				extensions.add(((Element) iter.next()).getTextTrim().toLowerCase());
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[ExtensionFilter()] " + xmlPath, e);
			}
		}
	}

	/** Whether the file name ends in a supported extension. */
	public boolean isSupported(String name) {
		int dot = name.lastIndexOf('.');
		return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
	}

	public boolean accept(File f) {
		return f.isDirectory() || isSupported(f.getName());
	}

	public boolean accept(File dir, String name) {
		return accept(new File(dir, name));
	}
}
