/*
 * Sends one HTTP GET to the URL given to setDestination, with a 15-second socket timeout, then
 * reads and discards the response body.
 */
package cyranex.myihome.server.win;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.methods.GetMethod;

public class UPnPResponse extends Thread {
	private String destination;

	public UPnPResponse() {

	}

	public void setDestination(String urldest) {
		this.destination = urldest;
	}

	public void run() {

		HttpMethod getMethod;
		HttpClient client = new HttpClient();
		client.setTimeout(15000);

		getMethod = new GetMethod(destination);

		int statusCode = -1;

		try {
			// Failures only print to stderr; a statusCode still at -1 means executeMethod never
			// returned, and that is reported as well.
			statusCode = client.executeMethod(getMethod);
			getMethod.getResponseBody();
			getMethod.releaseConnection();
		} catch (HttpRecoverableException e) {
			System.err
					.println("A recoverable exception occurred, retrying."
							+ e.getMessage());
		} catch (IOException e) {
			System.err.println("Failed to download file.");
			e.printStackTrace();
		}
		if (statusCode == -1) {
			 System.err.println("Failed to recover from exception.");
		}

	}
}
