package cyranex.myihome.util;

/**
 * Told by a {@link WatchDog} that the file it watches has changed.
 *
 */
public interface WatchDogListener {
	public void refresh();
}
