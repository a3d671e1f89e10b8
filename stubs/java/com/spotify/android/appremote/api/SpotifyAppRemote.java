package com.spotify.android.appremote.api;

import android.content.Context;

/**
 * Stand-in for the Spotify app remote (the Spotify app is a host that is not here): the app counts
 * as installed, a connection always succeeds, and the remote holds one player and one image source.
 */
public class SpotifyAppRemote {

    private final PlayerApi playerApi = new PlayerApi();
    private final ImagesApi imagesApi = new ImagesApi();
    private boolean connected = true;

    private SpotifyAppRemote() {
    }

    public static boolean isSpotifyInstalled(Context context) {
        return true;
    }

    public static void connect(Context context, ConnectionParams params, Connector.ConnectionListener listener) {
        listener.onConnected(new SpotifyAppRemote());
    }

    public static void disconnect(SpotifyAppRemote remote) {
        if (remote != null) {
            remote.connected = false;
            remote.playerApi.cancelSubscriptions();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public PlayerApi getPlayerApi() {
        return playerApi;
    }

    public ImagesApi getImagesApi() {
        return imagesApi;
    }
}
