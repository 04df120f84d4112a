/*
 * A thread listening on loopback port 7999. It hands each accepted connection to a new
 * ServerThread that shares one TomcatServer.
 */
package cyranex.myihome.server.win;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import cyranex.myihome.server.TomcatServer;

public class Server extends Thread
{
	private TomcatServer tomcatserver = null;
	private boolean listening = true;
	
	public Server(TomcatServer tomcatserver)
	{
		this.tomcatserver = tomcatserver;	
	}

	public void run()
	{
		ServerSocket socket = null;
		
		try
		{ 
			// Backlog 0 means the implementation default; binding to loopback keeps other hosts
			// from connecting.
			socket = new ServerSocket(7999, 0, InetAddress.getLoopbackAddress());
			
			// The flag is checked only after accept returns, so isRunning(false) takes effect
			// after the next connection arrives.
			while (listening)
			{
				new ServerThread(socket.accept(),tomcatserver).start();
			}
			
			socket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A bind or accept failure ends the whole JVM.
			System.exit(-1);
		}
	}
	
	public void isRunning(boolean listening)
	{
		this.listening = listening;
	}
	
	public static void main(String[] args)
	{
		ServerSocket socket = null;
		boolean listening = true;
		
		try
		{ 
			socket = new ServerSocket(7999);
			
			while (listening)
			{
			}
			
			socket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
	}
}
