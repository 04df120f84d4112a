/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.xml;

import java.io.InputStream;

import org.dom4j.io.SAXReader;

/** Parses an XML document into {@link Node}s, handing the work on to dom4j. */
public class Parser {
	/**
	 * Concrete here; CyberLink's Parser is abstract.
	 */
	public Node parse(InputStream in) throws ParserException {
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return new Node(reader.read(in).getRootElement());
		} catch (Exception e) {
			throw new ParserException(e);
		}
	}
}
