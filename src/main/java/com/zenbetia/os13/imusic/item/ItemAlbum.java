/*
 * A plain holder for one album: its id, song count, thumbnail string, name, artist, an optional
 * list of its songs and a date value. Each field is exposed through a getter and a setter.
 * addArrSong grows the song list instead of replacing it, adopting the given list when no list is
 * held yet.
 */
package com.zenbetia.os13.imusic.item;

import java.util.ArrayList;

public class ItemAlbum{
    private long albumId;
    private int numSongs;
    private String thumb;
    private String name;
    private String artist;
    private ArrayList<ItemSong> arrSong;
    private long date;

    public ItemAlbum(long albumId, int numSongs, String thumb, String name, String artist) {
        this.albumId = albumId;
        this.numSongs = numSongs;
        this.thumb = thumb;
        this.name = name;
        this.artist = artist;
        // The date starts at 0 and only changes through setDate.
        this.date = 0;
    }

    /**
     * Leaves the id, song count and date at 0, and the strings and song list null, until setters
     * fill them.
     */
    public ItemAlbum() {
    }

    public long getAlbumId() {
        return albumId;
    }

    public int getNumSongs() {
        return numSongs;
    }

    public String getThumb() {
        return thumb;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public ArrayList<ItemSong> getArrSong() {
        return arrSong;
    }

    public void setArrSong(ArrayList<ItemSong> arrSong) {
        this.arrSong = arrSong;
    }

    /**
     * When no list is held yet, the caller's list object itself becomes the field, so later
     * additions here also change that caller's list. A null argument is stored as-is in that case,
     * but once a list exists, addAll(null) throws NullPointerException.
     */
    public void addArrSong(ArrayList<ItemSong> arrayList){
        if (arrSong == null) arrSong = arrayList;
        else arrSong.addAll(arrayList);
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setNumSongs(int numSongs) {
        this.numSongs = numSongs;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

}
