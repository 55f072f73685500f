package com.zenbetia.os13.imusic.item;

/**
 * Artist entry as read from MediaStore; the name may be null.
 */
public class ItemArtist {
    private final long artistId;
    private final String name;

    public ItemArtist(long artistId, String name) {
        this.artistId = artistId;
        this.name = name;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getName() {
        return name;
    }
}
