/*
 * Stand-in for JShortcut (net.jimmc.jshortcut, JNI on Windows), which reads Windows shell
 * links (.lnk). It resolves a link to its target: on Windows, a .lnk file keeps the target's
 * path as text in its LinkInfo, and that is read here.
 */
package net.jimmc.jshortcut;

import java.io.File;
import java.io.RandomAccessFile;

public class JShellLink {
	private String folder;
	private String name;
	private String path = "";

	public void setFolder(String folder) {
		this.folder = folder;
	}

	/** The link's name, with or without ".lnk". */
	public void setName(String name) {
		this.name = name;
	}

	/** Reads the link; its target is then {@link #getPath()} ("" if it cannot be read). */
	public void load() {
		path = "";
		File link = new File(folder, name.toLowerCase().endsWith(".lnk") ? name : name + ".lnk");
		try {
			RandomAccessFile in = new RandomAccessFile(link, "r");
			byte[] b = new byte[(int) in.length()];
			in.readFully(b);
			in.close();
			path = target(b);
		} catch (Exception e) {
			path = "";
		}
	}

	public String getPath() {
		return path;
	}

	/**
	 * The local base path of a shell link: header (76 bytes), the optional item id list,
	 * then the LinkInfo, whose local base path is a NUL-ended string.
	 */
	static String target(byte[] b) throws Exception {
		if (b.length < 76 || int32(b, 0) != 0x4C)
			return "";
		int flags = int32(b, 20);
		int pos = 76;
		if ((flags & 1) != 0)
			pos += 2 + (b[pos] & 0xFF | (b[pos + 1] & 0xFF) << 8);
		if ((flags & 2) == 0)
			return "";
		int start = pos + int32(b, pos + 16);
		int end = start;
		while (end < b.length && b[end] != 0)
			end++;
		return new String(b, start, end - start, "ISO-8859-1");
	}

	private static int int32(byte[] b, int i) {
		return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
	}
}
