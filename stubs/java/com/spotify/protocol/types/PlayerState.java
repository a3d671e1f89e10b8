package com.spotify.protocol.types;

/**
 * Stand-in for the Spotify app remote's PlayerState (the Spotify app is a host that is not here).
 * The app only names it as the type of its player-state LiveData; it holds whether playback is
 * paused and the position in the track.
 */
public class PlayerState {

    public final boolean isPaused;
    /** Position in the current track, in milliseconds. */
    public final long playbackPosition;

    public PlayerState(boolean isPaused, long playbackPosition) {
        this.isPaused = isPaused;
        this.playbackPosition = playbackPosition;
    }
}
