/*
 * Builds a Spotify use case from the application context, analytics and a user repository. It
 * forwards button clicks, the login sequence, auth outcomes and app events to that use case.
 * Results reach the UI through the use case's LiveData, except user data, which comes straight
 * from the repository kept in a field. The player-state handler follows the observed lifecycle: it
 * is posted on resume, removed on pause, and the use case is disposed on destroy.
 */
package com.dalsalin.voomvoom.ViewModel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent

import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Data.Entity.User
import com.dalsalin.voomvoom.Data.LocalDb.IUserDao
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb
import com.dalsalin.voomvoom.Data.Service.FirebaseUserRemoteService
import com.dalsalin.voomvoom.Data.Service.IFirebaseUserService
import com.dalsalin.voomvoom.Data.Service.IUserService
import com.dalsalin.voomvoom.Data.Service.UserRemoteService
import com.dalsalin.voomvoom.Domain.SpotifyUseCase
import com.dalsalin.voomvoom.Repository.IUserRepository
import com.dalsalin.voomvoom.Repository.UserRepository
import com.spotify.protocol.types.PlayerState

class SpotifyViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {

    companion object {
        private const val TAG = "SpotifyViewModel"
    }

    /**
     * Property initializers run in declaration order, so context and eventAnalytics are ready
     * before the init block below uses them.
     */
    private val context: Context = application.applicationContext
    private val eventAnalytics: IEventAnalytics = EventAnalytics(context)
    /**
     * Kept as a field because getUserLiveData reads from it after construction.
     */
    private val userRepository: IUserRepository

    private var spotifyUseCase: SpotifyUseCase

    /**
     * This block must stay below the context and eventAnalytics declarations. Moved above them, it
     * would read those properties before they are assigned.
     */
    init {
        val firebaseUserService: IFirebaseUserService = FirebaseUserRemoteService()
        val userDao: IUserDao = UserLocalDb()
        val userService: IUserService = UserRemoteService(context)
        userRepository = UserRepository(firebaseUserService, userDao, userService)
        spotifyUseCase = SpotifyUseCase(context, eventAnalytics, userRepository)
    }

    fun clickTryAgain() {
        spotifyUseCase.clickTryAgain()
    }

    fun clickPlay() {
        spotifyUseCase.clickPlay()
    }

    fun clickNext() {
        spotifyUseCase.clickNext()
    }

    fun clickPrevious() {
        spotifyUseCase.clickPrevious()
    }

    fun clickToPlayVoomVoomPlaylist() {
        spotifyUseCase.clickToPlayPlaylist()
    }

    fun loadSpotifyLoginSequence() {
        spotifyUseCase.handleSpotifyLoginSequence()
    }

    /**
     * Both auth callbacks pass their string to the use case unchanged; no checks are made here.
     */
    fun authSuccessfull(authToken: String) {
        spotifyUseCase.authSuccessfull(authToken)
    }

    fun authFaild(responseError: String) {
        spotifyUseCase.authFaild(responseError)
    }

    fun sendEvent(event: String) {
        spotifyUseCase.spotifyAppEvent(event)
    }

    /**
     * Bypasses the use case and reads user state directly from the repository.
     */
    fun getUserLiveData(): LiveData<Resource<User>> = userRepository.getUserAsLiveData()

    fun getSpotifyPlayerStateEventLiveData(): LiveData<Resource<PlayerState>> = spotifyUseCase.getSpotifyPlayerStateEventResult()

    fun getSpotifyPlayerStateResourceLiveData(): LiveData<Resource<PlayerState>> = spotifyUseCase.getSpotifyPlayerStateResourceResult()

    fun getSpotifyPlayPauseLiveData(): LiveData<Resource<Boolean>> = spotifyUseCase.getSpotifyPlayPauseResult()

    fun getSpotifyCoverImageLiveData(): LiveData<Resource<Bitmap?>> = spotifyUseCase.getSpotifyCoverImageResult()

    fun getSpotifyIsConnectedLiveData(): LiveData<Event<Boolean>> = spotifyUseCase.getSpotifyIsConnectedResult()

    fun getSpotifyLoginLiveData(): LiveData<Event<Boolean>> = spotifyUseCase.getSpotifyLoginResult()

    fun getSpotifyLayoutLiveData(): LiveData<Event<String>> = spotifyUseCase.getSpotifyLayoutResult()

    fun getSpotifyErrorLiveData(): LiveData<Event<String>> = spotifyUseCase.getSpotifyErrorResult()

    /**
     * Resume and pause come in pairs, so the handler is active only while the owner is resumed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        spotifyUseCase.postSpotifyPlayerStateHandler()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        spotifyUseCase.removeSpotifyPlayerStateHandler()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {

    }

    /**
     * Registration as a lifecycle observer is the only way the use case gets disposed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        spotifyUseCase.dispose()
    }

}
