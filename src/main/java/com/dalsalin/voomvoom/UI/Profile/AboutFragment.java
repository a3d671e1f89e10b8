/*
 * Shows the about screen. Two cards open fixed web pages in an external browser, one card moves to
 * the open-source screen, and a developer card switches on a stored developer flag after repeated
 * taps. onAttach keeps the context that the toasts use, and onCreateView wires every click
 * listener. The tap countdown is static, so every instance of this fragment in the process shares
 * it, and recreating the screen does not reset it.
 */
package com.dalsalin.voomvoom.UI.Profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class AboutFragment extends Fragment {

    private static final String TAG = AboutFragment.class.getSimpleName();
    /**
     * Set in onAttach and used only to show the developer-card toasts.
     */
    private Context context;
    private final String privacyUrl = "http://www.product-site.example/hire-me.html";
    private final String termsUrl = "http://www.product-site.example/my-story.html";
    // Taps left on the developer card before developer mode is switched on
    private static int devCounter = 10;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.about_us_toolbar_title));

        LinearLayout privacyCard = view.findViewById(R.id.privacyCard);
        privacyCard.setOnClickListener(view1 -> openUrl(privacyUrl));

        LinearLayout termsCard = view.findViewById(R.id.termsCard);
        termsCard.setOnClickListener(view1 -> openUrl(termsUrl));

        LinearLayout openSLCard = view.findViewById(R.id.open_s_l_card);
        openSLCard.setOnClickListener(v ->
                navigateToFragment(v, R.id.navigation_open_source));


        LinearLayout devCard = view.findViewById(R.id.dev);
        devCard.setOnClickListener(view1 -> {
            try {
                // Only the first stored Settings row is read. An empty table makes get(0) throw,
                // which the catch below logs, so the tap then has no effect.
                List<Settings> settingslist = Settings.listAll(Settings.class);
                Settings settings = settingslist.get(0);
                if (!settings.isDev()) {
                    // Pre-decrement from 10 gives 9 on the first tap and 0 on the tenth. Only then
                    // is the flag set and saved. Taps made while the flag is already set do not
                    // touch the counter.
                    if (--devCounter == 0) {
                        settings.setDev(true);
                        settings.save();
                        Toast.makeText(context, " You are already developer", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, " You are already developer", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Catches both a missing Settings row and a failing save, so a tap never ends the
                // fragment.
                Logger.logError(TAG, "Crash on saving Settings object ", e);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void openUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        // ACTION_VIEW with an http URI lets the system choose a browser app to show the page.
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        // NEW_TASK starts the browser in its own task rather than on top of this activity's stack.
        launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchBrowser);
    }

    /**
     * Uses the NavController that owns the tapped view and navigates straight to a destination id,
     * not through a generated action.
     */
    private void navigateToFragment(View v, @IdRes int id) {
        Navigation.findNavController(v)
                .navigate(id);
    }
}
