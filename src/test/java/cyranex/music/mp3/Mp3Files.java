package cyranex.music.mp3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Makes small MP3 files for the tests: MPEG frames with an ID3v1 or ID3v2 tag, or none. */
public class Mp3Files {
	/** One MPEG-1 layer III frame header (128 kbps, 44.1 kHz) and its body. */
	static byte[] frames(int count) {
		// 417 bytes is the frame length at 128 kbps and 44.1 kHz: 144 × 128000 / 44100 = 417.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++)
			out.write(frame, 0, frame.length);
		return out.toByteArray();
	}

	public static byte[] v1Tag(String title, String artist, String album, int genre) throws Exception {
		byte[] tag = new byte[128];
		System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
		put(tag, 3, title);
		put(tag, 33, artist);
		put(tag, 63, album);
		// The genre number is the tag's last byte.
		tag[127] = (byte) genre;
		return tag;
	}

	private static void put(byte[] b, int offset, String s) throws Exception {
		byte[] text = s.getBytes("ISO-8859-1");
		// Fields are 30 bytes; longer text is cut and shorter text leaves zeros after it.
		System.arraycopy(text, 0, b, offset, Math.min(30, text.length));
	}

	/** An ID3v2.3 tag of text frames, given as id, text, id, text, ... */
	public static byte[] v2Tag(String[] frames) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < frames.length; i += 2) {
			byte[] text = frames[i + 1].getBytes("ISO-8859-1");
			body.write(frames[i].getBytes("ISO-8859-1"));
			// The frame size counts one encoding byte ahead of the text.
			int size = text.length + 1;
			// Four size bytes, two flag bytes, then a zero encoding byte.
			body.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0 });
			body.write(text);
		}
		int size = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The tag size is synchsafe, seven bits per byte: 300 is written as 0, 0, 2, 44.
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7F), (byte) (size >> 14 & 0x7F), (byte) (size >> 7 & 0x7F), (byte) (size & 0x7F) });
		body.writeTo(out);
		return out.toByteArray();
	}

	public static File write(File file, byte[] head, byte[] tail) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(head);
		// 40 frames between head and tail give the file an audio body.
		out.write(frames(40));
		out.write(tail);
		out.close();
		return file;
	}
}
