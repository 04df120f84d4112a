/*
 * Stand-in for the Windows tray icon library (com.jeans.trayicon, JNI on Windows): there is
 * no tray here. It keeps the icon's popup menu and its items, and an item fires its
 * listeners when chosen ({@link TrayIconPopupSimpleItem#choose()}), so that the menu's
 * actions can be run here.
 */
package com.jeans.trayicon;

import java.util.ArrayList;
import java.util.List;

public class TrayIconPopup {
	private ArrayList items = new ArrayList();

	public void addMenuItem(TrayIconPopupSimpleItem item) {
		items.add(item);
	}

	public List getItems() {
		return items;
	}
}
