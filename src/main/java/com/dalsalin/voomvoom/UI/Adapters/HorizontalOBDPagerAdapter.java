/*
 * Shows SportCar images in a horizontal list. Cars that are paid for or free appear in full colour
 * with no lock. All others are darkened with a grey multiply tint and show a lock icon. Tapping a
 * row passes the clicked view and its car to the supplied listener. refreshDataList only swaps the
 * backing list, so the caller must notify the adapter before the new cars appear.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.R;

import java.util.List;

public class HorizontalOBDPagerAdapter extends RecyclerView.Adapter<HorizontalOBDPagerAdapter.MyViewHolder> {
    private List<SportCar> data;
    private Context context;
    private IOnItemClickListener listener;
    private static final String TAG = HorizontalOBDPagerAdapter.class.getSimpleName();

    public HorizontalOBDPagerAdapter(Context context, List<SportCar> data, IOnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    /**
     * Only calls the superclass; adds no behaviour.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void refreshDataList(List<SportCar> sportCars) {
        // No notify is sent here, so the RecyclerView keeps showing the old rows until the adapter
        // is notified.
        this.data = sportCars;
    }


    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_obd_car, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(data.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView carImage;
        public AppCompatImageView carLock;

        MyViewHolder(View view) {
            super(view);
            this.carImage = view.findViewById(R.id.car_image);
            this.carLock = view.findViewById(R.id.lock_image);
        }


        public void bind(SportCar sportCar, IOnItemClickListener listener) {
            // Either flag unlocks the car, so a free car shows as unlocked even when isHasPaid is
            // false.
            if (sportCar.isHasPaid() || sportCar.isFree()) {
                // The tint is cleared explicitly because a recycled holder may still carry the
                // darkening from a locked car.
                carImage.clearColorFilter();
                // The lock is tinted even though it is then hidden. This keeps the tint on the
                // lock view the same in both branches.
                carLock.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
                carLock.setVisibility(View.GONE);
            } else {
                // MULTIPLY with rgb(123, 123, 123) scales each channel by 123/255, about 48%. A
                // white pixel (255) becomes 123.
                carImage.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
                carLock.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
                carLock.setVisibility(View.VISIBLE);
            }

            // The image loads after the tint is set, and the cross-fade blends it over whatever
            // the recycled view showed before.
            Glide.with(context)
                    .load(sportCar.getMainImage())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(carImage);

            // The listener is reattached on each bind so it captures this row's car rather than
            // one from an earlier binding.
            itemView.setOnClickListener(view -> listener.onItemClick(view, sportCar));
        }
    }
}
