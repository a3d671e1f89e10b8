package com.dalsalin.voomvoom.UI.Home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

/**
 * Last screen before a drive (navigation_tips_before_drive): the home tabs hand it the chosen car
 * under SportCar.KEY after the location checks; its start button starts the drive with that car.
 */
public class TipsBeforeDriveFragment extends Fragment {

    private static final String TAG = TipsBeforeDriveFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tips_before_drive, container, false);
        SportCar car = (SportCar) requireArguments().getSerializable(SportCar.KEY);
        MainShareViewModel mainShareViewModel = new ViewModelProvider(requireActivity()).get(MainShareViewModel.class);
        view.findViewById(R.id.start_drive_btn).setOnClickListener(v -> {
            Logger.logInfo(TAG, "start driving " + car.getProductId());
            mainShareViewModel.startVoomVoomActivity(car);
        });
        return view;
    }
}
