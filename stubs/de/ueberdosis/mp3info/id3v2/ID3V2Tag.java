/*
 * Replacement for mp3info (de.ueberdosis.mp3info), which no registry serves: only the
 * members the project calls. The tag and frame parsing is handed on to mp3agic.
 */
package de.ueberdosis.mp3info.id3v2;

import java.util.Iterator;
import java.util.Vector;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.ID3v2TextFrameData;

public class ID3V2Tag {
	private Vector frames = new Vector();

	public ID3V2Tag(AbstractID3v2Tag tag) {
		for (Iterator sets = tag.getFrameSets().values().iterator(); sets.hasNext();) {
			for (Iterator iter = ((ID3v2FrameSet) sets.next()).getFrames().iterator(); iter.hasNext();) {
				ID3v2Frame frame = (ID3v2Frame) iter.next();
				byte[] data = frame.getData();
				if (frame.getId().startsWith("T") && !frame.getId().equals("TXXX")) {
					try {
						data = new ID3v2TextFrameData(frame.hasUnsynchronisation(), data).getText().toString().getBytes();
					} catch (Exception e) {
						// keep the raw bytes
					}
				}
				frames.add(new ID3V2Frame(frame.getId(), data));
			}
		}
	}

	public Vector getFrames() {
		return frames;
	}
}
