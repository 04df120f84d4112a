package cyranex.myihome.server.win;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the server's window hides it; the server goes on from the tray.
 *
 */
class TomcatServerWinClosure3 extends WindowAdapter {
	private final TomcatServerWin outer;

	TomcatServerWinClosure3(TomcatServerWin outer) {
		this.outer = outer;
	}

	public void windowClosing(WindowEvent e) {
		outer.doHide(false);
	}
}
