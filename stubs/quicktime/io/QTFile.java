/*
 * Replacement for QuickTime for Java (quicktime.*), which no registry serves: only the
 * members the project calls, for the image import and export it is used for, done with
 * javax.imageio.
 */
package quicktime.io;

import java.io.File;

public class QTFile extends File {
	public QTFile(String path) {
		super(path);
	}
}
