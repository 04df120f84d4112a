package cyranex.myihome.server.unix;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.MACControl;
import cyranex.myihome.config.ConfigLoader;

public class UPnP
{
	/**
	 * Static so the nested static task class can log through it as well.
	 */
	private static Log log = LogFactory.getLog(UPnP.class);
	
	/**
	 * Initial delay in ms used by the public start().
	 */
	private final static int DELAY = 0;
	/**
	 * Repeat interval in ms for every timer, and also the delay restart waits before the first new
	 * run.
	 */
	private final static int PERIOD = 3000;
	
	/**
	 * Holds one Timer per non-loopback address started by start; stop cancels these and empties
	 * the list.
	 */
	private ArrayList timerList = new ArrayList();
	
	public UPnP()
	{
	}
	
	public void start()
	{
		start(DELAY);
	}
	
	/**
	 * If an exception escapes the walk, it is only logged, and the timers already created keep
	 * running and stay in timerList. The i in the log message is the interface index, so two
	 * addresses of one interface get the same timer number.
	 */
	private void start(long delay)
	{
		try
		{
			List nics = getNetworkInterfaces();
			
			for (int i = 0; i < nics.size(); i++)
			{
				NetworkInterface nif = (NetworkInterface) nics.get(i);
				Enumeration inets = nif.getInetAddresses();
				
				while (inets.hasMoreElements())
				{
					InetAddress inetaddress = (InetAddress) inets.nextElement();
					
					if (log.isInfoEnabled())
					{
						log.info("IP address detected : " + inetaddress.getHostAddress());
					}
					
					if (!inetaddress.isLoopbackAddress())
					{
						if (log.isInfoEnabled())
						{
							log.info("Setup timer no : " + i + " for " + inetaddress.getHostAddress());
						}
						
						// A daemon timer does not keep the JVM alive. Each Timer has its own
						// thread, so a task blocked in receive holds up only its own address.
						Timer timer = new Timer(true);
						timer.schedule(new UPnPTimerTask(this, inetaddress, nif), delay, PERIOD);
						
						//add timer to list
						timerList.add(timer);
					}
				}
			}
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
			{
				log.error("start()" + e);
			}
		}
	}
	
	/**
	 * A failure cancelling one timer is logged and the loop goes on to the rest. Timer.cancel does
	 * not interrupt a run already in progress; that run finishes its current datagram.
	 */
	public void stop()
	{
		int timersize = timerList.size();
		
		for (int i = 0; i < timersize; i++)
		{
			try
			{
				Timer timer = (Timer) timerList.get(i);
				timer.cancel();
			}
			catch (Exception e)
			{
				if (log.isErrorEnabled())
				{
					log.error("[stop()]", e);
				}
			}
		}
		timerList.clear();
	}
	
	/**
	 * Called from a failing task, so it tears down every address's timer, not just the failing
	 * one. The new timers wait PERIOD ms before their first run, so a persistent socket error
	 * retries every 3 s instead of spinning.
	 */
	public void restart()
	{
		stop();
		start(PERIOD);
	}
	
	/**
	 * Copies the interface enumeration into a list. If enumeration fails, the error is logged and
	 * the interfaces gathered so far, possibly none, are returned.
	 */
	public static List getNetworkInterfaces()
	{
		ArrayList list = new ArrayList();
		
		try
		{
			Enumeration nifs = NetworkInterface.getNetworkInterfaces();
			
			while (nifs.hasMoreElements())
			{
				Object obj = nifs.nextElement();
				list.add(obj);
			}
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
			{
				log.error("[getNetworkInterfaces()]", e);
			}
		}
		
		return list;
	}
	
	/**
	 * Flattens every address of every interface, loopback included, unlike the filtering in start.
	 */
	public static List getInetAddresses()
	{
		ArrayList list = new ArrayList();
		
		try
		{
			Enumeration nifs = NetworkInterface.getNetworkInterfaces();
			
			while (nifs.hasMoreElements())
			{
				NetworkInterface nif = (NetworkInterface) nifs.nextElement();
				Enumeration inets = nif.getInetAddresses();
				
				while (inets.hasMoreElements())
				{
					Object obj = inets.nextElement();
					list.add(obj);
				}
			}
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
			{
				log.error("[getInetAddresses()]", e);
			}
		}
		
		return list;
	}
		
	/**
	 * One instance per address. Each run opens a fresh socket, handles at most one datagram, then
	 * closes the socket.
	 */
	static class UPnPTimerTask extends TimerTask
	{
		private NetworkInterface _nic;
		private InetAddress _inetaddress;
		private UPnP _upnp;
		
		public UPnPTimerTask(UPnP upnp, InetAddress inetaddress, NetworkInterface nic)
		{
			_nic = nic;
			_inetaddress = inetaddress;
			_upnp = upnp;
		}
		
		/**
		 * Leaves the interface null; run binds and compares using the address alone.
		 */
		public UPnPTimerTask(UPnP upnp, InetAddress inetaddress)
		{
			_nic = null;
			_inetaddress =inetaddress;
			_upnp = upnp;
		}
		
