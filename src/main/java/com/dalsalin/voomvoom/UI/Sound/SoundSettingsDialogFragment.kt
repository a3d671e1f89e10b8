package com.dalsalin.voomvoom.UI.Sound

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Data.Entity.SoundSettingsData
import com.dalsalin.voomvoom.Model.SportCar
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.ViewModel.SoundSettingsViewModel

/**
 * Demo sound settings: bass, mid and high (0..100 on screen, 0..1 in the view model) and volume
 * (0 up to the car's high volume, as is). Works on the activity's SoundSettingsViewModel, which
 * DemoActivity seeds with the car's EQ and whose values it forwards to the sound engine. Reset
 * restores the values from before editing; close dismisses through the view model.
 * Argument "CAR_KEY": the SportCar being played.
 */
class SoundSettingsDialogFragment : DialogFragment() {

    private lateinit var soundSettingsViewModel: SoundSettingsViewModel

    private var bassSeek: SeekBar? = null
    private var midSeek: SeekBar? = null
    private var highSeek: SeekBar? = null
    private var volumeSeek: SeekBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_sound_settings, container, false)

        bassSeek = view.findViewById(R.id.sound_bass_seek)
        midSeek = view.findViewById(R.id.sound_mid_seek)
        highSeek = view.findViewById(R.id.sound_high_seek)
        volumeSeek = view.findViewById(R.id.sound_volume_seek)

        val car = arguments?.getSerializable(CAR_KEY) as SportCar?
        // The volume bar goes up to the car's high volume, the same top the demo uses.
        car?.eq?.volHigh?.also { if (it > 0f) volumeSeek?.max = it.toInt() }

        bassSeek?.setOnSeekBarChangeListener(onUserChange { soundSettingsViewModel.setBassVol(it / FACTOR) })
        midSeek?.setOnSeekBarChangeListener(onUserChange { soundSettingsViewModel.setMidVol(it / FACTOR) })
        highSeek?.setOnSeekBarChangeListener(onUserChange { soundSettingsViewModel.setHighVol(it / FACTOR) })
        volumeSeek?.setOnSeekBarChangeListener(onUserChange { soundSettingsViewModel.setVol(it) })

        view.findViewById<Button>(R.id.sound_reset).setOnClickListener { soundSettingsViewModel.reset() }
        view.findViewById<ImageView>(R.id.close).setOnClickListener { soundSettingsViewModel.dismiss() }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity: the same instance DemoActivity created and observes.
        soundSettingsViewModel = ViewModelProvider(requireActivity()).get(SoundSettingsViewModel::class.java)
        soundSettingsViewModel.getSoundSettingsDataLiveData().observe(viewLifecycleOwner, { updateControls(it) })
        soundSettingsViewModel.getDismissLiveData().observe(viewLifecycleOwner, { onDismissEvent(it) })
        // Posts the current settings, which presets the bars.
        soundSettingsViewModel.load()
    }

    private fun updateControls(res: Resource<SoundSettingsData>?) {
        if (res == null || !res.isSuccessful) return
        val data = res.data()
        bassSeek?.progress = Math.round(data.bassToGUI)
        midSeek?.progress = Math.round(data.midToGUI)
        highSeek?.progress = Math.round(data.highToGUI)
        volumeSeek?.progress = Math.round(data.vol)
        Logger.logDebug(TAG, "controls set: bass ${data.bass} mid ${data.mid} high ${data.high} vol ${data.vol}")
    }

    private fun onDismissEvent(event: Event<Boolean>) {
        // The view model outlives the dialog, so an event already handled by an earlier dialog
        // is not handled again.
        if (event.contentIfNotHandled == true) dismiss()
    }

    /**
     * Only the user's moves reach the view model; progress set by updateControls does not.
     */
    private fun onUserChange(onChange: (Float) -> Unit) = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) onChange(progress.toFloat())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    companion object {
        private const val TAG = "SoundSettingsDialog"
        const val CAR_KEY = "CAR_KEY"
        private const val FACTOR = 100f
    }
}
