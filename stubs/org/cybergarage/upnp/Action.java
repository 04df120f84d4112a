/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/** A service action, invoked by a SOAP request to the service's control URL. */
public class Action {
	private Service service;
	private String name;
	private ArgumentList argumentList = new ArgumentList();
	private UPnPStatus controlStatus = new UPnPStatus(0, "");

	Action(Service service, String name) {
		this.service = service;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Package-private here, though CyberLink's Action.getArgumentList is public.
	 */
	ArgumentList getArgumentList() {
		return argumentList;
	}

	public void setArgumentValue(String name, String value) {
		Argument arg = argumentList.getArgument(name);
		if (arg != null)
			arg.setValue(value);
	}

	public void setArgumentValue(String name, int value) {
		setArgumentValue(name, String.valueOf(value));
	}

	public ArgumentList getOutputArgumentList() {
		ArgumentList out = new ArgumentList();
		for (int n = 0; n < argumentList.size(); n++) {
			if (!argumentList.getArgument(n).isInDirection())
				out.add(argumentList.getArgument(n));
		}
		return out;
	}

	public UPnPStatus getControlStatus() {
		return controlStatus;
	}

	/**
	 * Posts the action with its input arguments; on success the output arguments
	 * hold the answer, otherwise the control status says what went wrong.
	 */
	public boolean postControlAction() {
		String type = service.getServiceType();
		StringBuffer body = new StringBuffer();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
			.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
			.append("<s:Body><u:").append(name).append(" xmlns:u=\"").append(type).append("\">");
		for (int n = 0; n < argumentList.size(); n++) {
			Argument arg = argumentList.getArgument(n);
			if (arg.isInDirection())
				body.append('<').append(arg.getName()).append('>').append(escape(arg.getValue()))
					.append("</").append(arg.getName()).append('>');
		}
		body.append("</u:").append(name).append("></s:Body></s:Envelope>");
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(service.getControlURL()).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
			con.setRequestProperty("SOAPACTION", "\"" + type + "#" + name + "\"");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = con.getResponseCode();
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			Element answer = null;
			try {
				if (in != null)
					answer = ((Element) new SAXReader().read(in).getRootElement().element("Body").elements().get(0));
			} catch (Exception e) {
				// no SOAP body
			} finally {
				if (in != null)
					in.close();
			}
			if (status != HttpURLConnection.HTTP_OK || answer == null || "Fault".equals(answer.getName())) {
				Element error = answer == null ? null : answer.element("detail");
				error = error == null ? null : error.element("UPnPError");
				if (error != null)
					controlStatus = new UPnPStatus(Integer.parseInt(error.elementTextTrim("errorCode")),
							error.elementTextTrim("errorDescription"));
				else
					controlStatus = new UPnPStatus(status, con.getResponseMessage());
				return false;
			}
			for (Iterator iter = answer.elementIterator(); iter.hasNext();) {
				Element e = (Element) iter.next();
				Argument arg = argumentList.getArgument(e.getName());
				if (arg != null)
					arg.setValue(e.getText());
			}
			controlStatus = new UPnPStatus(HttpURLConnection.HTTP_OK, "OK");
			return true;
		} catch (Exception e) {
			controlStatus = new UPnPStatus(-1, String.valueOf(e));
			return false;
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
