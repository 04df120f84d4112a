/*
 * Stand-in for the Mac file-system library (glguerin.io, MacOSXForker), which reads Finder
 * aliases: a plain file system has no aliases, and this resolves what it has, symbolic links.
 */
package glguerin.io.imp.mac.macosx;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import glguerin.io.Pathname;

public class MacOSXForker {
	private File file;

	public void usePathname(Pathname path) {
		file = new File(path.getPath());
	}

	/** The names in the folder. */
	public String[] list() {
		String[] names = file.list();
		return names == null ? new String[0] : names;
	}

	/** Whether the file is a link to another. */
	public boolean isAlias() {
		return Files.isSymbolicLink(file.toPath());
	}

	/** The file the path leads to, links followed. */
	public Pathname makeResolved() throws IOException {
		return new Pathname(file.getCanonicalFile());
	}
}
