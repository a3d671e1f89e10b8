package com.spotify.protocol.types;

/** Stand-in for the Spotify app remote's Track (the Spotify app is a host that is not here). */
public class Track {

    public final String name;
    public final String uri;
    public final ImageUri imageUri;

    public Track(String name, String uri, ImageUri imageUri) {
        this.name = name;
        this.uri = uri;
        this.imageUri = imageUri;
    }
}
