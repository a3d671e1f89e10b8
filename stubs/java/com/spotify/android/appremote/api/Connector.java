package com.spotify.android.appremote.api;

/** Stand-in for the Spotify app remote's Connector: the listener of a connection attempt. */
public interface Connector {

    interface ConnectionListener {
        void onConnected(SpotifyAppRemote spotifyAppRemote);

        void onFailure(Throwable error);
    }
}
