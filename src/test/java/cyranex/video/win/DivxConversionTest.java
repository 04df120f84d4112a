/*
 * Writes three AVI files into a temp folder with different header texts and checks which ones
 * isDivFormat accepts. It then runs convert three ways: with a category list, with none, and with
 * removal on. The .original files left behind show whether each input was backed up or removed.
 */
package cyranex.video.win;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;

/** The Windows DivX conversion, through the mp4trans.exe stand-in on the PATH. */
public class DivxConversionTest {
	static File video(File dir, String name, String header) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(header.getBytes());
		out.close();
		return f;
	}

	@Test
	public void divxFilesAreConvertedInPlaceAndTheOriginalKeptOrRemoved() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("divx").toFile();
		File div3 = video(dir, "film.avi", "RIFF....AVI LIST....strf....div3");
		File mp43 = video(dir, "clip.avi", "RIFF....AVI LIST....mp43");
		File xvid = video(dir, "other.avi", "RIFF....AVI LIST....strf....xvid");
		assertTrue(ConverterWin.isDivFormat(div3));
		assertTrue(ConverterWin.isDivFormat(mp43));
		assertFalse(ConverterWin.isDivFormat(xvid));
		// The same marker words in a file named .mpg are not accepted.
		assertFalse(ConverterWin.isDivFormat(video(dir, "film.mpg", "RIFF....AVI strf div3")));

		ArrayList files = new ArrayList();
		files.add(div3);
		files.add(xvid);
		ConverterWin converter = new ConverterWin();
		ArrayList categories = new ArrayList();
		categories.add("music");
		// With the category list holding "music", convert returns false and nothing is backed up.
		assertFalse(converter.convert(files, categories));
		assertFalse(new File(dir, "film.avi.original").exists());

		// With null categories the DivX file is converted and its backup kept, while the xvid file
		// is left untouched.
		assertTrue(converter.convert(files, null));
		assertTrue(converter.isDone());
		assertTrue(div3.exists());
		// The converted output no longer reads as DivX, so a second run would not convert it
		// again.
		assertFalse("converted once: the output is no longer DivX 3", ConverterWin.isDivFormat(div3));
		assertTrue(new File(dir, "film.avi.original").exists());
		assertFalse(new File(dir, "other.avi.original").exists());

		files.clear();
		files.add(mp43);
		// With removal on, clip.avi is still converted in place, but no .original copy remains.
		converter.setRemoveAfterConvert(true);
		converter.convert(files, null);
		assertTrue(mp43.exists());
		assertFalse(new File(dir, "clip.avi.original").exists());
	}
}
