/*
 * Home-screen car list that builds each row from three inputs: the SportCar list, an optional
 * drive summary giving distance per product id, and an optional map of ratings by product id. Each
 * refresh method replaces one input and redraws all rows, so the inputs may arrive in any order.
 * Until the summary or ratings arrive, rows show 0 km and a zero rating. bind fills text, icon,
 * image, distance and rating, then sends taps on the play/buy icon to buyDriveListener and taps on
 * the rest of the row to viewListener, both with the SportCar.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalsalin.voomvoom.Data.Entity.CarRating;
import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ListCarsHomeStandardAdapter extends RecyclerView.Adapter<ListCarsHomeStandardAdapter.MyViewHolder> {

    /**
     * TAG - for the log filter.
     */
    private static final String TAG = ListCarsHomeStandardAdapter.class.getSimpleName();
    /**
     * List of the cars to show on the recycler view.
     */
    private List<SportCar> data;
    /**
     * The current activity context.
     */
    private Context context;
    /**
     * The drive summary.
     */
    private DriveSummery mDriveSummery;
    /**
     * Hash of the cars- Rating object.
     */
    private Map<String, CarRating> mHashRating;
    /**
     * Listener on Buy click.
     */
    private IOnItemClickListener buyDriveListener;
    /**
     * Listener on view click.
     */
    private IOnItemClickListener viewListener;

    public ListCarsHomeStandardAdapter(Context context, List<SportCar> data, IOnItemClickListener viewListener, IOnItemClickListener buyDriveListener) {
        this.context = context;
        this.buyDriveListener = buyDriveListener;
        this.data = data;
        this.viewListener = viewListener;
    }

    public void refreshDataList(List<SportCar> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void refreshDriveSummary(DriveSummery driveSummery) {
        this.mDriveSummery = driveSummery;
        notifyDataSetChanged();
    }

    public void refreshCarRating(Map<String, CarRating> hashRating) {
        this.mHashRating = hashRating;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_car_home_standard, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(data.get(position), viewListener, buyDriveListener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView title;
        public AppCompatTextView model;
        public ImageView carImage;
        public ImageView buyDrive;
        AppCompatTextView kmText;
        TextView ratingText;
        AppCompatRatingBar ratingBar;
        TextView usersText;

        MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.car_title);
            model = itemView.findViewById(R.id.car_model);
            carImage = itemView.findViewById(R.id.carImage);
            buyDrive = itemView.findViewById(R.id.buy_drive_image);
            kmText = itemView.findViewById(R.id.distance_text);
            ratingText = itemView.findViewById(R.id.rating);
            ratingBar = itemView.findViewById(R.id.rate);
            usersText = itemView.findViewById(R.id.likes_users);
        }

        /**
         * Bind the item to the click action listeners.
         *
         * @param car           The car item in the list.
         * @param listener      The view click listener.
         * @param buyDriveClick The buy drive (play button) click listener.
         */
        public void bind(final SportCar car, final IOnItemClickListener listener, final IOnItemClickListener buyDriveClick) {

            final Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            title.setTypeface(font);
            model.setTypeface(font);
            title.setText(car.getCarName());
            model.setText(car.getModel());

            // Play icon for paid or free cars, buy icon otherwise; the else branch leaves the
            // image's color filter untouched.
            if (car.isHasPaid() || car.isFree()) {
                carImage.clearColorFilter();
                buyDrive.setImageResource(R.drawable.play_blue);

            } else {
                buyDrive.setImageResource(R.drawable.store_button_buy);
            }

            // Decoded at 600x480 pixels, larger than in the demo and shop lists.
            RequestOptions requestOptions = new RequestOptions().fitCenter().override(600, 480);
            Glide.with(context).load(car.getMainImage()).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(carImage);

            // Stays 0 when no drive summary has been set yet.
            double km = 0;
            if (mDriveSummery != null) {
                km = mDriveSummery.getCarDriveDistanceByID(car.getProductId());
            }

            // The string resource serves as a format pattern, with the formatted distance as its
            // one argument.
            String format = context.getString(R.string.text_km);
            // "#.#" keeps at most one decimal and drops a trailing zero: 12.34 gives "12.3" and
            // 7.0 gives "7".
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            String formattedKM = decimalFormat.format(km);

            kmText.setText(String.format(format, formattedKM));

            // A missing map and a car with no entry both show a rating of 0, the text "0" and
            // "(0)" users, so a recycled row never keeps another car's rating.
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
                    // Same "#.#" rule as the distance: 4.36 is shown as "4.4", while the bar
                    // receives the unrounded value.
                    DecimalFormat decimalFormat1 = new DecimalFormat("#.#");
                    String formattedRate = decimalFormat1.format(carRating.getRating());
                    ratingBar.setRating((float) carRating.getRating());
                    ratingText.setText(formattedRate);
                    usersText.setText("(" + carRating.getRatingUsers() + ")");
                }
            }
            // The icon is a clickable child view, so taps on it go to buyDriveClick and only taps
            // elsewhere on the row reach the row listener.
            buyDrive.setOnClickListener(v -> buyDriveClick.onItemClick(v, car));
            itemView.setOnClickListener(v -> listener.onItemClick(v, car));
        }
    }
}
