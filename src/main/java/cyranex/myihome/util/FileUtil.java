package cyranex.myihome.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUtil {
	private static Log log = LogFactory.getLog(FileUtil.class);

	/**
	 * Copies a file; returns <code>false</code> if it could not be copied.
	 */
	public static boolean copyFile(String source, String target) {
		try {
			InputStream in = new FileInputStream(source);
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[8192];
					int n;
					// read returns -1 at end of file and never 0 for this non-empty buffer, so the
					// loop ends only at the end.
					while ((n = in.read(buf)) > 0)
						out.write(buf, 0, n);
				} finally {
					// The nested finally blocks close the output before the input, and close the
					// input even when the target cannot be opened.
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			if (log.isErrorEnabled()) {
				log.error("[copyFile()] " + source + " -> " + target, e);
			}
			return false;
		}
	}
}
