package com.spotify.android.appremote.api;

import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Spotify app remote's player (the Spotify app is a host that is not here). It
 * keeps what it is told: the URI it was asked to play, the place in it (moved by the skips),
 * playing or paused; each change goes to the player-state subscribers.
 */
public class PlayerApi {

    private String uri;
    private int trackIndex;
    private boolean paused = true;
    private final List<Subscription<PlayerState>> subscriptions = new ArrayList<>();

    PlayerApi() {
    }

    public CallResult<Void> play(String uri) {
        this.uri = uri;
        trackIndex = 0;
        paused = false;
        return changed();
    }

    public CallResult<Void> pause() {
        paused = true;
        return changed();
    }

    public CallResult<Void> resume() {
        paused = false;
        return changed();
    }

    public CallResult<Void> skipNext() {
        trackIndex++;
        return changed();
    }

    public CallResult<Void> skipPrevious() {
        trackIndex = Math.max(0, trackIndex - 1);
        return changed();
    }

    public CallResult<PlayerState> getPlayerState() {
        return new CallResult<>(state());
    }

    public Subscription<PlayerState> subscribeToPlayerState() {
        Subscription<PlayerState> subscription = new Subscription<>(subscriptions::remove);
        subscriptions.add(subscription);
        return subscription;
    }

    void cancelSubscriptions() {
        for (Subscription<PlayerState> subscription : new ArrayList<>(subscriptions)) {
            subscription.cancel();
        }
    }

    private CallResult<Void> changed() {
        PlayerState state = state();
        for (Subscription<PlayerState> subscription : new ArrayList<>(subscriptions)) {
            subscription.deliver(state);
        }
        return new CallResult<>(null);
    }

    private PlayerState state() {
        Track track = null;
        if (uri != null) {
            String trackUri = uri + ":" + (trackIndex + 1);
            track = new Track("Track " + (trackIndex + 1), trackUri, new ImageUri("image:" + trackUri));
        }
        return new PlayerState(track, paused);
    }
}
