/*
 * Replacement for QuickTime for Java (quicktime.*), which no registry serves: only the
 * members the project calls, for the image import and export it is used for, done with
 * javax.imageio.
 */
package quicktime.qd;

public class QDRect {
	private int width;
	private int height;

	public QDRect(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
