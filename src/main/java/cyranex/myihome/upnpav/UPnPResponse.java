/*
 * Performs an HTTP GET to a URL on its own thread, with a 15-second timeout, and discards the
 * response body. setDestination must be called before start.
 */
package cyranex.myihome.upnpav;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.methods.GetMethod;

public class UPnPResponse extends Thread {
	private String destination;
	public void setDestination(String url){
		destination = url;
	}

	public void run(){
		HttpClient client = new HttpClient();
		client.setTimeout(15 * 1000);
		HttpMethod method = new GetMethod(destination);
		// Stays -1 if executeMethod throws, which triggers the final error message.
		int responseCode = -1;
		try {
			responseCode = client.executeMethod(method);
			method.getResponseBody();
			method.releaseConnection();
		} catch (HttpRecoverableException e) {
			System.err.println("A recoverable exception occurred, retrying." + e.getMessage());
		} catch (IOException e) {
			System.err.println("Failed to download file.");
			e.printStackTrace();
		}
        if (responseCode == -1) {
            System.err.println("Failed to recover from exception.");
        }		
	}
}
