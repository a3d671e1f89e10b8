/*
 * Takes the drive screen's Spotify control from login to playback. handleSpotifyLoginSequence
 * checks that the Spotify app is installed and that a token is stored, then either asks the screen
 * to log in or connects; a login result comes back through authSuccessfull, which stores the token
 * and connects, or authFaild. Once connected, a player-state subscription pushes each change out
 * and reloads the cover when the track image changes, while the player controls all go through
 * connectedRemote. A main-thread runnable polls the player state once a second between
 * postSpotifyPlayerStateHandler and removeSpotifyPlayerStateHandler, and dispose stops polling,
 * cancels the subscription and disconnects.
 */
package com.dalsalin.voomvoom.Domain

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Data.Entity.User
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.Repository.IUserRepository
import com.dalsalin.voomvoom.Utils.Events
import com.dalsalin.voomvoom.Utils.Logger
import com.spotify.android.appremote.api.ConnectionParams
import com.spotify.android.appremote.api.Connector
import com.spotify.android.appremote.api.SpotifyAppRemote
import com.spotify.protocol.client.Subscription
import com.spotify.protocol.types.PlayerState

/**
 * Spotify on the drive screen: logs the user in to Spotify (the token is kept on the user as
 * User.SPOTIFY_TOKEN), connects to the Spotify app and drives its player. Results go out through
 * LiveData: the layout event carries the status line of the Spotify control, the error event a
 * failure message.
 */
