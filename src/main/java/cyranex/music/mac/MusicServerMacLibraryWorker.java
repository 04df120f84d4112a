package cyranex.music.mac;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

import cyranex.myihome.util.SwingWorker;

final class MusicServerMacLibraryWorker extends SwingWorker {
    final MusicServerMac owner;
    
    MusicServerMacLibraryWorker(final MusicServerMac owner) {
        this.owner = owner;
    }
    
    public Object construct() {
        
        try {
            SAXReader reader0 = new SAXReader();
            reader0.setEntityResolver(owner.resolver);
            reader0.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader0.addHandler("/plist/dict/dict/dict", new MusicServerMacPlistDictHandler(this));
            Document doc0 = reader0.read(owner.audiopath);
            doc0.clearContent();
            doc0 = null;
            owner.isSyncDone = true;
            
        } catch (Exception e) {
            owner.isSyncDone = true;
        }
        return null;
    }
}
