/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.xml;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/** An XML element; names are qualified names as written ("dc:title"). */
public class Node {
	private Element element;

	public Node(Element element) {
		this.element = element;
	}

	public String getName() {
		return element.getQualifiedName();
	}

	public int getNNodes() {
		return element.elements().size();
	}

	/**
	 * Each call wraps the child anew, so two calls never give the same object, unlike CyberLink.
	 */
	public Node getNode(int n) {
		return new Node((Element) element.elements().get(n));
	}

	/** The first child of that name, or null. */
	public Node getNode(String name) {
		List children = element.elements();
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			Element child = (Element) iter.next();
			if (child.getQualifiedName().equals(name))
				return new Node(child);
		}
		return null;
	}

	/** The text of the first child of that name, or "". */
	public String getNodeValue(String name) {
		Node node = getNode(name);
		return node == null ? "" : node.getValue();
	}

	public String getValue() {
		return element.getText();
	}

	/** The attribute's value, or "". */
	public String getAttributeValue(String name) {
		String value = element.attributeValue(name);
		return value == null ? "" : value;
	}
}