		public void run()
		{
			MulticastSocket multicastsocket = null;
			try
			{
				String hosturl = "127.0.0.1";
				String hostname = "localhost";
				
				try
				{
					// Encoded because the name is placed in a query string below. The one-argument
					// URLEncoder.encode uses the platform default charset. If this fails, the
					// configured computer name is used instead.
					hostname = URLEncoder.encode(java.net.InetAddress.getLocalHost().getHostName());
				}
				catch (Exception e)
				{
					if (log.isErrorEnabled())
					{
						log.error("[run()]", e);
					}
					
					hostname = getHostName();
				}
	           		
				// SSDP's multicast group and port; a new socket is bound on every run.
				InetAddress address = InetAddress.getByName("239.255.255.250");
				multicastsocket = new MulticastSocket(1900);
				multicastsocket.setReuseAddress(true);
				multicastsocket.setInterface(_inetaddress);
				
				String address_nic = _inetaddress.getHostAddress();
				
				multicastsocket.joinGroup(address);
				
				if (log.isInfoEnabled())
				{
					log.info("Join multicast group at 239.255.255.250, port 1900 for nic : " + address_nic);
				}
				
				// Datagrams longer than 1024 bytes are truncated, so the markers and LOCATION must
				// fall within the first 1024 bytes.
				byte [] adata = new byte[1024];
				DatagramPacket datagrampacket = new DatagramPacket(adata, adata.length);
				
				//receive packet
				multicastsocket.receive(datagrampacket);
				
				boolean match = false;
				
				/*
				 * A simple way to check whether the network address of the client
				 * doing the discovery is the same as that of the interface.
				 */
				
				try
				{
					String raddress = (datagrampacket.getAddress()).getHostAddress();
					raddress = raddress.substring(0, raddress.lastIndexOf("."));
					String rnetwork = raddress.substring(0, raddress.lastIndexOf("."));
					
					String naddress = address_nic.substring(0, address_nic.lastIndexOf("."));
					String nnetwork = naddress.substring(0, naddress.lastIndexOf("."));
					
					if (naddress.equals(raddress))
					{
						match = true;
					}
					else if (nnetwork.equals(rnetwork) && nnetwork.startsWith("169.254"))	//start with this, is a link Local
					{
						match = true;
					}
				}
				catch (Exception e)
				{
				}
				
				if ((datagrampacket.getLength()>0) && (match == true))
				{
					String recvstr = new String(datagrampacket.getData(), 0, datagrampacket.getLength());
					
					// indexOf must be greater than 0, so a marker at the very start of the text is
					// not counted.
					if ((recvstr.indexOf("uuid:myiBoxUPnP")>0) && (recvstr.indexOf("description.xml")>0))
					{
						if (log.isInfoEnabled())
						{
							log.info("[run()] recvstr = " + recvstr);
						}
						
						//get the mac address and verify if it is allowed to ask for service
						String macAddr = "";
						
						try
						{
							// Skips the 9 characters of "ETHERNET:" plus one separator and takes
							// 17 characters. For example, "ETHERNET: 00:11:22:33:44:55" yields
							// "00:11:22:33:44:55". If the bounds fail, macAddr stays empty.
							macAddr = recvstr.substring(recvstr.indexOf("ETHERNET:")+10,recvstr.indexOf("ETHERNET:")+27);
							macAddr = macAddr.toUpperCase();
						}
						catch (Exception e)
						{
						}
						//end MAC address verification
						
						//MAC control
						boolean passed = false;
						
						// The MAC must be authorised only when MACControl is both supported and
						// enabled; otherwise every sender passes.
						if ((MACControl.isSupported()) && (MACControl.isEnabled()))
						{
							if (MACControl.isAuthorised(macAddr))
							{
								passed = true;
							}
						}
						else
						{
							passed = true;
						}

						if (log.isInfoEnabled())
						{
							log.info("[run()] MAC = " + macAddr);
							log.info("[run()] MACControl passed = " + passed);
						}
						
						//MAC control
						
						if (passed)
						{
							//Extract out the location field from UPnP packet
							
							String destination = recvstr.substring(recvstr.indexOf("LOCATION:")+10,recvstr.indexOf("description.xml")+15);
							
							// Used when the configuration cannot be read.
							int port = 8000;
							
							try
							{
								port = ConfigLoader.getConfig().getPort();
							}
							catch (Exception e)
							{
							}
							
							String data = "?POST";
							data += "SyabasiBoxURLpeername=" + hostname + "&peeraddr=" + address_nic + ":" + port + "&";
							
							if (log.isInfoEnabled())
							{
								log.info("[run()] Data sent to ibox = " + data);
							}
							
							//sleep for a while to avoid jamming of connections 
							Random rand = new Random(System.currentTimeMillis());
							double randDouble = rand.nextDouble();
							// Takes three digits after "0.". For example, 0.4271… gives "427", a
							// 427 ms sleep, so the pause falls between 0 and 999 ms.
							String randomnum = Double.toString(randDouble).substring(2,5);
							Thread.sleep(Long.parseLong(randomnum));
							
							UPnPResponse upnpresponse = new UPnPResponse();
							upnpresponse.setDestination(destination + data);
							// Calls run rather than start, so the GET runs synchronously on this
							// timer thread, for up to its 15 s timeout.
							upnpresponse.run();
							
							upnpresponse = null;
						}
					}
				}
				
				//set to null
				datagrampacket = null;
				adata = null;
				// Releases the group membership and port each cycle; the next tick rebinds.
				multicastsocket.leaveGroup(address);
				multicastsocket.disconnect();
				multicastsocket.close();
				address = null;
			}
			catch (Exception e)
			{
				if (log.isErrorEnabled())
				{
					log.error("[run()]", e);
				}
				if (multicastsocket != null)
				{
					multicastsocket.close();
				}
				// Any failure, even a malformed packet, restarts every timer, not only this one.
				_upnp.restart();
			}
		}
		
		/**
		 * Fallback name from configuration, or "localhost" when that cannot be read.
		 */
		private String getHostName()
		{
			String hostname = "localhost";
			
			try
			{
				hostname = ConfigLoader.getConfig().getComputerName();
			}
			catch (Exception e)
			{
				hostname = "localhost";
			}
			
			return hostname;
		}
	}
}
