package cyranex.video.win;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Converts DivX AVI files in place by running mp4trans.exe. The done/next/task flags are polled
 * while the conversion runs.
 */
public class ConverterWin
{
  /**
   * Read once when the class loads; it picks the shell used in commandLine.
   */
  private static String osName = System.getProperty( "os.name" );
  private boolean convertDone = false;
  private boolean convertNext = false;
  private boolean removeAfterConvert = false;
  private int currentTask = 0;
  
  public void setCurrentTask(int i) {
    this.currentTask = i;
  }
  
  public int getCurrentTask() {
	  return this.currentTask;
  }
  
  public boolean isDone() {
		return this.convertDone;
  }

  public void isDone(boolean b) {
	this.convertDone = b;
  }
  
  public boolean isNext() {
		return this.convertNext;
  }
  
  public void setRemoveAfterConvert( boolean b )
  {
    removeAfterConvert = b;
  }
  
  /**
  * Convert the divx files
  * @param files Collection of divx avi files
  * @param categories nothing is converted unless this is null or empty
  * @return true if the conversion ran
  */
  public synchronized boolean convert(ArrayList files, ArrayList categories)
  {
    // Conversion only runs when categories is null or empty. Synchronized so two runs cannot
    // interleave the shared flags.
    if((categories != null) && (categories.size() != 0)) 
      return false;
    else
      return doConvert( files, categories );
  }

  /**
  * Convert the divx videos with mp4trans.exe
  * @param files Collection of divx avi files
  * @param categories Video categories
  * @return always true
  */
  private boolean doConvert(ArrayList files, ArrayList categories)
  {
    // prepare the conversion tool parameters
    String[] commandLine = new String[ 3 ];
        
    // dos?
    if ( (osName.indexOf( "Me" ) != -1)  || (osName.indexOf( "9" ) != -1 ))
      commandLine[0] = "command.com"; // windows 9x uses this
    else
      commandLine[0] = "cmd.exe"; // windows nt uses this
    commandLine[1] = "/C";

    // start converting
    convertDone = false;
    
    // check though the files, we'll convert them one by one
    for(int i=0; i<files.size(); i++)
    {
      // Reset per file so progress reports refer to the file being converted.
      convertNext = false;
      currentTask = 0;
      
      File originalFile = (File) files.get( i );
            
      // is a DIV/DivX file?
      if ( isDivFormat( originalFile ) )
      {
        // the converted output goes to a temporary file first
        String tempFileName = "ihome-" + originalFile.getName() + ".tmp";
        
        String path = originalFile.getParent(); // path of file to rename
        String originalAbsolutePath = originalFile.getAbsolutePath();
        File existingFile = new File( originalFile.getAbsolutePath() + ".original" );
        // The source is moved to "<name>.original" first, so the tool reads from that copy and the
        // converted file can later take the original name.
        originalFile.renameTo( existingFile ); // rename original file

        // build the conversion command tool
        String conversionExec =
          "mp4trans.exe " + " " +
          " -i \"" + existingFile.getAbsolutePath() + "\" " +
          "-o \"" + path + "\\" + tempFileName + "\"";
        
        Process convertProcess;
        try
        {
          // run the conversion tool
          commandLine[2] = conversionExec;
          Runtime rt = Runtime.getRuntime();
          System.out.println("Execing " + commandLine[0] + " " + commandLine[1] + " " + commandLine[2]);
          convertProcess = rt.exec(conversionExec);

          // any error message? / output messages?
          ProgressStreamGobbler errorGobbler = new 
              ProgressStreamGobbler(convertProcess.getErrorStream(),"ERROR", this);            

          // kick them off in separate threads
          ProgressStreamGobbler outputGobbler = new 
              ProgressStreamGobbler(convertProcess.getInputStream(), "OUTPUT", this);
          // Both streams are drained on their own threads; an undrained pipe can block the child
          // so waitFor() never returns.
          errorGobbler.start();
          outputGobbler.start();
          
          // quit?
          int exitVal = convertProcess.waitFor();
          // On a non-zero exit the partial output is removed and the source gets its original name
          // back.
          if (exitVal != 0) // bad conversion?
          {
            // remove bad file
            File badFile = new File( path + "\\" + tempFileName );
            if ( badFile.exists() )
              badFile.delete();
            existingFile.renameTo( new File( originalAbsolutePath ) );
          }
          else // good conversion, rename
          {
            File goodFile = new File( path + "\\" + tempFileName );
            // The "<name>.original" copy is kept unless removeAfterConvert is set; the output then
            // takes the original path.
            if ( removeAfterConvert )
              existingFile.delete();

            goodFile.renameTo( new File( originalAbsolutePath ) );
          }
          convertNext = true;
        }
        catch (Throwable t)
        {
          // print error, put the original file back and continue
          t.printStackTrace();
          // The original name is restored only if nothing occupies it, so an output already
          // renamed into place is not overwritten.
          if ( existingFile.exists() && !new File( originalAbsolutePath ).exists() )
            existingFile.renameTo( new File( originalAbsolutePath ) );
        }
      }
    }

    convertDone = true;
    currentTask = 0;
    return true;
  }
  
  /**
   * Narrower than the Unix check: only div3 after "strf", or mp43 anywhere in the first 512 bytes,
   * counts as DivX.
   */
  public static boolean isDivFormat( File divTestFile )
  {
    // we only want avi format
    if ( !divTestFile.getName().toLowerCase().toLowerCase().endsWith( "avi" ) )
      return false;
    
    try
    {
      // open the video file and read in
      // 512 bytes
      InputStream videoFile = new FileInputStream( divTestFile );
      byte[] videoHeaderData = new byte[512];
      videoFile.read(videoHeaderData, 0, 512);
      videoFile.close();
      videoFile = null;
      
      // convert to string for searching
      String videoSearchString = new String( videoHeaderData );
      videoHeaderData = null;
      
      // must have these
      if ( !((videoSearchString.indexOf( "RIFF" ) >= 0) && 
             (videoSearchString.indexOf( "AVI " ) > 0)) ) 
        return false;
      
      // convert to lower case
      videoSearchString = videoSearchString.toLowerCase();

      // find "strf" and get the data after it
      String videoSearchData = "";
      int strfIndex = videoSearchString.indexOf( "strf" );
      if ( strfIndex > 0 )
        videoSearchData = videoSearchString.substring( strfIndex );

      // check for div tags
      if ( (videoSearchData.indexOf( "div3" ) >= 0) ||
           (videoSearchString.indexOf( "mp43" ) >= 0)
           )
        return true;

      // not divx video
      return false;
    }
    catch (Exception e)
    {
      // not divx video (or something is wrong)
      return false;
    }    
  }
  
}
