/*
 * Reads newline-terminated command strings from one client socket and turns each into calls on the
 * TomcatServer singleton. Each line is split on '&' into tokens. Reload tokens swap a media
 * context at once, while language, theme and servlet-context resets are held until every token of
 * the line has been seen.
 */
package cyranex.myihome.server.mac;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import cyranex.myihome.server.TomcatServer;

public class ServerThread extends Thread 
{
	private Socket socket = null;

	public ServerThread(Socket socket) 
	{
		super("ServerThread");
		this.socket = socket;
	}

	public void run() 
	{
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));		
        
			String inputLine;
			// One connection may send many lines; the loop ends only when the client closes its
			// side.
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
		
		// Example: "reloadmusic&updatelanguage=fr" gives two tokens, handled left to right.
		String[] commands = cmd.split("&");

		
		String language = "";
		String theme = "";
		for(String command : commands)
		{
			if(command.startsWith("updatetheme"))
			{
				// "updatetheme" is 11 characters, so index 12 also skips one separator:
				// "updatetheme=dark" yields "dark". A bare "updatetheme" makes substring throw
				// StringIndexOutOfBoundsException.
				theme = command.substring(12);
			}
			else if(command.startsWith("updatelanguage"))
			{
				// Same scheme with the 14-character prefix: "updatelanguage=en" yields "en". A
				// later token of the same kind replaces an earlier one.
				language = command.substring(15);
			}		
			else if(command.equals("refreshmedias"))
			{			
				TomcatServer.getInstance().refreshMusicWF();
				TomcatServer.getInstance().refreshVideoWF();
				resetServletContext = true;
			}
			else if(command.equals("reloadvideo"))
			{
				// The flag limits setConfiguration to one call per line, even when several reload
				// tokens arrive together.
				if(setConfiguration == false)
				{
					//load configuration
					setConfiguration = true;
					TomcatServer.getInstance().setConfiguration();					
				}
								
				resetServletContext = true;
										
				//reload video context
				removeAllVideoContext();
				addAllVideoContext();
			}
			else if(command.equals("reloadmusic"))
			{
				if(setConfiguration == false)
				{
					//load configuration
					setConfiguration = true;
					TomcatServer.getInstance().setConfiguration();				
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
					TomcatServer.getInstance().setConfiguration();				
				}
				
				resetServletContext = true;
				
				//reload photo context
				removeAllPhotoContext();
				addAllPhotoContext();				
			}
			else if(command.equals("shutdown"))
			{
				// Exits the JVM at once, so later tokens and the deferred steps below never run.
				TomcatServer.getInstance().shutdownServer();
				System.exit(0);
			}
		}			
		
		// Runs after the loop, so the last language and theme values win. A language change also
		// reinitializes and asks for a servlet-context reset.
		if(language.length() > 0 || theme.length() > 0)
		{	
			if(language.length() > 0)
			{
				TomcatServer.getInstance().initialize();
				resetServletContext = true;
			}
			
			if(language.length() > 0)
				TomcatServer.getInstance().runResetLanguage(language);
	    		    
			if(theme.length() > 0)
			TomcatServer.getInstance().runResetTheme(theme);    		    
			
		}
		
				
		if(restartTomcat)
		{
			TomcatServer.getInstance().initialize();
			TomcatServer.getInstance().restartTomcat();
		}
		
		// Runs once at the end of the line, however many tokens asked for it.
		if(resetServletContext)
		{
			TomcatServer.getInstance().initialize();
			TomcatServer.getInstance().resetServletContextAttribute();
		}			
	}
	
	private void addAllPhotoContext()
	{
		TomcatServer.getInstance().addPhotoContext();		
	}
	
	private void removeAllPhotoContext()
	{		
		TomcatServer.getInstance().removePhotoContext();
	}
	
	private void addAllMusicContext()
	{		
		TomcatServer.getInstance().addMusicContext();
	}
	
	private void removeAllMusicContext()
	{	
		TomcatServer.getInstance().removeMusicContext();		
	}
	
	private void addAllVideoContext()
	{		
		TomcatServer.getInstance().addVideoContext();
	}
	
	private void removeAllVideoContext()
	{		
		TomcatServer.getInstance().removeVideoContext();
	}
	
}
