/*
 * Shows one settings card per open car. onCreateView builds the list with an empty
 * CarSettingsAdapter. onActivityCreated then attaches a CarSettingsViewModel scoped to this
 * fragment and observes two LiveData streams from it, the open cars and their settings rows. Each
 * successful Resource replaces the adapter's data in place; a failed one is ignored, so the list
 * keeps what it showed before. The adapter has to exist before the observers fire, and the
 * onCreateView-then-onActivityCreated order ensures that.
 */
package com.dalsalin.voomvoom.UI.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Adapters.CarSettingsAdapter;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.CarSettingsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Driver settings (navigation_driver_settings from the home tabs, navigation_car_settings from the
 * feedback's car-setting answer): one card per open car, whose bars the adapter saves into that
 * car's CarSettings row.
 */
public class DriverSettingsFragment extends Fragment {

    private static final String TAG = DriverSettingsFragment.class.getSimpleName();

    /**
     * Made anew in each onCreateView. Both observers write into it, so after the view is recreated
     * they feed the adapter of the current view.
     */
    private CarSettingsAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_settings, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with empty car and settings lists, so the list draws nothing until the view model
        // delivers.
        mAdapter = new CarSettingsAdapter(getContext(), new ArrayList<>(), new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment rather than the activity, so the view model is cleared when this
        // screen is. Adding it as a lifecycle observer ties it to this fragment's lifecycle
        // events.
        CarSettingsViewModel viewModel = new ViewModelProvider(this).get(CarSettingsViewModel.class);
        getLifecycle().addObserver(viewModel);
        // The cars come first: a card is bound with the car its settings row names.
        viewModel.getOpenCarsListObservable().observe(getViewLifecycleOwner(), this::updateCars);
        viewModel.getOpenCarsSettingsListObservable().observe(getViewLifecycleOwner(), this::updateSettings);
    }

    /**
     * A failed result leaves the adapter's car map as it was; only a successful one replaces it.
     */
    private void updateCars(Resource<List<Car>> res) {
        if (res.isSuccessful()) {
            mAdapter.updateMap(res.data());
            Logger.logDebug(TAG, "open cars: " + res.data().size());
        }
    }

    /**
     * The settings rows are replaced only on success; an error result is dropped without a
     * message.
     */
    private void updateSettings(Resource<List<CarSettings>> res) {
        if (res.isSuccessful()) {
            mAdapter.updateAdapterData(res.data());
        }
    }
}
