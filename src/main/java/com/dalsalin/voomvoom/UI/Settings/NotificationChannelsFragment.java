/*
 * Lists the notification channels. onCreateView builds the list with an empty NotificationAdapter.
 * onActivityCreated observes the channel LiveData of the activity-scoped SettingsViewModel, which
 * refills the adapter on each successful result. Failed results are ignored.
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
import com.dalsalin.voomvoom.Data.Entity.NotificationChannel;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Adapters.NotificationAdapter;
import com.dalsalin.voomvoom.ViewModel.SettingsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification channels (navigation_notification_channels, from user settings): one row per
 * channel, whose switch the adapter saves.
 */
public class NotificationChannelsFragment extends Fragment {

    /**
     * Recreated with each view; the observer always writes into the adapter of the current view.
     */
    private NotificationAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_channels, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new NotificationAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shared with LocalLangFragment in the same activity. Observing through the view lifecycle
        // owner stops updates once the view is destroyed.
        SettingsViewModel viewModel = new ViewModelProvider(requireActivity()).get(SettingsViewModel.class);
        viewModel.getNotificationsChannelsLiveData().observe(getViewLifecycleOwner(), this::updateChannels);
    }

    private void updateChannels(Resource<List<NotificationChannel>> res) {
        if (res.isSuccessful()) {
            mAdapter.refreshDataList(res.data());
        }
    }
}
