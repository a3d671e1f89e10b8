/*
 * Lists SportCar items with name, model and image, plus an icon that shows play for cars already
 * paid for or free and buy for the rest. Each bind sets the text, icon and image, and sends a tap
 * anywhere on the row to the IOnItemClickListener along with the SportCar. The listener gets the
 * same call for playable and locked cars, so it must tell them apart itself.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.R;

import java.util.List;

public class ListCarsDemoAdapter extends RecyclerView.Adapter<ListCarsDemoAdapter.MyViewHolder> {
    /**
     * TAG - for the log filter.
     */
    private static final String TAG = ListCarsDemoAdapter.class.getSimpleName();
    /**
     * The current activity context.
     */
    private Context context;
    /**
     * List of the cars to show on the recycler view.
     */
    private List<SportCar> data;
    /**
     * Listener on clicks.
     */
    private IOnItemClickListener listener;

    public ListCarsDemoAdapter(Context context, List<SportCar> data, IOnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void refreshDataList(List<SportCar> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_car_demo_mode, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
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

        public AppCompatTextView title;
        public AppCompatTextView model;
        public ImageView carImage;
        public ImageView carLock;

        MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.car_title);
            model = itemView.findViewById(R.id.car_model);
            carImage = itemView.findViewById(R.id.carImage);
            carLock = itemView.findViewById(R.id.lock_image);
        }

        public void bind(final SportCar car, final IOnItemClickListener listener) {

            final Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            title.setTypeface(font);
            model.setTypeface(font);
            title.setText(car.getCarName());
            model.setText(car.getModel());

            // A free car counts as unlocked even when it is not paid for: isFree true with
            // isHasPaid false still gives the play icon.
            if (car.isHasPaid() || car.isFree()) {
                carImage.clearColorFilter();
                carLock.setImageResource(R.drawable.play_blue);

            } else {
                // Only the icon changes here; carImage's color filter is neither set nor cleared.
                carLock.setImageResource(R.drawable.store_button_buy);
            }

            // Decodes at 450x330 pixels and fits the image inside that box.
            RequestOptions requestOptions = new RequestOptions().fitCenter().override(450, 330);
            Glide.with(context).load(car.getMainImage()).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(carImage);

            // Rebound on every bind so that a recycled row reports the car it shows now.
            itemView.setOnClickListener(v -> listener.onItemClick(v, car));
        }
    }


}