class SpotifyUseCase(
    private val context: Context,
    private val eventAnalytics: IEventAnalytics,
    private val userRepository: IUserRepository
) {
    /**
     * Null until onConnected sets it and again after dispose; the controls reach it only through
     * connectedRemote.
     */
    private var spotifyAppRemote: SpotifyAppRemote? = null
    /**
     * Kept so a later connection can cancel the previous subscription before making a new one.
     */
    private var playerStateSubscription: Subscription<PlayerState>? = null
    /**
     * Raw URI of the last cover requested, used to skip reloading the same image on every state
     * event.
     */
    private var coverImageUri: String? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Fed by the subscription's change events, while mutablePlayerStateResource is fed by the
     * once-a-second poll.
     */
    private val mutablePlayerStateEvent = MutableLiveData<Resource<PlayerState>>()
    private val mutablePlayerStateResource = MutableLiveData<Resource<PlayerState>>()
    private val mutablePlayPause = MutableLiveData<Resource<Boolean>>()
    private val mutableCoverImage = MutableLiveData<Resource<Bitmap?>>()
    private val mutableIsConnected = MutableLiveData<Event<Boolean>>()
    private val mutableLogin = MutableLiveData<Event<Boolean>>()
    private val mutableLayout = MutableLiveData<Event<String>>()
    private val mutableError = MutableLiveData<Event<String>>()

    /**
     * Reads the player state once a second while the screen is in front.
     */
    private val playerStateRunnable = object : Runnable {
        override fun run() {
            // With no remote the safe calls stop at null and nothing is read, but the runnable
            // still reschedules itself.
            spotifyAppRemote?.playerApi?.playerState?.setResultCallback { state ->
                mutablePlayerStateResource.postValue(Resource(state))
            }
            // Rescheduling is unconditional, so the loop runs until removeCallbacks stops it.
            handler.postDelayed(this, PLAYER_STATE_INTERVAL)
        }
    }

    init {
        eventAnalytics.setUserIdentifier(userRepository.userId)
    }

    /**
     * Connects with the token kept on the user; without one the screen is asked to open the
     * Spotify login.
     */
    fun handleSpotifyLoginSequence() {
        if (!SpotifyAppRemote.isSpotifyInstalled(context)) {
            spotifyAppEvent(Events.SPOTIFY_APP_NOT_EXIST_EVENT)
            mutableError.value = Event(context.getString(R.string.spotify_not_installed))
            return
        }
        spotifyAppEvent(Events.SPOTIFY_OPEN_EVENT)
        // A missing user counts the same as a missing or empty token.
        val token = userRepository.user?.spotifyToken
        if (token.isNullOrEmpty()) {
            // The screen is asked to log in; the result arrives through authSuccessfull or
            // authFaild.
            mutableLogin.value = Event(true)
        } else {
            connect()
        }
    }

    fun clickTryAgain() {
        // Reruns the whole sequence, including the install check.
        handleSpotifyLoginSequence()
    }

    fun authSuccessfull(authToken: String) {
        val tokenMap: MutableMap<String, Any> = HashMap()
        tokenMap[User.SPOTIFY_TOKEN] = authToken
        // Stored only through the local update, so the next handleSpotifyLoginSequence finds the
        // token and connects directly.
        userRepository.updateUserDetailsOnLocal(tokenMap)
        spotifyAppEvent(Events.SPOTIFY_SUCCESS_LOGIN_EVENT)
        Logger.logInfo(TAG, "spotify login ok")
        connect()
    }

    fun authFaild(responseError: String) {
        spotifyAppEvent(Events.SPOTIFY_FAILURE_LOGIN_EVENT)
        Logger.logInfo(TAG, "spotify login failed: $responseError")
        // The responseError text is only logged; the user sees the fixed login-failed message.
        mutableError.value = Event(context.getString(R.string.spotify_login_failed))
    }

    private fun connect() {
        // setValue here needs the main thread, whereas the connection callbacks below use
        // postValue.
        mutableLayout.value = Event(context.getString(R.string.spotify_connecting))
        // showAuthView(false) keeps the connection from opening an authorization view of its own.
        val connectionParams = ConnectionParams.Builder(context.getString(R.string.spotify_client_id))
            .setRedirectUri(context.getString(R.string.spotify_redirect_uri))
            .showAuthView(false)
            .build()
        SpotifyAppRemote.connect(context, connectionParams, object : Connector.ConnectionListener {
            override fun onConnected(appRemote: SpotifyAppRemote) {
                spotifyAppRemote = appRemote
                spotifyAppEvent(Events.SPOTIFY_CONNECTED_EVENT)
                subscribeToPlayerState(appRemote)
                mutableIsConnected.postValue(Event(true))
                mutableLayout.postValue(Event(context.getString(R.string.spotify_connected)))
            }

            // spotifyAppRemote is not set on failure, so after a first failed connect the controls
            // keep reporting not connected.
            override fun onFailure(error: Throwable) {
                Logger.logError(TAG, "spotify connect failed", error)
                spotifyAppEvent(Events.SPOTIFY_FAILURE_CONNECT_EVENT)
                mutableIsConnected.postValue(Event(false))
                mutableError.postValue(Event(context.getString(R.string.spotify_connect_failed)))
            }
        })
    }

    private fun subscribeToPlayerState(appRemote: SpotifyAppRemote) {
        // Cancelling first keeps a reconnect from leaving two subscriptions posting the same
        // events.
        playerStateSubscription?.cancel()
        playerStateSubscription = appRemote.playerApi.subscribeToPlayerState()
            .setEventCallback { state ->
                mutablePlayerStateEvent.postValue(Resource(state))
                loadCoverImage(appRemote, state)
            }
    }

    private fun loadCoverImage(appRemote: SpotifyAppRemote, state: PlayerState) {
        // A state without a track or image returns here and leaves the last cover in place.
        val imageUri = state.track?.imageUri ?: return
        if (imageUri.raw == coverImageUri) return
        // Recorded before the image arrives, so a request for this URI is not repeated even if it
        // fails.
        coverImageUri = imageUri.raw
        appRemote.imagesApi.getImage(imageUri).setResultCallback { bitmap ->
            mutableCoverImage.postValue(Resource(bitmap))
        }
    }

    /**
     * Pauses when playing and plays when paused; the new state goes out as playing (true) or not.
     */
    fun clickPlay() {
        val appRemote = connectedRemote() ?: return
        // Reads the current state first, because the toggle depends on it.
        appRemote.playerApi.playerState.setResultCallback { state ->
            if (state.isPaused) {
                appRemote.playerApi.resume()
            } else {
                appRemote.playerApi.pause()
            }
            // isPaused is the state before the toggle: a paused player (true) is resumed, so true
            // goes out as playing.
            mutablePlayPause.postValue(Resource(state.isPaused))
        }
    }

    fun clickNext() {
        connectedRemote()?.playerApi?.skipNext()
    }

    fun clickPrevious() {
        connectedRemote()?.playerApi?.skipPrevious()
    }

    fun clickToPlayPlaylist() {
        val appRemote = connectedRemote() ?: return
        appRemote.playerApi.play(context.getString(R.string.spotify_playlist_uri))
        // Playing is reported at once, without waiting for Spotify to confirm.
        mutablePlayPause.value = Resource(true)
    }

    private fun connectedRemote(): SpotifyAppRemote? {
        val appRemote = spotifyAppRemote
        // Also catches a connection that has dropped since onConnected, not only a missing one.
        if (appRemote == null || !appRemote.isConnected) {
            mutableError.value = Event(context.getString(R.string.spotify_not_connected))
            return null
        }
        return appRemote
    }

    fun spotifyAppEvent(event: String) {
        // Analytics failures are caught and logged so they never break the Spotify flow.
        try {
            eventAnalytics.firebasePushEvent(event, Bundle())
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on spotifyAppEvent", e)
        }
    }

    fun postSpotifyPlayerStateHandler() {
        // Removing first means repeated calls still leave a single polling loop.
        handler.removeCallbacks(playerStateRunnable)
        handler.post(playerStateRunnable)
    }

    fun removeSpotifyPlayerStateHandler() {
        handler.removeCallbacks(playerStateRunnable)
    }

    fun getSpotifyPlayerStateEventResult(): LiveData<Resource<PlayerState>> = mutablePlayerStateEvent
    fun getSpotifyPlayerStateResourceResult(): LiveData<Resource<PlayerState>> = mutablePlayerStateResource
    fun getSpotifyPlayPauseResult(): LiveData<Resource<Boolean>> = mutablePlayPause
    fun getSpotifyCoverImageResult(): LiveData<Resource<Bitmap?>> = mutableCoverImage
    fun getSpotifyIsConnectedResult(): LiveData<Event<Boolean>> = mutableIsConnected
    fun getSpotifyLoginResult(): LiveData<Event<Boolean>> = mutableLogin
    fun getSpotifyLayoutResult(): LiveData<Event<String>> = mutableLayout
    fun getSpotifyErrorResult(): LiveData<Event<String>> = mutableError

    fun dispose() {
        handler.removeCallbacks(playerStateRunnable)
        playerStateSubscription?.cancel()
        playerStateSubscription = null
        SpotifyAppRemote.disconnect(spotifyAppRemote)
        spotifyAppRemote = null
    }

    companion object {
        private const val TAG = "SpotifyUseCase"
        private const val PLAYER_STATE_INTERVAL = 1000L
    }
}
