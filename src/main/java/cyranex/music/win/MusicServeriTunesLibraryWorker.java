/*
 * Parses the library plist file at the server's audiopath inside the worker's construct method,
 * passing each track dict element to the record handler as the parser streams through the file.
 */
package cyranex.music.win;

import java.io.File;

import org.dom4j.io.SAXReader;

import cyranex.myihome.util.SwingWorker;

class MusicServeriTunesLibraryWorker extends SwingWorker {
    MusicServeriTunesLibraryWorker(final MusicServeriTunes outer) {
        this.outer = outer;
    }

    public Object construct() {
        try {
        	SAXReader reader = new SAXReader();
            reader.setEntityResolver(outer.resolver);
            reader.addHandler("/plist/dict/dict/dict", new MusicServeriTunesRecordHandler(this));
            reader.read(new File(outer.audiopath)).clearContent();

        	// isSyncDone is set here and in the catch alike, so a normal return always leaves the
        	// sync flag true.
        	outer.isSyncDone = true;
        }
        catch( Exception e ) {
        	outer.isSyncDone = true;
        	
            if (MusicServeriTunes.log.isErrorEnabled())
			  MusicServeriTunes.log.error("[setup()]", e);
        }

        return null;
    }

    final MusicServeriTunes outer;

}
