/*
 * Drains one output stream of a conversion process on its own thread, turning progress lines into
 * the converter's current-task percentage.
 */
package cyranex.video.win;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ProgressStreamGobbler extends Thread
{
    InputStream is;
    String type;
    ConverterWin converter;
    
    ProgressStreamGobbler(InputStream is, String type, ConverterWin converter)
    {
        this.is = is;
        this.type = type;
        this.converter = converter;
    }
    
    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line=null;
            String progress= "";
            while ( (line = br.readLine()) != null) {
              if( (line.length()>0) && (line.startsWith("Progress...")) ) {
                // Skips the 11 characters of 'Progress...' and keeps the text up to '%':
                // 'Progress...42%' sets 42. A non-numeric value throws NumberFormatException,
                // which is not caught and ends the thread.
                progress = line.substring(11,line.indexOf("%"));
                this.converter.setCurrentTask(Integer.parseInt(progress));
              } else if ((line.length()>0) && (line.startsWith("Invalid input file"))) {
                this.converter.setCurrentTask(100);
                break;
              }
            }

        } catch (IOException ioe)
            {
                // Only a read failure marks the converter done.
                this.converter.isDone(true);
                ioe.printStackTrace();  
            }
    }
}
