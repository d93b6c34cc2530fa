package com.braveto.w22.utils;

/**
 * A track of the device's music library, for the run screen's player.
 */
public class Song {
	private long id;
	private String title;
	private String artist;
	/** ALBUM_ART path of the track's album; nothing reads it yet. */
	private String albumArt;

	public Song(long id, String title, String artist, String albumArt) {
		this.id = id;
		this.title = title;
		this.artist = artist;
		this.albumArt = albumArt;
	}

	/** MediaStore _ID of the track. */
	public long getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/** May be null or "<unknown>". */
	public String getArtist() {
		return artist;
	}
}
