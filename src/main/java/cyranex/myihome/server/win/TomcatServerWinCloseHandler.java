package cyranex.myihome.server.win;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the server's window hides it; the server goes on from the tray.
 *
 */
class TomcatServerWinCloseHandler extends WindowAdapter {
	private final TomcatServerWin outer;

	TomcatServerWinCloseHandler(TomcatServerWin outer) {
		this.outer = outer;
	}

	/**
	 * Only closing is handled; the other window events keep WindowAdapter's empty methods.
	 */
	public void windowClosing(WindowEvent e) {
		outer.doHide(false);
	}
}
