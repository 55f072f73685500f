/*
 * Describes one song: its id, a file path kept in data, name, artist, album, dru, album and artist
 * ids, date, composer, track and year, all set once in the constructor and read through getters.
 * Genre is the only field that can change afterwards, through setGenre. MusicControl reads getData
 * as the file to play and getAlbumId to look up artwork.
 */
package com.zenbetia.os13.imusic.item;

public class ItemSong {
    private long idSong, albumId, artistId, date;
    private String data, name, artist, album;
    private int dru, year;
    private String genre;
    private String composer;
    private String track;

    /**
     * The argument order differs from the field declarations, so check positions when calling.
     * Genre is not taken here and stays null until setGenre is called.
     */
    public ItemSong(long idSong, String data, String name, String artist, String album, int dru, long albumId, long artistId, long date, String composer,String track,int year) {
        this.idSong = idSong;
        this.year = year;
        this.track = track;
        this.data = data;
        this.name = name;
        this.artist = artist;
        this.album = album;
        this.dru = dru;
        this.albumId = albumId;
        this.artistId = artistId;
        this.date = date;
        this.composer = composer;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public int getYear() {
        return year;
    }

    public String getComposer() {
        return composer;
    }

    public long getDate() {
        return date;
    }

    public long getIdSong() {
        return idSong;
    }

    /**
     * MusicControl turns this value into a file Uri for the player and also passes it as a raw
     * data source, so it must be a readable file path.
     */
    public String getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public int getDru() {
        return dru;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getTrack() {
        return track;
    }

}
