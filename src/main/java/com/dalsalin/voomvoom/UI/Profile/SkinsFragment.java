/*
 * Lets the user browse skins in a horizontal, endlessly looping carousel, shows each skin's name,
 * background and lock state, and either applies an owned skin or sends the user toward buying a
 * locked one. The layout is inflated and its views are bound in onCreateView; onActivityCreated
 * then builds the carousel adapter and only afterwards observes the shared view model's user,
 * current-skin and skin-list data. Selection state (mSelectedSkin, mItemPosition) is written by
 * onSkinItemChanged and read by the click handlers, which route to applySkin or to the purchase
 * screens and push analytics events through the view model.
 */
package com.dalsalin.voomvoom.UI.Profile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.snackbar.Snackbar;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Adapters.SkinStoreAdapter;
import com.dalsalin.voomvoom.UI.Buy.BuyObject;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class SkinsFragment extends Fragment {

    private static final String TAG = SkinsFragment.class.getSimpleName();

    /**
     * Carousel item transition time, in milliseconds.
     */
    private static final int TRANSITION_TIME = 350;

    private SkinStoreAdapter mSkinStoreAdapter;
    private InfiniteScrollAdapter infiniteSkinAdapter;

    private MainShareViewModel mainShareViewModel;

    private List<Skin> mSkinList;
    private Skin mSelectedSkin;
    private User mCurrentUser;

    private TextView currentSkinName, mApplyText;
    private DiscreteScrollView skinPicker;
    private ConstraintLayout mApplyBtn, mLockedView;
    private NestedScrollView mLayout;
    /**
     * Index in mSkinList of the last selected skin, starting at 0; a refreshed list reselects this
     * same index.
     */
    private int mItemPosition;

    public static SkinsFragment newInstance() {
        return new SkinsFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skins, container, false);

        initViews(view);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before the skin-list observer is registered, because
        // updateDataOnAdapter refreshes mSkinStoreAdapter directly.
        initListSkinsOnAdapters();

        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);

        mainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);

        // Both this observer and onSkinItemChanged set the background of mLayout, so whichever
        // runs last decides what is shown.
        mainShareViewModel.getSkinLiveData().observe(getViewLifecycleOwner(), this::loadBackgroundSkin);

        mainShareViewModel.getSkinsLiveData().observe(getViewLifecycleOwner(), this::updateDataOnAdapter);


    }

    private void initViews(View view) {

        mLayout = view.findViewById(R.id.layout);

        currentSkinName = view.findViewById(R.id.skin_name);

        skinPicker = view.findViewById(R.id.skin_picker);

        mLockedView = view.findViewById(R.id.locked_view);
        // The lock overlay and the bottom button share one handler, so tapping a locked skin
        // starts the purchase path just like the button does.
        mLockedView.setOnClickListener(this::checkIfUserCanApplySkin);

        mApplyBtn = view.findViewById(R.id.bottom_layout);
        mApplyText = view.findViewById(R.id.apply_skin_text);
        mApplyBtn.setOnClickListener(this::checkIfUserCanApplySkin);

    }


    /**
     * Keeps the latest user, or null on failure; purchaseSkin and showPacks do nothing toward
     * checkout while it is null.
     */
    private void handleUserDataResponse(Resource<User> resource) {

        if (resource.isSuccessful()) {
            mCurrentUser = resource.data();
            Logger.logInfo(TAG, "user is ok with: " + mCurrentUser.getUId());

        } else {
            //we have a problem getting the user data
            mCurrentUser = null;
            Logger.logError(TAG, getString(R.string.error_message_fetching_user), resource.error());
        }
    }


    /**
     * Any exception, such as a null skin in a successful resource, is caught and logged so the
     * observer never crashes the fragment.
     */
    private void loadBackgroundSkin(Resource<Skin> resource) {
        try {

            if (resource.isSuccessful()) {

                Skin skin = resource.data();

                mLayout.setBackgroundResource(skin.getBackgroundImage());

                Logger.logDebug(TAG, " load skin succfull");

            } else {
                Logger.logError(TAG, "unable to fetch  loadBackgroundSkin ", resource.error());
            }

        } catch (Exception e) {

            Logger.logError(TAG, "Crash on loadBackgroundSkin ", e);
        }
    }


    /**
     * Depends on initViews having run, since skinPicker must already be bound; a failure here is
     * only logged and leaves the adapters unset.
     */
    private void initListSkinsOnAdapters() {

        try {

            skinPicker.setOrientation(DSVOrientation.HORIZONTAL);

            skinPicker.addOnItemChangedListener((vh, adapterPosition) -> {

                // The looping adapter reports positions in its own endless range, so they are
                // mapped back to an index into mSkinList before lookup.
                int i = infiniteSkinAdapter.getRealPosition(adapterPosition);

                onSkinItemChanged(mSkinList.get(i), i);
            });

            // With no item animator, rebinding after a data refresh does not play the default
            // change animation over the carousel's own scaling.
            skinPicker.setItemAnimator(null);

            // The inner adapter starts with an empty list and is filled later through
            // refreshDataList; an item click takes the same apply or purchase route as the button.
            infiniteSkinAdapter = InfiniteScrollAdapter.wrap(mSkinStoreAdapter = new SkinStoreAdapter(getContext(), new ArrayList<>(), (clickedView, skinObject) -> checkIfUserCanApplySkin(clickedView)));

            skinPicker.setAdapter(infiniteSkinAdapter);

            skinPicker.setItemTransitionTimeMillis(TRANSITION_TIME);

            // Items away from the centre shrink to as little as 80% of full size.
            skinPicker.setItemTransformer(
                    new ScaleTransformer.Builder()
                            .setMinScale(0.8f)
                            .build());

        } catch (Exception e) {

            Logger.logError(TAG, "crash on initListSkinsOnAdapters", e);
        }
    }


    /**
     * Failed results are ignored and leave the previous list on screen.
     */
    private void updateDataOnAdapter(Resource<List<Skin>> listResource) {

        try {

            if (listResource.isSuccessful()) {

                mSkinList = listResource.data();

                mSkinStoreAdapter.refreshDataList(mSkinList);

                // Reselects the stored index; on an empty list, or one shorter than mItemPosition
                // + 1, get throws and the exception is caught and logged below.
                onSkinItemChanged(mSkinList.get(mItemPosition), mItemPosition);

                Logger.logDebug(TAG, "updateDataOnAdapter: list size: " + mSkinList.size());
            }


        } catch (Exception e) {

            Logger.logError(TAG, "crash on updateDataOnAdapter", e);
        }

    }

    /**
     * Stores the selection first so the click handlers see it even if a later step here fails.
     */
    private void onSkinItemChanged(Skin skinObject, int adapterPosition) {
        try {

            mSelectedSkin = skinObject;
            mItemPosition = adapterPosition;

            currentSkinName.setText(skinObject.getTitle());

            // Paid or free skins are usable: the button reads current or apply and turns red. Any
            // other skin is locked, shows the overlay and a grey button.
            if (skinObject.isPaid() || skinObject.isFree()) {

                if (skinObject.isHasApplied()) {

                    mApplyText.setText(getString(R.string.mb_current_skin));

                } else {
                    mApplyText.setText(getString(R.string.mb_apply_skin));
                }

                mLockedView.setVisibility(View.GONE);

                mApplyBtn.setBackground(getResources().getDrawable(R.drawable.shape_rec_red));


            } else {


                mApplyBtn.setEnabled(true);

                mApplyText.setText(getString(R.string.mb_apply_skin));

                mLockedView.setVisibility(View.VISIBLE);

                mApplyBtn.setBackground(getResources().getDrawable(R.drawable.shape_rec_grey));

            }


            // The background is decoded through decodeResource rather than set by resource id, so
            // a large image can be downsampled instead of failing on memory.
            Drawable d = getDrawableFromBitmap(decodeResource(getResources(), skinObject.getBackgroundImage()));

            if (d != null) {

                mLayout.setBackground(d);

            } else {

                // Throwing here sends a failed decode to the catch block below, which only logs
                // it, so the previous background stays.
                throw new Exception("cant get skin background  image");
            }


            Logger.logDebug(TAG, " Selected: " + mSelectedSkin.getProductId() + " Item: " + skinObject.getProductId());

        } catch (Exception e) {
            Logger.logError(TAG, "crash on onSkinItemChanged", e);
        }
    }


    /**
     * A usable skin is applied; a locked one goes to purchaseSkin. Nothing happens until a skin
     * has been selected.
     */
    private void checkIfUserCanApplySkin(View view) {

        if (mSelectedSkin == null) return;

        if (mSelectedSkin.isPaid() || mSelectedSkin.isFree()) {

            applySkin();

        } else {

            if (!mSelectedSkin.isPaid()) {

                purchaseSkin(view);

            }
        }

    }


    /**
     * Builds a purchase request from the selected skin and the user's gold balance, opens the
     * matching screen, then logs a locked-item click.
     */
    private void purchaseSkin(View view) {

        if (mCurrentUser != null && !mSelectedSkin.isPaid() && !mSelectedSkin.isFree()) {

            // Arguments in order: product id, title, the user's current golds, the skin's price, a
            // fixed true flag and the skin's free flag.
            BuyObject buyObject = new BuyObject(
                    mSelectedSkin.getProductId(),
                    mSelectedSkin.getTitle(),
                    mCurrentUser.getGolds(),
                    mSelectedSkin.getPrice(),
                    true,
                    mSelectedSkin.isFree()
            );

            showPacks(view, buyObject);

            appClickedLockedEvent();
        }

    }


    /**
     * Chooses the screen by balance. For example, 150 golds against a price of 100 opens checkout
     * with a message, while 80 golds against 100 opens the buy dialog.
     */
    private void showPacks(View view, IBuyProduct iBuyProduct) {

        try {

            if (mCurrentUser != null && mCurrentUser.getGolds() >= iBuyProduct.getPrice()) {

                Bundle bundle = new Bundle();
                // The cast requires the product to be a BuyObject; any other IBuyProduct throws
                // here, and the exception is caught and logged.
                bundle.putSerializable(BuyObject.KEY, (BuyObject) iBuyProduct);
                bundle.putString("checkout_message", getContext().getString(R.string.dialog_checkout_yes_golds));
                navigateToFragment(view, R.id.navigation_checkout_product, bundle);

                appInitiateCheckoutEvent(iBuyProduct.getProductId());

            } else {

                Bundle bundle = new Bundle();
                bundle.putSerializable(BuyObject.KEY, (BuyObject) iBuyProduct);

                navigateToFragment(view, R.id.navigation_buy_dialog, bundle);
            }

        } catch (Exception e) {
            Logger.logError(TAG, "crash on show packs", e);
        }

    }


    /**
     * Finds the navigation controller from the clicked view, so the view must belong to a
     * hierarchy hosted by a NavHostFragment.
     */
    private void navigateToFragment(View view, int fragmentId, Bundle bundle) {
        Navigation.findNavController(view).navigate(fragmentId, bundle);
    }


    /**
     * Records the selected skin's id and title as the locked-item click event.
     */
    private void appClickedLockedEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", mSelectedSkin.getProductId());
        bundle.putString("item_name", mSelectedSkin.getTitle());

        mainShareViewModel.pushFirebaseEvent("click_on_locked_car", bundle);
    }


    /**
     * Logs the start of checkout twice, once per analytics channel, each with its own key for the
     * product id.
     */
    private void appInitiateCheckoutEvent(String productId) {

        try {

            Bundle bundle = new Bundle();
            bundle.putString("item_id", productId);

            mainShareViewModel.pushFirebaseEvent("begin_checkout", bundle);

            Bundle bfb = new Bundle();
            bfb.putString("fb_content_id", productId);

            mainShareViewModel.pushFacebookEvent("fb_mobile_initiated_checkout", bfb);

        } catch (Exception e) {

            Logger.logError(TAG, "crash on appInitiateCheckoutEvent", e);
        }

    }


    /**
     * Does nothing if the selected skin is already applied; otherwise it asks the view model to
     * apply it and confirms with a snackbar.
     */
    private void applySkin() {

        if (mSelectedSkin.isHasApplied()) return;


        try {

            mainShareViewModel.applySkin(mSelectedSkin);

            showSnackbar(R.string.skin_applied_message);


        } catch (Exception e) {

            Logger.logError(TAG, "Crash on apply skin", e);
        }


    }


    /**
     * Wraps a decoded bitmap in a drawable using this fragment's resources, and passes a null
     * bitmap through as null.
     */
    private Drawable getDrawableFromBitmap(Bitmap bitmap) {
        Drawable d;
        if (bitmap != null) {
            d = new BitmapDrawable(getResources(), bitmap);
        } else {
            d = null;
        }
        return d;
    }


    // Retries decoding with a growing sample size when memory runs out
    private static Bitmap decodeResource(Resources resources, int id) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size grows by one per failure and stops after 32, so if every attempt from 1
        // to 32 runs out of memory, null is returned.
        while (options.inSampleSize <= 32) {
            try {
                bitmap = BitmapFactory.decodeResource(resources, id, options);
                break;
            } catch (OutOfMemoryError outOfMemoryError) {
                Logger.logError(TAG, "outOfMemoryError while reading file for sampleSize "
                        + options.inSampleSize + " retrying with higher value", outOfMemoryError);
                // For example, a failure at sample size 1 retries at 2, which decodes about half
                // the width and height, or a quarter of the pixels.
                options.inSampleSize++;
            }
        }
        return bitmap;
    }


    /**
     * Posts the snackbar on the UI thread, attached to the activity's container view and anchored
     * above its bottom navigation view.
     */
    private void showSnackbar(int stringResource) {

        getActivity().runOnUiThread(() -> Snackbar
                .make(getActivity().findViewById(R.id.container), getString(stringResource), Snackbar.LENGTH_LONG).setAnchorView(getActivity().findViewById(R.id.nav_view)).show());
    }


    /**
     * Same as the resource version but takes the text directly and sets no anchor view.
     */
    private void showSnackbar(String text) {

        getActivity().runOnUiThread(() -> Snackbar
                .make(getActivity().findViewById(R.id.container), text, Snackbar.LENGTH_LONG).show());
    }


}
