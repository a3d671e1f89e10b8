package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalsalin.voomvoom.Data.Entity.CarRating;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * The adapter of the Cars.
 */
public class HorizontalPagerAdapter extends RecyclerView.Adapter<HorizontalPagerAdapter.MyViewHolder> {
    /**
     * TAG - for the log filter.
     */
    private static final String TAG = HorizontalPagerAdapter.class.getSimpleName();
    /**
     * The current activity context.
     */
    private Context context;
    /**
     * List of the cars to show on the recycler view.
     */
    private List<SportCar> data;
    /**
     * Hash of the cars- Rating object.
     */
    private Map<String, CarRating> mHashRating;
    /**
     * Listener on clicks.
     */
    private IOnItemClickListener listener;

    private RecyclerView parentRecycler;

    /**
     * Constructor of the Pager adapter for activity/fragment.
     *
     * @param context Activity context.
     * @param data    List of cars list for adapter.
     * @param listener The click listener.
     */
    public HorizontalPagerAdapter(Context context, List<SportCar> data, IOnItemClickListener listener) {
        // Stores the list by reference, so later changes to the caller's list show up here once
        // the adapter is notified.
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        parentRecycler = recyclerView;
    }

    /**
     * Refresh the data list of cars in adapter.
     *
     * @param data New list of cars for adapter.
     */
    public void refreshDataList(List<SportCar> data) {
        // Only swaps the list and does not notify, so rows redraw only after the caller notifies
        // the adapter.
        this.data = data;
    }

    /**
     * Refresh the ratings of the cars in adapter.
     *
     * @param mHashRating New ratings by product id.
     */
    public void refreshCarRating(Map<String, CarRating> mHashRating) {
        // Only swaps the map and does not notify. A null map is allowed and makes every row show a
        // zero rating.
        this.mHashRating = mHashRating;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_car, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The inner holder reads context and mHashRating from this adapter, so a rating map set
        // before the next bind is picked up without rebuilding holders.
        holder.bind(data.get(position), listener);
    }

    /**
     * Return data list size.
     *
     * @return data size.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * View holder class to controller the views on the screen.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView carImage;
        public AppCompatImageView carLock;
        TextView ratingText;
        AppCompatRatingBar ratingBar;
        TextView usersText;
        ConstraintLayout topRated;

        MyViewHolder(View itemView) {
            super(itemView);
            carImage = itemView.findViewById(R.id.car_image);
            carLock = itemView.findViewById(R.id.lock_image);
            ratingText = itemView.findViewById(R.id.rating);
            ratingBar = itemView.findViewById(R.id.rate);
            usersText = itemView.findViewById(R.id.likes_users);
            topRated = itemView.findViewById(R.id.top_rate);
        }

        /**
         * Rows are recycled, so both branches set the lock's visibility and the top-rated badge.
         * This keeps a locked row's state from carrying over into an unlocked one.
         */
        public void bind(final SportCar car, final IOnItemClickListener listener) {
            // Either flag unlocks the car. Only when both are false is the image darkened and the
            // lock shown.
            if (car.isHasPaid() || car.isFree()) {
                carImage.clearColorFilter();
                carLock.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
                carLock.setVisibility(View.GONE);
                topRated.setVisibility(View.VISIBLE);

            } else {
                // MULTIPLY with grey 123 scales each colour channel to about 48% (123/255), which
                // dims the locked car.
                carImage.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
                carLock.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
                carLock.setVisibility(View.VISIBLE);
                topRated.setVisibility(View.INVISIBLE);
            }

            Glide.with(context).load(car.getMainImage()).transition(DrawableTransitionOptions.withCrossFade()).into(carImage);
            // The listener is set on every bind so a recycled row reports the car it now shows,
            // not the one it held before.
            itemView.setOnClickListener(v -> listener.onItemClick(v, car));

            // A missing map and a map without this product id both show the same zero state: empty
            // bar, "0" and "(0)".
            if (mHashRating == null) {
                ratingBar.setRating(0);
                ratingText.setText(String.valueOf(0));
                usersText.setText("(0)");
            } else {
                CarRating carRating = mHashRating.get(car.getProductId());
                if (carRating == null) {
                    ratingBar.setRating(0);
                    ratingText.setText(String.valueOf(0));
                    usersText.setText("(0)");
                } else {
                    // "#.#" keeps at most one decimal and drops a trailing zero, e.g. 3.46 gives
                    // "3.5" and 4.0 gives "4".
                    DecimalFormat decimalFormat = new DecimalFormat("#.#");
                    String formattedRate = decimalFormat.format(carRating.getRating());
                    ratingBar.setRating((float) carRating.getRating());
                    ratingText.setText(formattedRate);
                    usersText.setText("(" + carRating.getRatingUsers() + ")");
                }
            }
        }
    }
}
