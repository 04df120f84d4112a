/*
 * Stand-in for the Windows tray icon library (com.jeans.trayicon, JNI on Windows): there is
 * no tray here. It keeps the icon's popup menu and its items, and an item fires its
 * listeners when chosen ({@link TrayIconPopupSimpleItem#choose()}), so that the menu's
 * actions can be run here.
 */
package com.jeans.trayicon;

import javax.swing.JPopupMenu;

/** A Swing popup menu for the tray icon. */
public class SwingTrayPopup extends JPopupMenu {
	public void setTrayIcon(WindowsTrayIcon icon) {
	}
}
