/*
 * Replacement for mp3info (de.ueberdosis.mp3info), which no registry serves: only the
 * members the project calls. The tag and frame parsing is handed on to mp3agic.
 */
package de.ueberdosis.mp3info;

/** What the audio of an MP3 file says of itself: its bitrate and running time. */
public class ExtendedID3Tag {
	private int bitrate;
	private long runtime;

	ExtendedID3Tag(int bitrate, long runtime) {
		this.bitrate = bitrate;
		this.runtime = runtime;
	}

	/** The bitrate, as "128 kbps"; "" when no MPEG frame was found. */
	public String getBitrateS() {
		return bitrate > 0 ? bitrate + " kbps" : "";
	}

	/** The running time in seconds. */
	public long getRuntime() {
		return runtime;
	}
}
