/*
 * Replacement for QuickTime for Java (quicktime.*), which no registry serves: only the
 * members the project calls, for the image import and export it is used for, done with
 * javax.imageio.
 */
package quicktime.qd;

public class QDRect {
	private int x;
	private int y;
	private int width;
	private int height;

	public QDRect(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public QDRect(int x, int y, int width, int height) {
		this(width, height);
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
