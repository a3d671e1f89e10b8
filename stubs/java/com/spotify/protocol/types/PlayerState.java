package com.spotify.protocol.types;

/**
 * Stand-in for the Spotify app remote's PlayerState (the Spotify app is a host that is not here):
 * the track that is loaded and whether playback is paused.
 */
public class PlayerState {

    public final Track track;
    public final boolean isPaused;

    public PlayerState(Track track, boolean isPaused) {
        this.track = track;
        this.isPaused = isPaused;
    }
}
