/*
 * Replacement for mp3info (de.ueberdosis.mp3info), which no registry serves: only the
 * members the project calls. The tag and frame parsing is handed on to mp3agic.
 */
package de.ueberdosis.mp3info;

import java.io.IOException;
import java.io.RandomAccessFile;

import com.mpatric.mp3agic.ID3v2TagFactory;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.MpegFrame;

import de.ueberdosis.mp3info.id3v2.ID3V2Tag;

public class ID3Reader {
	private static ID3V2Tag v2Tag = null;

	/**
	 * Reads the file's ID3v2 tag (kept for {@link #getV2Tag()}) and its first MPEG frame;
	 * the running time follows from the bitrate and the length of the audio.
	 */
	public static synchronized ExtendedID3Tag readExtendedTag(RandomAccessFile file) throws IOException {
		v2Tag = null;
		long audioStart = 0;
		long audioEnd = file.length();
		byte[] head = new byte[10];
		file.seek(0);
		if (audioEnd >= 10) {
			file.readFully(head);
			if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
				int size = ((head[6] & 0x7F) << 21) | ((head[7] & 0x7F) << 14) | ((head[8] & 0x7F) << 7) | (head[9] & 0x7F);
				byte[] tag = new byte[(int) Math.min(10 + size, audioEnd)];
				file.seek(0);
				file.readFully(tag);
				audioStart = tag.length;
				try {
					v2Tag = new ID3V2Tag(ID3v2TagFactory.createTag(tag));
				} catch (Exception e) {
					// a tag mp3agic cannot read is left out
				}
			}
		}
		if (audioEnd - audioStart >= 128) {
			byte[] v1 = new byte[3];
			file.seek(audioEnd - 128);
			file.readFully(v1);
			if (v1[0] == 'T' && v1[1] == 'A' && v1[2] == 'G')
				audioEnd -= 128;
		}
		byte[] buf = new byte[(int) Math.min(64 * 1024, Math.max(0, audioEnd - audioStart))];
		file.seek(audioStart);
		file.readFully(buf);
		int bitrate = 0;
		for (int i = 0; i + 3 < buf.length && bitrate == 0; i++) {
			if ((buf[i] & 0xFF) == 0xFF && (buf[i + 1] & 0xE0) == 0xE0) {
				try {
					bitrate = new MpegFrame(buf[i], buf[i + 1], buf[i + 2], buf[i + 3]).getBitrate();
					audioStart += i;
				} catch (InvalidDataException e) {
					// not a frame header
				}
			}
		}
		return new ExtendedID3Tag(bitrate, bitrate > 0 ? (audioEnd - audioStart) * 8 / (bitrate * 1000L) : 0);
	}

	/** The ID3v2 tag the last {@link #readExtendedTag} found, or null. */
	public static synchronized ID3V2Tag getV2Tag() {
		return v2Tag;
	}
}
