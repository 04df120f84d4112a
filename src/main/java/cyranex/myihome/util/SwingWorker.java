package cyranex.myihome.util;

/**
 * Runs {@link #construct()} on a thread of its own (the classic SwingWorker).
 *
 */
public abstract class SwingWorker {

	/** The work to do. */
	public abstract Object construct();

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				construct();
			}
		}).start();
	}
}
