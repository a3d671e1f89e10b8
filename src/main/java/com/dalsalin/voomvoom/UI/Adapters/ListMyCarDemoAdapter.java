/*
 * Shows a list of SportCar entries as rows with a name, a model, a main image loaded by Glide and
 * a play icon. The list is kept as given and replaced whole by refreshDataList, which redraws
 * every row. Each bind sets up two tap targets. A tap on the row goes to the IOnItemClickListener,
 * and a tap on the play icon goes to the SelectDemoFragment's playDemo; both receive the bound
 * car.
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
import com.dalsalin.voomvoom.UI.Main.SelectDemoFragment;

import java.util.List;

public class ListMyCarDemoAdapter
        extends RecyclerView.Adapter<ListMyCarDemoAdapter.MyViewHolder> {


    private Context context;
    private SelectDemoFragment activity;
    /**
     * Read by position in onBindViewHolder and sized in getItemCount, so it must not be null once
     * the adapter is attached.
     */
    private List<SportCar> carsList;
    private IOnItemClickListener listener;

    public ListMyCarDemoAdapter(Context context, SelectDemoFragment activity, List<SportCar> carsList, IOnItemClickListener listener) {
        this.context = context;
        this.carsList = carsList;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Swaps in the new list reference and calls notifyDataSetChanged, so every visible row
     * rebinds; no per-item change is computed.
     */
    public void refreshDataList(List<SportCar> carsList){
        this.carsList = carsList;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public AppCompatTextView title, model;
        public ImageView carImage, carPlay;

        MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.car_title);
            model = view.findViewById(R.id.car_model);
            carImage = view.findViewById(R.id.carImage);
            carPlay = view.findViewById(R.id.lock_image);

        }

        public void bind(SportCar car, SelectDemoFragment activity, IOnItemClickListener listener) {
            // The italic font is read from assets again on every bind, not cached, and set on both
            // text views.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            title.setTypeface(typeface);
            model.setTypeface(typeface);
            title.setText(car.getCarName());
            model.setText(car.getModel());
            carPlay.setImageResource(R.drawable.play_blue);
            // Glide decodes the image at 380 by 260 pixels, scales it to fit inside that box
            // keeping its aspect ratio, and cross-fades it in.
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .override(380, 260);
            Glide.with(context).load(car.getMainImage())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(carImage);

            // Both listeners are replaced on each bind, so a recycled holder reports the car it
            // now shows, not the one it showed before.
            itemView.setOnClickListener(view -> {
                listener.onItemClick(view, car);
            });
            carPlay.setOnClickListener(view -> {
                activity.playDemo(view, car);
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_car_my_cars, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        SportCar car = carsList.get(position);
        holder.bind(car, activity, listener);
    }

    @Override
    public int getItemCount() {
        return carsList.size();
    }
}
