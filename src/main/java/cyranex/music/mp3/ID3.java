package cyranex.music.mp3;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads ID3 version 1 tags: the 128 bytes at the end of an MP3 file that start with "TAG".
 *
 */
public class ID3 {
	static final int TAG_SIZE = 128;

	/**
	 * Returns the position of the file's ID3v1 tag, or -1 if it has none.
	 */
	public static long checkTagPosition(FileChannel channel) throws IOException {
		long position = channel.size() - TAG_SIZE;
		if (position < 0)
			return -1;
		ByteBuffer buf = ByteBuffer.allocate(3);
		channel.read(buf, position);
		return "TAG".equals(new String(buf.array(), "ISO-8859-1")) ? position : -1;
	}

	/**
	 * Reads the ID3v1 tag at the given position.
	 */
	public static ID3Tag readTag(FileChannel channel, long position) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(TAG_SIZE);
		channel.read(buf, position);
		byte[] b = buf.array();
		if (position < 0 || !"TAG".equals(text(b, 0, 3)))
			throw new IOException("No ID3v1 tag at " + position);
		ID3Tag tag = new ID3Tag();
		tag.artist = text(b, 33, 30);
		tag.album = text(b, 63, 30);
		tag.genreNo = b[127] & 0xFF;
		return tag;
	}

	/** A field: ISO-8859-1 text up to its first NUL, trimmed. */
	static String text(byte[] b, int offset, int length) throws IOException {
		int end = offset;
		while (end < offset + length && b[end] != 0)
			end++;
		return new String(b, offset, end - offset, "ISO-8859-1").trim();
	}
}
