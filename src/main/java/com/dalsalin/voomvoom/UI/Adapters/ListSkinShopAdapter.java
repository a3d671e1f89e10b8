/*
 * Shows shop skins with a name, a type, a Glide-loaded image and a buy button. One IBuyProduct
 * given to the constructor is shared by every row. A buy tap writes the tapped skin's flags,
 * price, product id and title into it, then passes it with the view to ShopFragment.buyGeneric. A
 * failed image load is only logged, and Glide still shows its error drawable.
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;
import com.dalsalin.voomvoom.UI.Profile.ShopFragment;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class ListSkinShopAdapter
        extends RecyclerView.Adapter<ListSkinShopAdapter.MyViewHolder> {

    private static final String TAG = "ListSkinShopAdapter";

    private Context context;
    private List<Skin> skinsList;
    private ShopFragment activity;
    /**
     * A single instance serves all rows, so its fields hold the values of whichever skin was
     * tapped last.
     */
    private IBuyProduct iBuyProduct;

    public ListSkinShopAdapter(Context context, ShopFragment activity, IBuyProduct iBuyProduct, List<Skin> skinsList) {
        this.context = context;
        this.activity = activity;
        this.iBuyProduct = iBuyProduct;
        this.skinsList = skinsList;
    }

    public void refreshDataList(List<Skin> data) {
        this.skinsList = data;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView title, model;
        public AppCompatImageView buy;
        public ImageView carImage;

        MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.car_title);
            model = view.findViewById(R.id.car_model);
            buy = view.findViewById(R.id.buttonBuy);
            carImage = view.findViewById(R.id.carImage);
        }

        public void bind(ShopFragment activity, IBuyProduct iBuyProduct, Skin skin) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            title.setTypeface(typeface);
            model.setTypeface(typeface);
            title.setText(skin.getSkinName());
            model.setText(skin.getType());

            // The image shows transparent while loading, red when the load fails, and gray when
            // the model given to load is null.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(new ColorDrawable(Color.TRANSPARENT))
                    .error(new ColorDrawable(Color.RED))
                    .fallback(new ColorDrawable(Color.GRAY))
                    .fitCenter();

            // No size override is set, so fitCenter scales the image into the image view's own
            // bounds.
            Glide.with(activity).load(skin.getSkinImage())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on to put the error drawable on the
                            // target; the listener only adds the log line.
                            Logger.logError(TAG,  " cant apply skin image on List skin shop adapter",e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false leaves Glide to set the loaded drawable into
                            // carImage as usual.
                            return false;
                        }
                    })
                    .into(carImage);

            buy.setOnClickListener(view -> {
                // Every setter runs before buyGeneric, so the shared object carries this skin's
                // values and not those of a skin tapped earlier.
                iBuyProduct.setSkin(true);
                iBuyProduct.setFree(skin.isFree());
                iBuyProduct.setHasPaid(skin.isPaid());
                iBuyProduct.setPrice(skin.getPrice());
                iBuyProduct.setProductId(skin.getProductId());
                iBuyProduct.setTitle(skin.getTitle());
                activity.buyGeneric(view, iBuyProduct);
            });

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_skin_shop, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Skin skin = skinsList.get(position);
        holder.bind(activity, iBuyProduct, skin);
    }

    @Override
    public int getItemCount() {
        return skinsList.size();
    }
}
