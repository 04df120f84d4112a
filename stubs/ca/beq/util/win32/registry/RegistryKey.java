/*
 * Stand-in for the Windows registry library (ca.beq.util.win32.registry, jRegistryKey).
 * There is no registry off Windows: the keys and their string values live in one plain
 * text file, named by the system property "registry.file" (by default
 * "registry.properties" in the user's home), a line each: "ROOT\path\to\key\name=data"
 * as written, up to the first "="; a key that exists without values is "ROOT\path\to\key\=".
 * Edit that file to give a Windows start here its paths and port.
 */
package ca.beq.util.win32.registry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class RegistryKey {
	private String prefix;

	public RegistryKey(RootKey root, String path) {
		prefix = root + "\\" + path + "\\";
	}

	public boolean exists() {
		return !names().isEmpty() || load().containsKey(prefix);
	}

	public void create() {
		TreeMap p = load();
		p.put(prefix, "");
		save(p);
	}

	public void delete() {
		TreeMap p = load();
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
		String data = (String) load().get(prefix + name);
		if (data == null)
			throw new RuntimeException("No registry value " + prefix + name);
		return new RegistryValue(name, ValueType.REG_SZ, data);
	}

	public void setValue(RegistryValue value) {
		TreeMap p = load();
		p.put(prefix + value.getName(), String.valueOf(value.getData()));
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

	private static synchronized TreeMap load() {
		TreeMap p = new TreeMap();
		File f = file();
		if (f.exists()) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					int eq = line.indexOf('=');
					if (eq > 0)
						p.put(line.substring(0, eq), line.substring(eq + 1));
				}
				in.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return p;
	}

	private static synchronized void save(TreeMap p) {
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file()), "UTF-8");
			for (Iterator iter = p.keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				out.write(key + "=" + p.get(key) + "\n");
			}
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
