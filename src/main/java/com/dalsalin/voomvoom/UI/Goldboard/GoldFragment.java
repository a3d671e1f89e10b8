/*
 * Shows the user's gold total, distance and level progress, five tier images and a carousel of the
 * user's cars. Every piece of data arrives as LiveData from the activity-scoped
 * GoldboardViewModel. User and skin updates go straight to the views. Car ratings, the car list
 * and the drive summary are cached in fields instead, because viewListener reads them each time
 * the carousel asks for a page. The carousel page count is recomputed whenever the car list or the
 * summary changes.
 */
package com.dalsalin.voomvoom.UI.Goldboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarRating;
import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Model.BoardModel;
import com.dalsalin.voomvoom.Model.Level;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Anim.ProgressBarAnimation;
import com.dalsalin.voomvoom.UI.IBackPressedFragment;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.GoldboardViewModel;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class GoldFragment extends Fragment implements IBackPressedFragment {

    private RoundCornerProgressBar kmProgress, levelProgress;
    private TextView mKmProgressText, mGoldsText, mLeftToNextLevelText;
    private AppCompatImageView mBasicImage, mPlatinumImage, mSilverImage, mGoldImage, mProImage;
    private NestedScrollView mLayout;
    private BoardModel mBoardModel;
    private Context context;
    private static final String TAG = "GoldFragment";
    static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Keyed by product ID. A later rating for the same ID replaces the earlier one, and entries
     * are never removed, so a car missing from a newer list keeps its old rating.
     */
    private HashMap<String, CarRating> mHashRating;
    /**
     * Null until the first successful emission. A later failed emission keeps the last good value.
     */
    private List<Car> mOpenCarsList;
    private DriveSummery mDriveSummery;

    public static GoldFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        GoldFragment fragment = new GoldFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_goldboard, container, false);
        // Taken from the activity, so other fragments of that activity share it. Its observer is
        // tied to this fragment's lifecycle, while the LiveData observers below use the view's
        // lifecycle and stop when the view is destroyed.
        GoldboardViewModel goldboardViewModel =
                new ViewModelProvider(getActivity()).get(GoldboardViewModel.class);
        //lifecycle observer
        getLifecycle().addObserver(goldboardViewModel);

        mBasicImage = v.findViewById(R.id.basic);
        mPlatinumImage = v.findViewById(R.id.platinum);
        mSilverImage = v.findViewById(R.id.silver);
        mGoldImage = v.findViewById(R.id.gold);
        mProImage = v.findViewById(R.id.pro);
        mGoldsText = v.findViewById(R.id.total_golds_text);
        kmProgress = v.findViewById(R.id.progress_distance);
        levelProgress = v.findViewById(R.id.progress_level);
        mKmProgressText = v.findViewById(R.id.progressText);
        mLeftToNextLevelText = v.findViewById(R.id.left_next);
        mLayout = v.findViewById(R.id.layout);
        CarouselView carouselView = v.findViewById(R.id.carouselView);
        mHashRating = new HashMap<>();
        // Unlike the two observers below, this one does not reset the carousel page count after an
        // update.
        goldboardViewModel.getCarsRatingListObservable().observe(getViewLifecycleOwner(), resource -> {
            if (resource.isSuccessful()) {
                for (CarRating rating : resource.data()) {
                    mHashRating.put(rating.getProductId(), rating);
                }
                Logger.logDebug(TAG, "update cars rating: " + resource.data().size() + "hash : " + mHashRating.values().size());
            }
        });

        goldboardViewModel.getOpenCarsListObservable().observe(getViewLifecycleOwner(), resource -> {
            if (resource.isSuccessful())
                mOpenCarsList = resource.data();
            Logger.logDebug(TAG, "update open cars");
            // The count is recomputed even when the emission failed, using whatever list was
            // cached before.
            updateCarouselPageCount(carouselView, goldboardViewModel);
        });

        goldboardViewModel.getCarsDriveSummeryObservable().observe(getViewLifecycleOwner(), resource -> {
            if (resource.isSuccessful())
                mDriveSummery = resource.data();
            Logger.logDebug(TAG, "update drive summery");
            updateCarouselPageCount(carouselView, goldboardViewModel);
        });

        goldboardViewModel.getAppliedSkinLiveData().observe(getViewLifecycleOwner(), this::loadBackgroundSkin);
        goldboardViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::updateDataToUi);

        //carousel
        carouselView.setViewListener(viewListener);
        // The page count comes from getCarsSize, but viewListener indexes mOpenCarsList by
        // position. The count stays 0 until that list and mDriveSummery are loaded, is capped at
        // the list size, and is refreshed when either arrives.
        updateCarouselPageCount(carouselView, goldboardViewModel);


        //init UI
        initView();
        return v;
    }

    /**
     * Example: getCarsSize returns 5 but only 3 cars are loaded, giving 3 pages. If either cached
     * value is still null, the count is 0. The min keeps every carousel position a valid index
     * into mOpenCarsList.
     */
    private void updateCarouselPageCount(CarouselView carouselView, GoldboardViewModel viewModel) {
        int count = 0;
        if (mOpenCarsList != null && mDriveSummery != null) {
            count = Math.min(viewModel.getCarsSize(), mOpenCarsList.size());
        }
        carouselView.setPageCount(count);
    }

    /**
     * Builds one carousel page per requested position from the three cached fields. It is only
     * reached for positions below the count set by updateCarouselPageCount.
     */
    private ViewListener viewListener = position -> {
        View customView = getLayoutInflater().inflate(R.layout.item_goldboard_car, null);
        //set image car
        AppCompatImageView carImage = customView.findViewById(R.id.car_image);
        TextView carName = customView.findViewById(R.id.car_name);
        AppCompatTextView carDistance = customView.findViewById(R.id.distance_text);
        TextView carRating = customView.findViewById(R.id.rating);
        AppCompatRatingBar raters = customView.findViewById(R.id.rate);
        TextView ratersUsers = customView.findViewById(R.id.likes_users);

        Car openCarDetails = mOpenCarsList.get(position);
        carImage.setImageResource(openCarDetails.getMainImage());
        carName.setText(openCarDetails.getTitle());
        //set car distance
        double carDriveDistance = mDriveSummery.getCarDriveDistanceByID(openCarDetails.getProductId());
        carDistance.setText(String.format(getString(R.string.text_km),
                new DecimalFormat("#.#").format(carDriveDistance)));

        CarRating carRatingDetails = mHashRating.get(openCarDetails.getProductId());
        // A car with no rating entry shows zero stars, "0" and "(0)".
        if (carRatingDetails == null) {
            raters.setRating(0);
            carRating.setText(String.valueOf(0));
            ratersUsers.setText("(" + 0 +")");
        } else {
            //set rating
            String rating = new DecimalFormat("#.#").format(carRatingDetails.getRating());
            raters.setRating((float) carRatingDetails.getRating());
            carRating.setText(String.valueOf(rating));
            ratersUsers.setText("(" + carRatingDetails.getRatingUsers() +")");
        }
        return customView;
    };

    private void loadBackgroundSkin(Resource<Skin> res) {
        try {
            if (res.isSuccessful()) {
                Skin skin = res.data();
                // The skin's drawable is set from its product ID and saved before its background
                // is applied. Any exception is logged, and the previous background stays.
                skin.setImageDrawable(skin.getProductId());
                skin.save();
                mLayout.setBackgroundResource(skin.getBackgroundImage());
                Logger.logDebug(TAG, " new skins");
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Crash on loadBackgroundSkin: "
                    + e.getMessage(), e);
        }
    }


    /**
     * Init view : load default data
     */
    private void initView() {
        setDefaultDataListItems();
    }


    /**
     * set default data
     */
    private void setDefaultDataListItems() {
        // initView runs after the observers are registered, but LiveData delivers nothing until
        // the view owner is started. That is later than this call, so mBoardModel exists before
        // updateDataToUi first uses it.
        mBoardModel = new BoardModel();
    }


    private void updateDataToUi(Resource<User> res) {
        if (res.isSuccessful()) {
            User user = res.data();
            int golds = user.getGolds();
            String stringGolds = String.valueOf(golds);
            // Below 1000 the plain number is used, because the four-digit pattern would pad 5 into
            // "0,005". At 12345 the pattern gives "12,345", with a locale-dependent grouping
            // separator.
            if (golds >= 1000) {
                stringGolds = new DecimalFormat("#0,000").format(golds);
            }
            mGoldsText.setText(stringGolds);

            mLeftToNextLevelText.setText(Level.getUserRemainingLevel(context, user.getDistance()));

            // Both bars animate from 0 for 1000 ms on every user emission, so each update replays
            // the fill from empty.
            ProgressBarAnimation animation1 = new ProgressBarAnimation(kmProgress, 0, (float) user.getDistance());
            animation1.setDuration(1000);
            kmProgress.startAnimation(animation1);

            ProgressBarAnimation animation2 = new ProgressBarAnimation(levelProgress, 0, user.getLevelToGui());
            animation2.setDuration(1000);
            levelProgress.startAnimation(animation2);

            String stringDistance;
            stringDistance = new DecimalFormat("#.#").format(user.getDistance());
            String text = getString(R.string.text_km);
            mKmProgressText.setText(String.format(text, stringDistance));

            // The model is refreshed from the level string first, so the five image lookups below
            // reflect the current level.
            mBoardModel.updateDataSet(user.getLevelToStr());

            mBasicImage.setImageResource(mBoardModel.getImageStatus("BASIC", false));
            mPlatinumImage.setImageResource(mBoardModel.getImageStatus("PLATINUM", false));
            mSilverImage.setImageResource(mBoardModel.getImageStatus("SILVER", false));
            mGoldImage.setImageResource(mBoardModel.getImageStatus("GOLD", false));
            mProImage.setImageResource(mBoardModel.getImageStatus("PRO", false));
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
