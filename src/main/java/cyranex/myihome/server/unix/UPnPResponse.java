/*
 * Performs one HTTP GET on the destination URL with commons-httpclient and discards the response.
 * Extends Thread, but UPnP calls run directly, so the request blocks the caller.
 */
package cyranex.myihome.server.unix;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.methods.GetMethod;

public class UPnPResponse extends Thread
{
	/**
	 * Must be set before run; it is the full URL, including the query string.
	 */
	private String destination;
		
	public UPnPResponse()
	{
	}
	
	public void setDestination(String destination)
	{
		this.destination = destination;	
	}
	
	public void run()
	{
		HttpClient client = new HttpClient();
        // 15 s timeout, in ms.
        client.setTimeout(15000);
        
        // Create a method instance.
        HttpMethod method = new GetMethod(destination);
        
        // Stays -1 only when executeMethod throws, which triggers the failure message below.
        int statusCode = -1;
        
        try
        {
			// Execute the method.
			statusCode = client.executeMethod(method);
			
			// read the response body.
           	byte[] body = method.getResponseBody();
            
            // Reached only on success; after an exception the connection is not released here.
            method.releaseConnection();
        
        } catch (HttpRecoverableException e) {
            System.err.println("A recoverable exception occurred, retrying."
                    + e.getMessage());		
        } catch (IOException e) {
            System.err.println("Failed to download file.");
            e.printStackTrace();
        }
        
        // check status code
        if (statusCode == -1) {
            System.err.println("Failed to recover from exception.");
       	}
	}
	
}
