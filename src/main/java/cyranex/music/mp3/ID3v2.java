package cyranex.music.mp3;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Finds ID3 version 2 tags: a header "ID3", version, flags and a sync-safe size at the
 * start of an MP3 file.
 *
 */
public class ID3v2 {

	/**
	 * Returns the position of the file's ID3v2 tag, or -1 if it has none.
	 */
	public static long checkTagPosition(FileChannel channel) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(10);
		if (channel.read(buf, 0) < 10)
			return -1;
		byte[] b = buf.array();
		if (b[0] != 'I' || b[1] != 'D' || b[2] != '3' || b[3] == (byte) 0xFF || b[4] == (byte) 0xFF)
			return -1;
		for (int i = 6; i < 10; i++) {
			if ((b[i] & 0x80) != 0)
				return -1;
		}
		return 0;
	}
}
