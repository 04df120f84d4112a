/*
 * Stand-in for the Windows tray icon library (com.jeans.trayicon, JNI on Windows): there is
 * no tray here. It keeps the icon's popup menu and its items, and an item fires its
 * listeners when chosen ({@link TrayIconPopupSimpleItem#choose()}), so that the menu's
 * actions can be run here.
 */
package com.jeans.trayicon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

public class TrayIconPopupSimpleItem {
	private String name;
	private ArrayList listeners = new ArrayList();

	public TrayIconPopupSimpleItem(String name) {
		this.name = name;
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	/** The user chose the item: its listeners are told. */
	public void choose() {
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
			((ActionListener) iter.next()).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name));
	}
}
