/*
 * Reads command lines from one client socket and maps each to calls on the TomcatServer that every
 * connection of the same Server shares. A line holds '&'-separated tokens. Media reloads happen
 * per token, while language, theme, restart and servlet-context resets are applied once after the
 * whole line.
 */
package cyranex.myihome.server.unix;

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
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));		
        
			String inputLine;
			// One connection may send many lines; the loop ends when the client closes its side.
			while ((inputLine = in.readLine()) != null) 
			{
				if(inputLine != null)
					processCommand(inputLine);
			}
						
			in.close();
			socket.close();        
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
        }
	}
	
	public void processCommand(String cmd)
	{	
		boolean resetServletContext = false;	
		boolean restartTomcat = false;
		boolean setConfiguration = false;		
		
		String[] commands = cmd.split("&");

		
		String language = "";
		String theme = "";
		for(String command : commands)
		{
			if(command.startsWith("updatetheme"))
			{
				// 11-character prefix plus one separator: "updatetheme=dark" yields "dark". A bare
				// "updatetheme" makes substring throw.
				theme = command.substring(12);
			}
			else if(command.startsWith("updatelanguage"))
			{
				// 14-character prefix plus separator: "updatelanguage=en" yields "en"; a later
				// token of the same kind replaces it.
				language = command.substring(15);
			}		
			else if(command.equals("refreshmedias"))
			{			
				tomcatserver.refreshMusicWF();
				tomcatserver.refreshVideoWF();
				resetServletContext = true;
			}
			else if(command.equals("reloadvideo"))
			{
				// Configuration loads at most once per line: "reloadvideo&reloadmusic" calls
				// setConfiguration a single time.
				if(setConfiguration == false)
				{
					//load configuration
					setConfiguration = true;
					tomcatserver.setConfiguration();					
				}
								
				resetServletContext = true;
								
				//stop converting videos
				tomcatserver.stopDivAutoConvert();		
										
				//reload video context
				removeAllVideoContext();
				// The video context is back in place before runDivAutoConvert starts conversion
				// again.
				addAllVideoContext();
				
				//run converting videos
				tomcatserver.runDivAutoConvert();		
			}
			else if(command.equals("reloadmusic"))
			{
				if(setConfiguration == false)
				{
					//load configuration
					setConfiguration = true;
					tomcatserver.setConfiguration();				
				}				
				
				resetServletContext = true;
				
				//reload audio context
				removeAllMusicContext();
				addAllMusicContext();				
			}
			else if(command.equals("reloadphoto"))
			{
				if(setConfiguration == false)
				{
					//load configuration
					setConfiguration = true;
					tomcatserver.setConfiguration();				
				}
				
				resetServletContext = true;
				
				//reload photo context
				removeAllPhotoContext();
				addAllPhotoContext();				
			}
			else if(command.equals("restarttomcat"))
			{
				// Only sets a flag; the restart itself happens after all tokens.
				restartTomcat = true;
			}
			else if(command.equals("shutdown"))
			{
				tomcatserver.shutdownServer();
				// Exits the JVM at once, skipping the remaining tokens and every deferred step.
				System.exit(0);
			}
		}			
		
		// Applied after the loop, so the last language and theme win. A language change also
		// reinitializes.
		if(language.length() > 0 || theme.length() > 0)
		{	
			if(language.length() > 0)
			{
				tomcatserver.initialize();
				resetServletContext = true;
			}
			
			if(language.length() > 0)
				tomcatserver.runResetLanguage(language);
	    		    
			if(theme.length() > 0)
				tomcatserver.runResetTheme(theme);    		    
			
		}
		
				
		// A restart takes precedence: the initialize and attribute reset in the else branch are
		// skipped, even if other tokens asked for them.
		if(restartTomcat)
		{
			tomcatserver.restartTomcat();
		}
		else if(resetServletContext)
		{
			tomcatserver.initialize();
			tomcatserver.resetServletContextAttribute();
		}			
	}
	
	private void addAllPhotoContext()
	{
		tomcatserver.addPhotoContext();		
	}
	
	private void removeAllPhotoContext()
	{		
		tomcatserver.removePhotoContext();
	}
	
	private void addAllMusicContext()
	{		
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
