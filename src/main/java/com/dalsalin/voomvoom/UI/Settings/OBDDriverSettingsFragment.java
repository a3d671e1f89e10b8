/*
 * Shows the OBD adapter settings and links to pairing, testing, troubleshooting and a tutorial
 * activity. onCreateView wires the navigation rows, then onActivityCreated subscribes to the
 * activity-scoped SettingsViewModel for the user and the settings, and to OBDDriverSlideViewModel
 * for the chosen adapter. The user callback fills currentUser, which the settings callback reads
 * to decide whether the window-size seek bar is set from the stored value and allowed to save
 * changes. Seek progress 0, 50 and 100 maps to window sizes 1, 3 and 5, and back.
 */
package com.dalsalin.voomvoom.UI.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.ObdModel;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.OBDSlidesActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.OBDDriverSlideViewModel;
import com.dalsalin.voomvoom.ViewModel.SettingsViewModel;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class OBDDriverSettingsFragment extends Fragment {
    private static final String TAG = OBDDriverSettingsFragment.class.getSimpleName();

    private SettingsViewModel mSettingsViewModel;
    /**
     * Latest settings from the view model; the seek listener changes and saves this same object.
     */
    private Settings settings;
    /**
     * Filled by handleUserResponse and read by the subscription check in updateViewFromDB.
     */
    private User currentUser;
    private IndicatorSeekBar obdSeek;

    private AppCompatTextView mBtAdapterText;


    public static OBDDriverSettingsFragment newInstance() {
        return new OBDDriverSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_obd_driver_settings, container, false);

        obdSeek = view.findViewById(R.id.obd_seek_control);
        mBtAdapterText = view.findViewById(R.id.obd_bt_adapter_text);
        LinearLayout tutoralbtn = view.findViewById(R.id.tutorial_obd_id);
        tutoralbtn.setOnClickListener(view1 -> startOBDSlidesActivity());

        LinearLayout btn = view.findViewById(R.id.bt_obd_id);
        btn.setOnClickListener(view1 -> {
            // Finds the NavController from the fragment's root view, so the view must sit inside a
            // NavHost.
            Navigation.findNavController(view).navigate(R.id.navigation_obd_pair);
        });

        LinearLayout btnTest = view.findViewById(R.id.bt_test_id);
        btnTest.setOnClickListener(view1 -> {
            Navigation.findNavController(view).navigate(R.id.navigation_obd_test);
        });

        LinearLayout btnTr = view.findViewById(R.id.trouble_obd_id);
        btnTr.setOnClickListener(view1 -> {
            Navigation.findNavController(view1).navigate(R.id.navigation_obd_tr);
        });

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so fragments of the same activity share this SettingsViewModel
        // instance; adding it as an observer lets it react to the activity's lifecycle.
        mSettingsViewModel = new ViewModelProvider(getActivity()).get(SettingsViewModel.class);
        getActivity().getLifecycle().addObserver(mSettingsViewModel);
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are not stacked when the view is recreated.
        mSettingsViewModel.getUserLivData().observe(getViewLifecycleOwner(), this::handleUserResponse);
        mSettingsViewModel.geSettingsLivData().observe(getViewLifecycleOwner(), this::updateViewFromDB);

        ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
        OBDDriverSlideViewModel obdDriverSlideViewModel = viewModelProvider.get(OBDDriverSlideViewModel.class);
        obdDriverSlideViewModel.getObdModel().observe(getViewLifecycleOwner(),this::updateOBDModel);

    }

    private void updateOBDModel(ObdModel obdModel) {
        // With no adapter chosen, a generic description is shown; otherwise the device name and
        // address, separated by a space.
        if (obdModel == null){
            mBtAdapterText.setText(getString(R.string.obd_bt_adapter_desc));
        }else{
            mBtAdapterText.setText(obdModel.getDeviceName() + " " +obdModel.getDeviceAddress());
        }

        Logger.logInfo(TAG,"obd model is updated ");
    }

    private void handleUserResponse(Resource<User> res) {
        if (res.isSuccessful()) {
            currentUser = res.data();
            Logger.logInfo(TAG, "user fetched" );
        }
    }
    /**
     * Runs on every settings emission; failed responses leave the view unchanged, and any
     * exception inside is logged, not thrown.
     */
    private void updateViewFromDB(Resource<Settings> res) {
        try {
            if (res.isSuccessful()) {
                settings = res.data();


                // Only admins or users with an OBD subscription get the stored value and a saving
                // listener; for others the seek bar keeps its layout defaults and nothing is
                // saved.
                if(settings.isAdmin()|| currentUser.hasOBDSubscription()) {
                    // Converts the stored size to a seek position, e.g. a size of 5 gives progress
                    // 100.
                    obdSeek.setProgress(normalSizeToProgress(settings.getObdWindowSize()));

                    obdSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
                        @Override
                        public void onSeeking(SeekParams seekParams) {
                            Logger.logDebug(TAG, "OBD  control progress: " + seekParams.progress + " OBD text: " + seekParams.tickText);
                            // The default 3 covers progress 50 and any value other than 0 or 100.
                            // Traced: 0 gives 0+1=1, 50 gives 3+(50-50)=3, and 100 gives
                            // 100-100+5=5.
                            int normal = 3;
                            switch (seekParams.progress) {
                                case 0:
                                    //the min is 1
                                    normal = seekParams.progress + 1;
                                    break;
                                case 50:
                                    normal += (seekParams.progress - 50);
                                    break;
                                case 100:
                                    normal = seekParams.progress - 100 + 5;
                                    break;

                            }
                            Logger.logDebug(TAG, "progress : " + seekParams.progress + " Basline RPM new value: normal: " + normal);
                            // Each seek event saves at once through the view model, so the stored
                            // size follows the slider while it is dragged.
                            settings.setObdWindowSize(normal);
                            mSettingsViewModel.updateSettings(settings);
                        }

                        @Override
                        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                        }
                    });
                }

            }
        } catch (Exception e) {
            Logger.logError(TAG, "Crash on updating Settings object to ui", e);

        }
    }


    private void startOBDSlidesActivity(){

        Intent intent = new Intent(getActivity(), OBDSlidesActivity.class);
        // REORDER_TO_FRONT brings an existing OBDSlidesActivity in the task to the front instead
        // of starting another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Inverse of the onSeeking mapping: 1 gives 0, 5 gives 100, and every other size, including 3
     * or values such as 2 or 7, gives the middle position 50.
     */
    private  int normalSizeToProgress(int size){
        switch (size){
            case 1:
                return 0;
            case 5:
                return 100;
        }
        return 50;
    }

}
