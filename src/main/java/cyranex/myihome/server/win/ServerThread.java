/*
 * Reads newline-terminated lines from one control connection and treats each as a set of
 * "&"-separated commands for TomcatServer. Commands that reload content are applied in place,
 * while flags collect a final Tomcat restart or re-initialisation that runs once per line, after
 * the loop.
 */
package cyranex.myihome.server.win;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import cyranex.myihome.server.TomcatServer;

public class ServerThread extends Thread
{
	private Socket socket = null;
	private TomcatServer tomcatserver = null;
	
	public ServerThread(Socket socket, TomcatServer tomcatserver)
	{
		super("ServerThread");
		this.socket = socket;
		this.tomcatserver = tomcatserver;
	}
	
	public void run() 
	{
		try
		{ 	
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String inputLine;
    	 			
			// Runs until the client closes its side; each line is handled independently with fresh
			// flags.
			while ((inputLine = in.readLine()) != null)
			{
  				if (inputLine != null)
				{
					processCommand(inputLine);
				}
			}
			
    		in.close();
			socket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void processCommand(String command)
	{
		boolean restarttomcat = false;
		boolean reinitialize = false;
		boolean configset = false;
		
		String[] commands = command.split("&");
		
		String updatelanguage = "";
		String updatetheme = "";
		
		for (int i = 0, n = commands.length; i < n; i++)
		{
			if (commands[i].startsWith("updatetheme"))
			{
				// "updatetheme=" is 12 characters, so "updatetheme=dark" yields "dark". A bare
				// "updatetheme" throws StringIndexOutOfBoundsException. The IOException handler in
				// run does not catch it, so this connection's thread ends.
				updatetheme = commands[i].substring(12);
			}
			else if (commands[i].startsWith("updatelanguage"))
			{
				// "updatelanguage=" is 15 characters, so "updatelanguage=fr" yields "fr".
				updatelanguage = commands[i].substring(15);
			}
			else if (commands[i].equals("refreshmedias"))
			{
				tomcatserver.refreshMusicWF();
				tomcatserver.refreshVideoWF();
				reinitialize = true;
			}
			else if (commands[i].equals("reloadvideo"))
			{
				// configset limits setConfiguration to once per line, even when the line has
				// several reload commands.
				if (!configset)
				{
					configset = true;
					tomcatserver.setConfiguration();
				}
				reinitialize = true;
				// Auto-conversion is stopped before the video contexts are replaced and started
				// again after.
				tomcatserver.stopDivAutoConvert();
				removeAllVideoContext();
				addAllVideoContext();
				tomcatserver.runDivAutoConvert();
			}
			else if (commands[i].equals("reloadmusic"))
			{
				if (!configset)
				{
					configset = true;
					tomcatserver.setConfiguration();
				}
				reinitialize = true;
				removeAllMusicContext();
				addAllMusicContext();
			}
			else if (commands[i].equals("reloadphoto"))
			{
				if (!configset)
				{
					configset = true;
					tomcatserver.setConfiguration();
				}
				reinitialize = true;
				removeAllPhotoContext();
				addAllPhotoContext();
			}
			else if (commands[i].equals("restarttomcat"))
			{
				restarttomcat = true;
			}
			else if (commands[i].equals("shutdown"))
			{
				// Exits at once, so commands later in the line and any pending flags are never
				// applied.
				tomcatserver.shutdownServer();
				System.exit(0);
			}
		}
		
		// A language change re-initialises before resetting the language. A theme change alone
		// resets the theme without setting reinitialize.
		if ((updatelanguage.length() > 0) || (updatetheme.length() > 0))
		{
			if (updatelanguage.length() > 0)
			{
				tomcatserver.initialize();
				reinitialize = true;
			}

			if (updatelanguage.length() > 0)
			{
				tomcatserver.runResetLanguage(updatelanguage);
			}

			if (updatetheme.length() > 0)
			{
				tomcatserver.runResetTheme(updatetheme);
			}
		}
		
		// A restart takes precedence. For "reloadmusic&restarttomcat", the contexts are reloaded,
		// then Tomcat restarts, and initialize/resetServletContextAttribute are skipped.
		if (restarttomcat)
		{
			tomcatserver.restartTomcat();
		}
		else if (reinitialize)
		{
			tomcatserver.initialize();
			tomcatserver.resetServletContextAttribute();
		}
	}
	
	private void addAllPhotoContext()
	{
		//add photo context	
		tomcatserver.addPhotoContext();
	}
	
	private void removeAllPhotoContext()
	{
		//remove all photo context
		tomcatserver.removePhotoContext();
	}
	
	private void addAllMusicContext()
	{
		//add music context
		tomcatserver.addMusicContext();
	}
	
	private void removeAllMusicContext()
	{
		tomcatserver.removeMusicContext();
	}
	
	private void addAllVideoContext()
	{
		tomcatserver.addVideoContext();
	}
	
	private void removeAllVideoContext()
	{
		tomcatserver.removeVideoContext();
	}
}
