/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.xml;

public class ParserException extends Exception {
	public ParserException(Throwable cause) {
		super(cause);
	}
}
