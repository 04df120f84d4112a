/*
 * Stand-in for the Mac file-system library (glguerin.io, MacOSXForker), which reads Finder
 * aliases: a plain file system has no aliases, and this resolves what it has, symbolic links.
 */
package glguerin.io;

import java.io.File;

public class Pathname {
	private String path = "";

	public Pathname() {
	}

	public Pathname(File file) {
		path = file.getPath();
	}

	public Pathname(Pathname other) {
		path = other.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
