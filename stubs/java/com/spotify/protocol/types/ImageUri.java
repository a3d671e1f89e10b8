package com.spotify.protocol.types;

/** Stand-in for the Spotify app remote's ImageUri: the address of a cover image. */
public class ImageUri {

    public final String raw;

    public ImageUri(String raw) {
        this.raw = raw;
    }
}
