/*
 * Replacement for QuickTime for Java (quicktime.*), which no registry serves: only the
 * members the project calls, for the image import and export it is used for, done with
 * javax.imageio.
 */
package quicktime;

/** Nothing to open or close: javax.imageio needs no session. */
public class QTSession {
	public static void open() {
	}

	public static void close() {
	}
}
