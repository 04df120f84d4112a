/*
 * Periodically converts DivX movies found under a folder. A daemon Timer runs DivTimerTask, which
 * asks VideoServer for the movies under path and passes them to a ConverterWin. Set path, delay,
 * period and the remove flag before startTimer. Because the task and the timer are created once in
 * the constructor, a second startTimer, or one after stopTimer, throws inside schedule and is
 * silently ignored. isFilesChange is a separate check that compares the total file size against
 * the last one it saw.
 */
package cyranex.myihome.server.win;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import cyranex.video.VideoServer;
import cyranex.video.win.ConverterWin;

public class Div3ConverterTask
{
	private long size = 0;
	private String path;
	/**
	 * In milliseconds.
	 */
	private int delay = 0; // by default run the task immediately
	/**
	 * Stored in milliseconds.
	 */
	private long period = 5*60000; 	// every 5 minutes by default
	private Timer timer;
	private ConverterWin vserver;
	private DivTimerTask timertask = null;
	private boolean removeAfterConvert = false;
	
	public Div3ConverterTask()
	{
		timer = new Timer(true);
		vserver = new ConverterWin();
		timertask = new DivTimerTask(this);
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public int getDelay()
	{
		return delay;
	}
	
	public void setDelay(int delay)
	{
		this.delay = delay;
	}
	
	public long getPeriod()
	{
		return period;
	}
	
	/**
	 * Takes minutes: setPeriod(10) stores 600000. The int product overflows above 35791 minutes,
	 * giving a negative period that schedule rejects, which startTimer swallows.
	 */
	public void setPeriod(int period)
	{
		this.period = period * 60000;
	}
	
	/**
	 * Applied now, and re-applied before each conversion in DivTimerTask.
	 */
	public void setRemoveAfterConvert(boolean remove)
	{
		removeAfterConvert = remove;
		vserver.setRemoveAfterConvert(removeAfterConvert);
	}
	
	/**
	 * Sums every file size under path and compares it with the last sum. The first call returns
	 * true whenever the total is non-zero. Replacing files without changing the total, for example
	 * 100+200 becoming 150+150, returns false. Any error returns false and leaves size unchanged.
	 */
	public boolean isFilesChange()
	{
		boolean ret = true;

		try
		{
			ArrayList files = getFiles(new File(path));
	   		long totalsize = 0;
	   	
	   		for (int i = 0; i < files.size(); i++)
	   		{
	   			File file = (File) files.get(i);
	   			totalsize = totalsize + file.length();
	   		}
	   	
	   		if (totalsize == size)
	   		{
	   			ret = false;
	   		}
	   		else
	   		{
	   			size = totalsize;
	   		}
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			ret = false;
		}
		
		return ret;
	}
	
	protected ArrayList getFiles(File folder) throws IOException
	{
		// List the files in the folder and
		// add each file to the list
		String[] filename = folder.list();
		ArrayList fileList = new ArrayList();
		
		for (int i = 0; i < filename.length; i++) 
		{
			File files = new File(folder, filename[i]);
			
		 	if (files.isDirectory()) 
		 	{
		  		fileList.addAll(getFiles(files));
		 	}
		 	else
			{
		  		fileList.add(files);
		 	}
		}
	  		
		return fileList;
	}
	
	public void stopTimer()
	{
		timer.cancel();
	}
	
	public void startTimer()
	{
		try
		{
			// Exceptions from schedule, such as an already scheduled task or a cancelled timer,
			// are ignored.
			timer.schedule(timertask, getDelay(), getPeriod());
		}
		catch (Exception ex)
		{
		}
	}
	
	public static void main(String[] args) 
	{
		Div3ConverterTask task = new Div3ConverterTask();
		// The timer is a daemon, so the JVM can exit as soon as main returns.
		task.setPath("C:\\Documents and Settings\\Sample User\\My Documents\\My Videos");
		task.startTimer();
	}
	
	static class DivTimerTask extends TimerTask
	{
		final private Div3ConverterTask outer;
		
		DivTimerTask(Div3ConverterTask outer)
		{
			this.outer = outer;
		}
		
		public void run()
		{
			// Reads the outer fields on every tick, so a later setPath takes effect at the next
			// run.
			ArrayList divfiles = VideoServer.getInstance().getDivMovie(outer.path);
		  	
		  	if (divfiles.size() > 0)
		  	{
		  		outer.vserver.setRemoveAfterConvert(outer.removeAfterConvert);
		  		outer.vserver.convert(divfiles, null);
		  	}
		}
	}
}
