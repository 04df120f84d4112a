/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp;

import java.util.Iterator;

import org.dom4j.Element;

/** A service of a device; its actions are read from its SCPD when first asked for. */
public class Service {
	private Device device;
	private String serviceType;
	private String scpdURL;
	private String controlURL;
	private ActionList actionList;

	Service(Device device, String serviceType, String scpdURL, String controlURL) {
		this.device = device;
		this.serviceType = serviceType;
		this.scpdURL = scpdURL;
		this.controlURL = controlURL;
	}

	public String getServiceType() {
		return serviceType;
	}

	public Device getDevice() {
		return device;
	}

	/**
	 * Package-private here; CyberLink's Service.getControlURL is public.
	 */
	String getControlURL() {
		return controlURL;
	}

	/** The service's actions; empty if its SCPD cannot be read. */
	public synchronized ActionList getActionList() {
		if (actionList == null) {
			actionList = new ActionList();
			try {
				Element actions = Device.read(scpdURL).element("actionList");
				for (Iterator iter = actions.elementIterator("action"); iter.hasNext();) {
					Element a = (Element) iter.next();
					Action action = new Action(this, a.elementTextTrim("name"));
					Element args = a.element("argumentList");
					if (args != null) {
						for (Iterator it = args.elementIterator("argument"); it.hasNext();) {
							Element arg = (Element) it.next();
							action.getArgumentList().add(new Argument(arg.elementTextTrim("name"),
									"in".equalsIgnoreCase(arg.elementTextTrim("direction"))));
						}
					}
					actionList.add(action);
				}
			} catch (Exception e) {
				actionList.clear();
			}
		}
		return actionList;
	}
}
