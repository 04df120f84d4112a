/*
 * Hands each track dict element to the server's setupMusic and then detaches it; the start of each
 * track registers the play list handler on the parser path.
 */
package cyranex.music.win;

import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;

class MusicServeriTunesRecordHandler implements ElementHandler {
    MusicServeriTunesRecordHandler(final MusicServeriTunesLibraryWorker outer) {
        this.outer = outer;
    }

    public void onStart(ElementPath path) {
    	path.addHandler("/plist/dict/array/dict", new MusicServeriTunesCategoryHandler(this));
    }

    public void onEnd(ElementPath path) {
        Element element = path.getCurrent();

        //set up the music
        outer.outer.setupMusic(element);
        element.detach();
    }

    final MusicServeriTunesLibraryWorker outer;
}
