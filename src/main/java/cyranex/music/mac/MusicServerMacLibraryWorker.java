/*
 * Background worker that parses the owner's library file with a dom4j SAX reader, using the
 * owner's entity resolver and with external general entities off. Each track dict is handed to a
 * handler as parsing reaches it. Success or failure alike set the owner's isSyncDone flag.
 */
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
            SAXReader reader = new SAXReader();
            reader.setEntityResolver(owner.resolver);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.addHandler("/plist/dict/dict/dict", new MusicServerMacPlistDictHandler(this));
            Document doc = reader.read(owner.audiopath);
            doc.clearContent();
            doc = null;
            owner.isSyncDone = true;
            
        } catch (Exception e) {
            owner.isSyncDone = true;
        }
        return null;
    }
}
