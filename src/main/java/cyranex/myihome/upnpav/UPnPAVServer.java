/*
 * Runs a UPnP control point that discovers media servers and keeps a registry of them. When a
 * device is added or a search response arrives, its services are scanned for ContentDirectory:1,
 * and that service's Browse action is probed with a root browse. A device whose probe returns a
 * non-empty Result is registered as a MediaServer keyed by its UDN without the uuid: prefix.
 * Removed devices drop out of the registry. getMediaServers starts a new search and returns the
 * registered servers when UPnP AV is enabled in the configuration.
 */
package cyranex.myihome.upnpav;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ActionList;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.ServiceList;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import cyranex.myihome.config.ConfigLoader;

public class UPnPAVServer extends ControlPoint implements NotifyListener, EventListener, SearchResponseListener, DeviceChangeListener{
    private static final String TITLE = "CyberLink Sample Control Point";

    /**
     * Argument names of the ContentDirectory Browse action, also used by MediaServer and
     * MediaCategory when they set up a browse.
     */
    public static final String OBJECT_ID = "ObjectID";
    public static final String BROWSE_FLAG = "BrowseFlag";
    public static final String FILTER = "Filter";
    public static final String STARTING_INDEX = "StartingIndex";
    public static final String REQUESTED_COUNT = "RequestedCount";
    public static final String SORT_CRITERIA = "SortCriteria";

    /**
     * Maps a device UDN without its uuid: prefix, e.g. "uuid:1234" stored as "1234", to its
     * MediaServer. updateActionList fills it and deviceRemoved removes entries one device at a
     * time.
     */
    private HashMap devHsmp = new HashMap();
    
    public UPnPAVServer() {
        addNotifyListener(this);
        addSearchResponseListener(this);
        addEventListener(this);
        addDeviceChangeListener(this);
    }

    ////////////////////////////////////////////////
    //  updateTreeComp
    ////////////////////////////////////////////////

    public void updateTreeComp() {
        // Rescans every device the control point currently knows. Already registered servers are
        // skipped only by the key check in updateActionList, so each rescan still posts a probe
        // Browse to every ContentDirectory service.
        DeviceList devList = getDeviceList();
        int devCnt = devList.size();
        for (int n=0; n<devCnt; n++) {
            Device dev = devList.getDevice(n);
            updateServiceList(dev);
        }
    }

    ////////////////////////////////////////////////
    //  Device Notify
    ////////////////////////////////////////////////

    @Override
	public void deviceNotifyReceived(SSDPPacket ssdpPacket) {
        if (ssdpPacket.isDiscover() == true) {
            String usn = ssdpPacket.getST();
		} else if (ssdpPacket.isAlive() == true) {
            String usn = ssdpPacket.getUSN();
            String nt = ssdpPacket.getNT();
            String location = ssdpPacket.getLocation();
		} else if (ssdpPacket.isByeBye() == true) {
            String usn = ssdpPacket.getUSN();
            String nt = ssdpPacket.getNT();
		}
    }
    
    ////////////////////////////////////////////////
    //  Device SearchResponse
    ////////////////////////////////////////////////

    @Override
	public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
        String usn = ssdpPacket.getUSN();
        String st = ssdpPacket.getST();
        String loc = ssdpPacket.getLocation();

