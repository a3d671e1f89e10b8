/*
 * Shows cars as rows with a name, a model and a Glide-loaded main image, for a list kept as given
 * and replaced by refreshDataList. onCreateViewHolder inflates the hot-switch row layout, and
 * onBindViewHolder takes the item at a position and binds it as a Car. A tap on a row passes the
 * view and that car to the IOnItemClickListener.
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
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.R;

import java.util.List;

public class ListOpenCarsHotSwitchAdapter
        extends RecyclerView.Adapter<ListOpenCarsHotSwitchAdapter.MyViewHolder> {

    private static final String TAG = "ListOpenCarsHotSwitchAdapter";


    private Context context;
    private List<SportCar> data;
    private IOnItemClickListener listener;

    public ListOpenCarsHotSwitchAdapter(Context context, List<SportCar> data, IOnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and redraws all rows through notifyDataSetChanged; the old list
     * is not touched.
     */
    public void refreshDataList(List<SportCar> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public AppCompatTextView title, model;
        public ImageView carImage;

        MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.car_title);
            model = view.findViewById(R.id.car_model);
            carImage = view.findViewById(R.id.carImage);

        }

        public void bind(Car car, IOnItemClickListener listener) {
            // The font is read from assets each time a row is bound.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            title.setTypeface(typeface);
            model.setTypeface(typeface);
            title.setText(car.getCarName());
            model.setText(car.getModel());
            // Images are decoded at 480 by 350 pixels, fitted inside that box with fitCenter and
            // cross-faded in.
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .override(480, 350);
            Glide.with(context).load(car.getMainImage())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(carImage);

            // Set on every bind, so a reused holder reports the car it currently shows.
            itemView.setOnClickListener(view -> {
                listener.onItemClick(view, car);
            });
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_car_hot_switch, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Car car = data.get(position);
        holder.bind(car, listener);
    }


    @Override
    public int getItemCount() {
        // Size of whatever list was given last; a null list would throw here.
        return data.size();
    }
}
