/*
 * Shows a tips screen with a toolbar title, an animated GIF and a button that opens a fixed web
 * address in an external viewer and logs a tutorial-click event. The analytics helper is created
 * in onAttach from the host context, so it exists before onCreateView wires the button and before
 * onActivityCreated tags analytics with the signed-in user's id, if there is one.
 */
package com.dalsalin.voomvoom.UI.Profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.auth.FirebaseAuth;
import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics;
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

public class TipsFragment extends Fragment {

    private static final String TAG = TipsFragment.class.getSimpleName();


    /**
     * Host context saved in onAttach and used to create the analytics helper.
     */
    private Context context;
    private IEventAnalytics eventAnalytics;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;

        // Built here, before any view exists, so the button handler and onActivityCreated can use
        // it without null checks.
        this.eventAnalytics = new EventAnalytics(this.context);
    }

    public static TipsFragment newInstance() {
        return new TipsFragment();
    }

    private void initViews(View view) {

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.tips_toolbar_title));

        ImageView gifView = view.findViewById(R.id.gif_secure);

        Button btnWatch = view.findViewById(R.id.watch);
        // Opens the video first, then records the tutorial-click event.
        btnWatch.setOnClickListener(clickedView -> {
            openUrl("https://www.youtube.com/watch?v=8ZUFUDZo-Gk");
            appTutEvent();
        });

        // Loads the bundled GIF at its original size rather than scaling it to the view's bounds.
        Glide.with(this)
                .asGif()
                .load(R.drawable.gif_secure_device)
                .override(Target.SIZE_ORIGINAL)
                .addListener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {

                        Logger.logError(TAG, "crash on decure device gif on TIPS", e);
                        // Returning false lets Glide continue its own failure handling for the
                        // target after the error is logged.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(gifView);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tips, container, false);

        initViews(view);

        return view;
    }


    /**
     * Links later analytics events to the signed-in user's id; when no user is signed in, no
     * identifier is set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        if (firebaseAuth != null && firebaseAuth.getCurrentUser() != null) {
            eventAnalytics.setUserIdentifier(firebaseAuth.getCurrentUser().getUid());
        }

    }


    /**
     * Sends the tutorial-click event; the user id is added as item_id only when someone is signed
     * in, otherwise the bundle is sent empty.
     */
    private void appTutEvent() {

        Bundle bundle = new Bundle();

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        if (firebaseAuth != null && firebaseAuth.getCurrentUser() != null) {

            bundle.putString("item_id", firebaseAuth.getCurrentUser().getUid());
        }

        eventAnalytics.facebookPushEvent("click_tutorial_video", bundle);
    }


    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent goToWebIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts the viewer as a new task so the link opens outside this app's activity stack.
        goToWebIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(goToWebIntent);
    }
}
