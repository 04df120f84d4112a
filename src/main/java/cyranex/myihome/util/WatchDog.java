/*
 * Daemon thread that polls one file's modification time every delay milliseconds and calls the
 * listener's refresh when the time differs from the last one seen.
 */
package cyranex.myihome.util;

import java.io.File;

/**
 * Watches a file and tells its listener when the file's modification time changes.
 *
 */
public class WatchDog extends Thread {
	private File file;
	private long delay = 1000;
	private WatchDogListener listener;

	public WatchDog(String path) {
		file = new File(path);
		// Daemon, so a running watch never keeps the JVM alive.
		setDaemon(true);
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setListener(WatchDogListener listener) {
		this.listener = listener;
	}

	public void run() {
		// The baseline is taken when the thread starts, so a change made before start is not
		// reported.
		long lastModified = file.lastModified();
		while (!isInterrupted()) {
			try {
				// An interrupt during the sleep ends the loop at once.
				sleep(delay);
			} catch (InterruptedException e) {
				return;
			}
			// File.lastModified gives 0 for a missing file, so deleting or creating the file also
			// counts as a change.
			long modified = file.lastModified();
			if (modified != lastModified) {
				lastModified = modified;
				if (listener != null)
					listener.refresh();
			}
		}
	}
}
