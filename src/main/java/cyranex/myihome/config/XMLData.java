/*
 * Loads a flat XML file into an in-memory map of element name to text and writes the map back on
 * request. init rereads the file, getData and setData work only on memory, and nothing reaches
 * disk until save is called. The methods that touch the map are synchronized on the instance, so
 * readers never see it half-rebuilt.
 */
package cyranex.myihome.config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * The user's preferences, kept as one element a key in a plain XML file
 * (preference.xml in the library folder):
 * <pre>
 * &lt;preference&gt;
 *     &lt;Theme&gt;hitech&lt;/Theme&gt;
 *     &lt;AudioPath&gt;/home/me/Music&lt;/AudioPath&gt;
 * &lt;/preference&gt;
 * </pre>
 */
public class XMLData {
	private static Log log = LogFactory.getLog(XMLData.class);
	private File file;
	/**
	 * The whole in-memory state; init clears it and save serialises it.
	 */
	private Map data = new HashMap();

	public XMLData(String path) {
		file = new File(path);
		init();
	}

	/**
	 * (Re)reads the file; a missing or broken file gives no data.
	 */
	public synchronized void init() {
		// Cleared first so that keys whose elements have left the file do not survive a reread.
		data.clear();
		// A missing file is not an error and leaves the map empty; exist() lets callers tell the
		// two cases apart.
		if (!file.exists())
			return;
		try {
			Document doc = new SAXReader().read(file);
			for (Iterator iter = doc.getRootElement().elementIterator(); iter.hasNext();) {
				Element e = (Element) iter.next();
				// Only direct children of the root are read. If two elements share a name, the
				// later one overwrites the earlier.
				data.put(e.getName(), e.getText());
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[init()] " + file, e);
			}
		}
	}

	/**
	 * Not synchronized; this and lastModified ask the file system directly and do not touch the
	 * map.
	 */
	public boolean exist() {
		return file.exists();
	}

	public long lastModified() {
		return file.lastModified();
	}

	public synchronized String getData(String key) {
		return (String) data.get(key);
	}

	public synchronized void setData(String key, String value) {
		// A null value deletes the key, so the next save writes no element for it.
		if (value == null)
			data.remove(key);
		else
			data.put(key, value);
	}

	public synchronized boolean save() {
		try {
			file.getParentFile().mkdirs();
			Document doc = DocumentHelper.createDocument();
			Element root = doc.addElement("preference");
			// Copying into a TreeMap writes the elements in key order, so the file's layout does
			// not depend on HashMap order.
			Map sorted = new TreeMap(data);
			for (Iterator iter = sorted.keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				root.addElement(key).setText((String) sorted.get(key));
			}
			// Rewrites the whole file from the map, so keys read before but removed since are
			// dropped. Any failure is logged and reported as false.
			FileOutputStream out = new FileOutputStream(file);
			XMLWriter writer = new XMLWriter(out, new OutputFormat("\t", true, "UTF-8"));
			writer.write(doc);
			writer.close();
			return true;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[save()] " + file, e);
			}
			return false;
		}
	}
}