        // Each search response, whatever device sent it, triggers a rescan of all known devices.
        updateTreeComp();
    }

    ////////////////////////////////////////////////
    //  Event
    ////////////////////////////////////////////////

    @Override
	public void eventNotifyReceived(String uuid, long seq, String varName,
            String value) {
    }
    
    ////////////////////////////////////////////////
    //  deviceChanged
    ////////////////////////////////////////////////

    @Override
	public void deviceAdded(Device dev) {
        updateServiceList(dev);
    }

    @Override
	public void deviceRemoved(Device dev) {
        try{
	        // Strips the five-character uuid: prefix to match the registry key. Exceptions, such
	        // as a UDN shorter than the prefix, are printed and leave the registry unchanged.
	        String id = dev.getUDN().substring("uuid:".length());
	        if (devHsmp.containsKey(id)){
	        	devHsmp.remove(id);
	        }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    void updateServiceList(Device dev) {
        ServiceList serviceList = dev.getServiceList();
        int serviceCnt = serviceList.size();
        for (int i=0; i<serviceCnt; i++) {
            Service service = serviceList.getService(i);
            // Only this exact service type string is accepted, so other ContentDirectory versions
            // are ignored.
            if ("urn:schemas-upnp-org:service:ContentDirectory:1".equals(service.getServiceType())){
            	updateActionList(service);
            }
        }

    }
    
    void updateActionList(Service service) {
        ActionList actionList = service.getActionList();
        int actionCnt = actionList.size();
        for (int i=0; i<actionCnt; i++) {
            Action action = actionList.getAction(i);
            if ("Browse".equals(action.getName())){
	            action.setArgumentValue(OBJECT_ID, "0");
	            action.setArgumentValue(BROWSE_FLAG, "BrowseDirectChildren");
	            action.setArgumentValue(FILTER, "*");
	            action.setArgumentValue(STARTING_INDEX, 0);
	            action.setArgumentValue(REQUESTED_COUNT, 0);
	
	            // The probe is a blocking network request made on the calling thread. A failed
	            // post registers nothing.
	            boolean result = action.postControlAction();
	            String resStr = "";
	
	            if (result == true) {
	                ArgumentList outArgList = action.getOutputArgumentList();
	                resStr = outArgList.getArgument("Result").getValue();
	                // A server whose root browse returns an empty or missing Result is not
	                // registered; a later rescan probes it again.
	                if(resStr != null && resStr.length() > 0)
	                	try {
							String id = service.getDevice().getUDN().substring("uuid:".length());
		                	if (!devHsmp.containsKey(id)){
		            			// The probed Browse action is handed to the MediaServer and later
		            			// shared with all its categories. The first registration for a UDN
		            			// wins.
		            			MediaServer ms = new MediaServer(action);
		            			ms.setName(service.getDevice().getFriendlyName());
		            			ms.setID(id);
		            			devHsmp.put(ms.getID(), ms);
		                	}
						} catch (Exception e) {
							e.printStackTrace();
						}
	            }
            }
        }
    }

    ////////////////////////////////////////////////
    //  instance
    ////////////////////////////////////////////////
    
    private static UPnPAVServer _upnpavServer;
    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static UPnPAVServer getInstance(){
    	if(_upnpavServer == null){
    		_upnpavServer = new UPnPAVServer();
    	}
    	return _upnpavServer;
    }
    
	public List getMediaServers() {
		// search() sends a new discovery request. The returned list is a copy of the registry as
		// it stands at the moment of copying.
		search();
		ArrayList ret = new ArrayList();
		try {
			// If UPnP AV is disabled, or reading the configuration throws, the list comes back
			// empty.
			if (ConfigLoader.getConfig().isUPnPAVEnabled()){
		        for (Iterator iter = devHsmp.values().iterator(); iter.hasNext();) {
					Object element = (Object) iter.next();
					ret.add(element);
		        }
			}
		} catch (Exception e) {
			// ignore
		}
		return ret;
	}
	
	public MediaServer getMediaServer(String id){
		return (MediaServer)devHsmp.get(id);
	}	
		
	/**
	 * Get the URL-encoded host name of the current machine.
	 * <p>If the host name cannot be resolved, return the configured computer name,
	 * or localhost if that fails too.</p>
	 */
	public String getHostName(){
		String sTmp = "localhost";
		try {
			sTmp = InetAddress.getLocalHost().getHostName();
			// URLEncoder.encode without a charset uses the platform default encoding, e.g. "my pc"
			// becomes "my+pc". If lookup or encoding throws, the configured computer name is used
			// instead, and localhost remains only if that also throws.
			sTmp = URLEncoder.encode(sTmp);
		} catch (Exception e) {
			try {
				sTmp = ConfigLoader.getConfig().getComputerName();
			} catch (Exception e1) {
			}
		}
		return sTmp;
	}
}
