/*
 * Accepts local connections on loopback port 7999 and starts one ServerThread per connection. Each
 * thread gets the TomcatServer given to the constructor, so all connections drive the same
 * instance; accepting repeats while the listening flag is true.
 */
package cyranex.myihome.server.unix;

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
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(7999, 0, InetAddress.getLoopbackAddress());
            while (listening)
                new ServerThread(serverSocket.accept(), tomcatserver).start();
            
            serverSocket.close();
        } catch (IOException e) {
        	e.printStackTrace();        	
        }
    }
	
	public void isRunning(boolean enable)
	{
		listening = enable;
	}
	
	public static void main(String[] args) 
	{
		ServerSocket serverSocket = null;
        boolean listening = true;

        try { 
            // Unlike run, this binds port 7999 on all local addresses. An IOException, such as a
            // port already in use, exits with status -1.
            serverSocket = new ServerSocket(7999);
            while (listening)
            	;
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }
}
