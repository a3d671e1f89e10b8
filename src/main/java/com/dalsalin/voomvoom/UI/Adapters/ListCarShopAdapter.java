/*
 * Shows shop rows built from Car entities, each with name, model and image, and turns a tap on a
 * row's buy icon into a purchase request. onBindViewHolder hands each Car to MyViewHolder.bind,
 * which fills the views, starts a Glide image load scoped to the ShopFragment and attaches the buy
 * handler. Every row shares one IBuyProduct instance. Each click writes that car's fields into it
 * and then passes it to ShopFragment.buyGeneric, so the object holds the values of the last car
 * clicked.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;
import com.dalsalin.voomvoom.UI.Profile.ShopFragment;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class ListCarShopAdapter extends RecyclerView.Adapter<ListCarShopAdapter.MyViewHolder> {

    private static final String TAG = ListCarShopAdapter.class.getSimpleName();
    private List<Car> carsList;
    private Context context;
    /**
     * Owning fragment, used both as Glide's lifecycle scope and as the receiver of buyGeneric.
     */
    private ShopFragment activity;
    /**
     * A single mutable purchase request shared by every row and overwritten on each buy click.
     */
    private IBuyProduct iBuyProduct;

    public ListCarShopAdapter(Context context, ShopFragment activity, IBuyProduct iBuyProduct,
                              List<Car> carsList) {
        this.context = context;
        this.carsList = carsList;
        this.iBuyProduct = iBuyProduct;
        this.activity = activity;
    }

    /**
     * Swaps in the new list by reference and redraws every row.
     */
    public void refreshDataList(List<Car> data) {
        this.carsList = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_car_shop, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Car car = carsList.get(position);
        holder.bind(activity, iBuyProduct, car);
    }

    @Override
    public int getItemCount() {
        return carsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView title;
        public AppCompatTextView model;
        public ImageView buy;
        public ImageView carImage;

        MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.car_title);
            model = itemView.findViewById(R.id.car_model);
            buy = itemView.findViewById(R.id.lock_image);
            carImage = itemView.findViewById(R.id.carImage);
        }

        public void bind(final ShopFragment activity, final IBuyProduct iBuyProduct, final Car car) {

            // The font is read from assets again on each bind.
            final Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            title.setTypeface(font);
            model.setTypeface(font);
            title.setText(car.getCarName());
            model.setText(car.getModel());

            // Transparent while loading, red if the load fails, gray when getMainImage returns
            // null; the image is decoded at 400x270 pixels and fitted inside that box.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(new ColorDrawable(Color.TRANSPARENT))
                    .error(new ColorDrawable(Color.RED))
                    .fallback(new ColorDrawable(Color.GRAY)).fitCenter().override(400, 270);

            // Uses the adapter's fragment field rather than the parameter of the same name, so the
            // request is tied to the fragment's lifecycle.
            Glide.with(ListCarShopAdapter.this.activity).load(car.getMainImage()).transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Logger.logError(TAG, " cant apply car image on List car shop adapter", e);
                            // Returning false lets Glide go on to show the red error drawable
                            // after the failure is logged.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false keeps Glide's normal handling, so the cross-fade
                            // still runs.
                            return false;
                        }
                    })
                    .into(carImage);

            // All fields are set before buyGeneric runs, so it reads this car's values. The
            // handler is reattached on every bind, so a recycled row always buys the car it
            // currently shows.
            buy.setOnClickListener(v -> {
                iBuyProduct.setSkin(false);
                iBuyProduct.setFree(car.isFree());
                iBuyProduct.setHasPaid(car.isHasPaid());
                iBuyProduct.setPrice(car.getPrice());
                iBuyProduct.setProductId(car.getProductId());
                iBuyProduct.setTitle(car.getTitle());
                activity.buyGeneric(v, iBuyProduct);
            });
        }
    }
}
