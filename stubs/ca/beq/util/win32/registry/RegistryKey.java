/*
 * Stand-in for the Windows registry library (ca.beq.util.win32.registry, jRegistryKey).
 * There is no registry off Windows: the keys and their string values live in one plain
 * properties file, named by the system property "registry.file" (by default
 * "registry.properties" in the user's home). A value is stored as
 * "ROOT\path\to\key\name=data"; a key that exists without values as "ROOT\path\to\key\=".
 * Edit that file to give a Windows start here its paths and port.
 */
package ca.beq.util.win32.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class RegistryKey {
	private String prefix;

	public RegistryKey(RootKey root, String path) {
		prefix = root + "\\" + path + "\\";
	}

	public boolean exists() {
		return !names().isEmpty() || load().containsKey(prefix);
	}

	public void create() {
		Properties p = load();
		p.setProperty(prefix, "");
		save(p);
	}

	public void delete() {
		Properties p = load();
		for (Iterator iter = p.keySet().iterator(); iter.hasNext();) {
			if (((String) iter.next()).startsWith(prefix))
				iter.remove();
		}
		save(p);
	}

	public boolean hasValue(String name) {
		return load().containsKey(prefix + name);
	}

	public boolean hasValues() {
		return !names().isEmpty();
	}

	public RegistryValue getValue(String name) {
		String data = load().getProperty(prefix + name);
		if (data == null)
			throw new RuntimeException("No registry value " + prefix + name);
		return new RegistryValue(name, ValueType.REG_SZ, data);
	}

	public void setValue(RegistryValue value) {
		Properties p = load();
		p.setProperty(prefix + value.getName(), String.valueOf(value.getData()));
		save(p);
	}

	public Iterator values() {
		ArrayList list = new ArrayList();
		for (Iterator iter = names().iterator(); iter.hasNext();)
			list.add(getValue((String) iter.next()));
		return list.iterator();
	}

	/** Names of the values directly under this key. */
	private ArrayList names() {
		ArrayList list = new ArrayList();
		for (Iterator iter = load().keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			if (key.startsWith(prefix) && key.length() > prefix.length()
					&& key.indexOf('\\', prefix.length()) < 0)
				list.add(key.substring(prefix.length()));
		}
		return list;
	}

	private static File file() {
		return new File(System.getProperty("registry.file",
				System.getProperty("user.home") + File.separator + "registry.properties"));
	}

	private static synchronized Properties load() {
		Properties p = new Properties();
		File f = file();
		if (f.exists()) {
			try {
				InputStream in = new FileInputStream(f);
				p.load(in);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return p;
	}

	private static synchronized void save(Properties p) {
		try {
			OutputStream out = new FileOutputStream(file());
			p.store(out, "Windows registry stand-in");
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
