/*
 * Shows general user settings: a switch for playing sound alongside other apps, links to language
 * and notification channels, a log viewer, and a password-gated area for changing the account
 * state. onCreateView builds the views and listeners. onActivityCreated then attaches the
 * activity-scoped SettingsViewModel, whose settings emissions fill the settings field and refresh
 * the switch, the developer row and the language text. The switch and the state save button write
 * back through the same view model, so the switch can only save once settings have arrived.
 */
package com.dalsalin.voomvoom.UI.Settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.LogsActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.SettingsViewModel;

public class UserSettingsFragment extends Fragment {
    private static final String TAG = UserSettingsFragment.class.getSimpleName();
    private SwitchCompat mPlayWithOSwitch;
    private LinearLayout mDevLin, mStateLin, mLangLin;
    /**
     * Set by the spinner and passed to createAdminPrev when Save is pressed.
     */
    private Settings.STATE mState;
    /**
     * Spinner positions index this array, so position 0 is REGULAR and 1 is ADMIN; the states
     * string array must list its items in this order and have no more than two entries.
     */
    private Settings.STATE[] mStateArray = {Settings.STATE.REGULAR, Settings.STATE.ADMIN};
    private NavController navController;
    private AppCompatTextView mLangText;


    private Settings settings;
    private SettingsViewModel mViewModel;
    /**
     * Kept from onAttach and used for toasts, the spinner adapter and the logs intent.
     */
    private Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static UserSettingsFragment newInstance() {
        return new UserSettingsFragment();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_user_settings, container, false);

         mPlayWithOSwitch =  view.findViewById(R.id.soundSwitch);
        // setChecked in updateViewFromDB also fires this listener when the value changes, so
        // loading settings can cause a write-back of the same value.
        mPlayWithOSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            savePlaySoundDataToLocalDb(isChecked);
        });
        // Looks up the controller through the activity's nav host rather than this fragment's
        // view, which is not attached yet at this point.
        navController =  Navigation.findNavController(requireActivity(), R.id.nav_host_fragment);
        //Developer Privileged views
        mStateLin = view.findViewById(R.id.stateLin);
        mDevLin = view.findViewById(R.id.devLin);
        mLangLin = view.findViewById(R.id.langLin);
        // INVISIBLE keeps the rows' space in the layout while hiding them, until the password
        // unlock or the stored dev flag shows them.
        mStateLin.setVisibility(View.INVISIBLE);
        mDevLin.setVisibility(View.INVISIBLE);
        mLangText = view.findViewById(R.id.langTextInput);

        mLangLin.setOnClickListener(view1 -> navController.navigate(R.id.navigation_local_lang));

        LinearLayout notLin = view.findViewById(R.id.notLin);
        notLin.setOnClickListener(view1 -> navController.navigate(R.id.navigation_notification_channels));

        Button tryBtn = view.findViewById(R.id.tryBtn);
        Button saveBtn = view.findViewById(R.id.saveBtn);
        AppCompatButton testLog = view.findViewById(R.id.testLog);
        testLog.setOnClickListener(view1 -> {
            startActivity(new Intent(context, LogsActivity.class));
        });
        AppCompatEditText passEdit = view.findViewById(R.id.passEdit);
        tryBtn.setOnClickListener(view1 -> {
            // Case-insensitive match against a string resource; a match shows the state and
            // language rows, and a mismatch hides both again.
            if(passEdit.getText().toString().equalsIgnoreCase(getResources().getString(R.string.dev_pass))){
                mStateLin.setVisibility(View.VISIBLE);
                mLangLin.setVisibility(View.VISIBLE);
                Toast.makeText(context, "You Unlocked Admin Privilege Succefully", Toast.LENGTH_SHORT).show();
            }else{
                mStateLin.setVisibility(View.INVISIBLE);
                mLangLin.setVisibility(View.INVISIBLE);
                Toast.makeText(context, "Wrong password", Toast.LENGTH_SHORT).show();
            }
        });

        saveBtn.setOnClickListener(view1 -> {
            // createAdminPrev reports success as a boolean, and mState is whatever the spinner
            // last selected.
            if(!mViewModel.createAdminPrev(mState)){
                Toast.makeText(context, "Failed to Update State", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "Update State successfully", Toast.LENGTH_SHORT).show();
            }
        });

        Spinner spinner = view.findViewById(R.id.spinner);

        // Items come from the states resource, and their order must line up with mStateArray.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.states));
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View itemSelected,
                    int selectedItemPosition,
                    long selectedId
            ) {
                mState = mStateArray[selectedItemPosition];
                Log.d(TAG, " Sel: " + mState.toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(requireActivity()).get(SettingsViewModel.class);
        mViewModel.getUserLivData().observe(getViewLifecycleOwner(), this::handleUserResponse);
        mViewModel.geSettingsLivData().observe(getViewLifecycleOwner(), this::updateViewFromDB);
    }

    /**
     * Only logs on success; failed responses are ignored.
     */
    private void handleUserResponse(Resource<User> res) {
        if (res.isSuccessful()) {
            User user = res.data();
            Logger.logInfo(TAG, "user fetched");

        }
    }

    /**
     * Changes the settings object from the last emission and saves it; an exception, for example a
     * toggle before any settings arrived while settings is still null, is logged and the toggle is
     * not saved.
     */
    private void savePlaySoundDataToLocalDb(boolean isChecked){
        try{
            settings.setPlayWithOtherApps(isChecked);
            mViewModel.updateSettings(settings);
            Log.d(TAG, "setPlayWithOtherApps: " + isChecked);
        }catch (Exception e){
            Logger.logError(TAG, "Crash on savePlaySoundDataToLocalDb ", e );

        }

    }

    private void updateViewFromDB(Resource<Settings> res) {
        try {
            if (res.isSuccessful()) {
                settings = res.data();
                Logger.logInfo(TAG, "user settings fetched");
                mPlayWithOSwitch.setChecked(settings.isPlayWithOtherApps());
                // The developer row follows the stored dev flag on every emission, apart from the
                // password unlock.
                if(settings.isDev()){
                    mDevLin.setVisibility(View.VISIBLE);
                }else{
                    mDevLin.setVisibility(View.INVISIBLE);

                }
                mLangText.setText(settings.getLocalLanguage()) ;
            }
        } catch (Exception e) {

            Logger.logError(TAG, "Crash on updating Settings object to ui", e);

        }


    }
}
