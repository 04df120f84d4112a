/*
 * Drains an InputStream line by line on its own thread, logging each line at debug level prefixed
 * by type, for example "ERROR>text". Lines are read even when debug is off, so whatever writes to
 * the stream is not held up by an unread buffer. The stream is not closed here.
 */
package cyranex.myihome.server.win;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class StreamGobbler extends Thread
{
	private static Log log = LogFactory.getLog(StreamGobbler.class);
	
    InputStream is;
    String type;
    
    StreamGobbler(InputStream is, String type)
    {
    	this.is = is;
        this.type = type;
    }
    
    public void run()
    {
    	try
    	{
    		// Decodes with the platform default charset.
    		InputStreamReader isr = new InputStreamReader(is);
    		BufferedReader br = new BufferedReader(isr);
    		String line=null;
            
            while ((line = br.readLine()) != null)
            {
            	if (log.isDebugEnabled())
            	{
                	log.debug(type + ">" + line);
            	}
            }
        }
    	catch (IOException ioe)
    	{
    		if	(log.isErrorEnabled())
    		{
    			log.error("[StreamGobbler]", ioe);
    		}
    	}
    }
}
