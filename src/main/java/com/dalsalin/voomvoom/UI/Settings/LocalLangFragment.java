/*
 * Lists the app languages and switches to the one tapped. onCreateView builds the list with an
 * empty LocalLangAdapter whose click callback is changeLanguage. onActivityCreated observes the
 * activity-scoped SettingsViewModel, which refills the list on each successful result. A tap does
 * three things in order: it persists the code through LocalHelper.setLocale, hands the localized
 * context and the language to the view model, and recreates the activity so the activity attaches
 * again in the new language.
 */
package com.dalsalin.voomvoom.UI.Settings;

import android.content.Context;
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
import com.dalsalin.voomvoom.Data.Entity.LocalLang;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Adapters.LocalLangAdapter;
import com.dalsalin.voomvoom.Utils.LocalHelper;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.SettingsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * App language (navigation_local_lang, from user settings): the languages, the selected one
 * marked. A tap stores the language and recreates the activity, so every screen, each wrapping its
 * context with LocalHelper.onAttach, shows in it.
 */
public class LocalLangFragment extends Fragment {

    private static final String TAG = LocalLangFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated and used later by changeLanguage, which runs from the adapter's
     * click callback.
     */
    private SettingsViewModel mViewModel;
    private LocalLangAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_lang, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new LocalLangAdapter(getContext(), new ArrayList<>(), this::changeLanguage);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity-scoped, so this is the same instance NotificationChannelsFragment gets within
        // the same activity.
        mViewModel = new ViewModelProvider(requireActivity()).get(SettingsViewModel.class);
        mViewModel.getAllUserLocalLangLiveData().observe(getViewLifecycleOwner(), this::updateLanguages);
    }

    private void updateLanguages(Resource<List<LocalLang>> res) {
        if (res.isSuccessful()) {
            mAdapter.refreshDataList(res.data());
        }
    }

    /**
     * The adapter hands over the tapped item as an Object, so the cast expects a LocalLang. Any
     * exception along the way is logged instead of crashing the screen.
     */
    private void changeLanguage(View view, Object object) {
        try {
            LocalLang localLang = (LocalLang) object;
            Logger.logInfo(TAG, "change language to " + localLang.getLangCode());
            // setLocale writes the code to the default SharedPreferences before it builds the
            // localized context. The recreated activity's attachBaseContext then reads the new
            // language from there.
            Context context = LocalHelper.setLocale(requireContext().getApplicationContext(), localLang.getLangCode());
            mViewModel.updateLanguage(context, localLang);
            // Recreating comes last because it tears down this fragment. The new activity picks up
            // the persisted language when it attaches.
            requireActivity().recreate();
        } catch (Exception e) {
            Logger.logError(TAG, "Crash on changing language", e);
        }
    }
}
