/*
 * Value holder for what ID3.readTag pulls out of an ID3v1 tag: the artist and album text fields
 * and the genre byte. getGenre turns that byte into a name through the GENRES table, and any
 * number beyond the table gives an empty name.
 */
package cyranex.music.mp3;

/**
 * An ID3v1 tag, and the genres its genre number stands for.
 *
 */
public class ID3Tag {
	/** The ID3v1 genres (with the Winamp extensions), by number. */
	public static final String[] GENRES = { "Blues", "Classic Rock", "Country", "Dance", "Disco",
			"Funk", "Grunge", "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B",
			"Rap", "Reggae", "Rock", "Techno", "Industrial", "Alternative", "Ska", "Death Metal",
			"Pranks", "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk",
			"Fusion", "Trance", "Classical", "Instrumental", "Acid", "House", "Game", "Sound Clip",
			"Gospel", "Noise", "AlternRock", "Bass", "Soul", "Punk", "Space", "Meditative",
			"Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic", "Darkwave",
			"Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream", "Southern Rock",
			"Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk", "Jungle",
			"Native American", "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes", "Trailer",
			"Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll",
			"Hard Rock", "Folk", "Folk-Rock", "National Folk", "Swing", "Fast Fusion", "Bebob",
			"Latin", "Revival", "Celtic", "Bluegrass", "Avantgarde", "Gothic Rock",
			"Progressive Rock", "Psychedelic Rock", "Symphonic Rock", "Slow Rock", "Big Band",
			"Chorus", "Easy Listening", "Acoustic", "Humour", "Speech", "Chanson", "Opera",
			"Chamber Music", "Sonata", "Symphony", "Booty Bass", "Primus", "Porn Groove", "Satire",
			"Slow Jam", "Club", "Tango", "Samba", "Folklore", "Ballad", "Power Ballad",
			"Rhythmic Soul", "Freestyle", "Duet", "Punk Rock", "Drum Solo", "A capella",
			"Euro-House", "Dance Hall", "Goa", "Drum & Bass", "Club-House", "Hardcore", "Terror",
			"Indie", "BritPop", "Negerpunk", "Polsk Punk", "Beat", "Christian Gangsta Rap",
			"Heavy Metal", "Black Metal", "Crossover", "Contemporary Christian", "Christian Rock",
			"Merengue", "Salsa", "Thrash Metal", "Anime", "JPop", "Synthpop" };

	/**
	 * Filled by ID3.readTag from the 30-byte field at offset 33, cut at the first NUL and trimmed.
	 * Package-private, so only classes in this package set it.
	 */
	String artist;
	/**
	 * Filled the same way from the 30-byte field at offset 63.
	 */
	String album;
	/**
	 * Filled from the tag's last byte masked with 0xFF, so when it comes from readTag it lies
	 * between 0 and 255 and is never negative.
	 */
	int genreNo;

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public int getGenreNo() {
		return genreNo;
	}

	/** The genre's name, or "" for a number that names none. */
	public String getGenre() {
		// Only the upper bound is checked, because readTag never yields a negative number. For
		// example, 17 gives "Rock", while 255 is past the end of the table and gives "".
		return genreNo < GENRES.length ? GENRES[genreNo] : "";
	}
}
