/*
 * Replacement for mp3info (de.ueberdosis.mp3info), which no registry serves: only the
 * members the project calls. The tag and frame parsing is handed on to mp3agic.
 */
package de.ueberdosis.mp3info.id3v2;

public class ID3V2Frame {
	private String frameID;
	private byte[] data;

	ID3V2Frame(String frameID, byte[] data) {
		this.frameID = frameID;
		this.data = data;
	}

	public String getFrameID() {
		return frameID;
	}

	/** The frame's content; a text frame's text, in the platform's encoding. */
	public byte[] getData() {
		return data;
	}
}
