/*
 * Holds an editable sound-settings object (bass, mid, high, volume) plus a snapshot taken in
 * create(), and publishes each setting on its own LiveData. The setters write into the shared
 * object and emit the new value. reset() replays the snapshot through those setters, then
 * republishes the whole object via load(). create() must run before reset(), which force-unwraps
 * the snapshot and throws otherwise. Before create(), the setters still emit their values but
 * change no object.
 */
package com.dalsalin.voomvoom.ViewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Data.Entity.SoundSettingsData
import com.dalsalin.voomvoom.Utils.Logger

class SoundSettingsViewModel : ViewModel(), LifecycleObserver {

    companion object {
        private const val TAG = "SoundSettingsViewModel"
    }

    /**
     * This is the same instance passed to create(), so the setters mutate the caller's object
     * directly.
     */
    private var soundSettings: SoundSettingsData? = null
    private var originalSoundSettings: SoundSettingsData? = null
    private val mutableBass = MutableLiveData<Float>()
    private val mutableMid = MutableLiveData<Float>()
    private val mutableHigh = MutableLiveData<Float>()
    private val mutableVolume = MutableLiveData<Float>()
    private val mutableDismiss = MutableLiveData<Event<Boolean>>()
    private val mutableSoundSettingsData = MutableLiveData<Resource<SoundSettingsData>>()

    fun create(soundSettingsData: SoundSettingsData) {
        soundSettings = soundSettingsData
        // Snapshot copy so reset() can restore the values from before editing
        originalSoundSettings = SoundSettingsData(soundSettingsData.bass, soundSettingsData.mid, soundSettingsData.high, soundSettingsData.vol)
    }

    fun load() {
        // Emits null when create() has not been called, rather than skipping the update.
        mutableSoundSettingsData.value = soundSettings?.let { Resource(it) }
    }

    fun setBassVol(bass: Float) {
        soundSettings?.bass = bass
        mutableBass.value = bass
    }

    fun setMidVol(mid: Float) {
        soundSettings?.mid = mid
        mutableMid.value = mid
    }

    fun setHighVol(high: Float) {
        soundSettings?.high = high
        mutableHigh.value = high
    }

    fun setVol(vol: Float) {
        soundSettings?.vol = vol
        mutableVolume.value = vol
    }

    /**
     * Example: created with vol 0.5, then setVol(0.8). reset() calls setVol(0.5), which emits 0.5
     * and writes 0.5 back into soundSettings, and load() then re-emits the whole object.
     */
    fun reset() {
        setBassVol(originalSoundSettings?.bass!!)
        setMidVol(originalSoundSettings?.mid!!)
        setHighVol(originalSoundSettings?.high!!)
        setVol(originalSoundSettings?.vol!!)
        Logger.logDebug(TAG, "vol reset: ${originalSoundSettings?.vol!!} ")
        load()
    }

    fun dismiss() {
        // Uses setValue, so it must be called on the main thread.
        mutableDismiss.value = Event(true)
    }

    fun getBassVolLiveData(): LiveData<Float> = mutableBass

    fun getMidVolLiveData(): LiveData<Float> = mutableMid

    fun getHighVolLiveData(): LiveData<Float> = mutableHigh

    fun getVolLiveData(): LiveData<Float> = mutableVolume

    fun getDismissLiveData(): LiveData<Event<Boolean>> = mutableDismiss

    fun getSoundSettingsDataLiveData(): LiveData<Resource<SoundSettingsData>> = mutableSoundSettingsData

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.logDebug(TAG, "on resume")
    }
}
