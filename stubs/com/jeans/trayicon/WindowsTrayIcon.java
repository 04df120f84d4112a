/*
 * Stand-in for the Windows tray icon library (com.jeans.trayicon, JNI on Windows): there is
 * no tray here. It keeps the icon's popup menu and its items, and an item fires its
 * listeners when chosen ({@link TrayIconPopupSimpleItem#choose()}), so that the menu's
 * actions can be run here.
 */
package com.jeans.trayicon;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

public class WindowsTrayIcon {
	private TrayIconPopup popup;
	private boolean visible = false;

	public static void initTrayIcon(String appName) {
	}

	public static void initJAWT() {
	}

	public static void cleanUp() {
	}

	public WindowsTrayIcon(Image image, int width, int height) {
	}

	public void setToolTipText(String tip) {
	}

	public void addActionListener(ActionListener l) {
	}

	public void addMouseListener(MouseListener l) {
	}

	public void setPopup(TrayIconPopup popup) {
		this.popup = popup;
	}

	public TrayIconPopup getPopup() {
		return popup;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
