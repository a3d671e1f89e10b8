/*
 * Shows a row of circular thumbnails, one per Car entity, each loaded from the car's main image
 * through Glide with the adapter's Context. Rows have no text and no click handling.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListCarsSubsAdapter extends RecyclerView.Adapter<ListCarsSubsAdapter.MyViewHolder> {

    /**
     * TAG - for the log filter.
     */
    private static final String TAG = ListCarsSubsAdapter.class.getSimpleName();
    /**
     * List of the cars to show on the recycler view.
     */
    private List<Car> data;
    /**
     * The current activity context.
     */
    private Context context;

    public ListCarsSubsAdapter(Context context, List<Car> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Only replaces the list reference; rows already drawn keep their content until the adapter is
     * told the data changed.
     */
    public void refreshDataList(List<Car> data) {
        this.data = data;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cars_sub, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView carImage;

        MyViewHolder(View itemView) {
            super(itemView);
            carImage = itemView.findViewById(R.id.profile_image);
        }

        public void bind(final Car car) {
            // Unlike the other car lists, no size override, placeholder or transition is set, so
            // Glide sizes the load to the view.
            Glide.with(context).load(car.getMainImage()).into(carImage);
        }
    }
}
