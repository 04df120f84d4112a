/*
 * Drains an input stream line by line on its own thread until end of stream, logging each line at
 * debug level with the type label as a prefix.
 */
package cyranex.myihome.server.unix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class StreamGobbler extends Thread
{
    InputStream is;
    String type;
    
    private static Log log = LogFactory.getLog(StreamGobbler.class);
    
    StreamGobbler(InputStream is, String type)
    {
        this.is = is;
        this.type = type;
    }
    
    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(is);
            
            BufferedReader br = new BufferedReader(isr);
            
            String line=null;
            
            // Lines are read even when debug logging is off, so the stream is consumed either way.
            // With type "OUT", the line "done" logs as "OUT>done".
            while ( (line = br.readLine()) != null)
            {
            	if(this.log.isDebugEnabled())
            		this.log.debug(this.type + ">" + line);
            }
        } catch (IOException ioe)
        {
            if(this.log.isErrorEnabled())
            	this.log.error("[StreamGobbler]", ioe);
        }
    }
}
