/*
 * Shows skin cover images in a RecyclerView, loading each from the skin's image source with Glide.
 * Taps are reported through IOnItemClickListener with the tapped view and skin. Rows appear in
 * list order, and refreshDataList swaps the list and redraws every row.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class SkinStoreAdapter extends RecyclerView.Adapter<SkinStoreAdapter.ViewHolder> {
    private static final String TAG = "SkinStoreAdapter";

    private Context context;
    private IOnItemClickListener listener;

    private List<Skin> data;

    public SkinStoreAdapter(Context context, List<Skin> data, IOnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    public void refreshDataList(List<Skin> filteredList) {
        this.data = filteredList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.skinImage);
        }

        public void bind(final Skin skin, IOnItemClickListener listener) {
            // The background is reset on each bind, so a recycled row keeps no earlier color.
            itemView.setBackgroundColor(Color.TRANSPARENT);
            // The request is tied to the adapter's context and crossfades the image in when
            // loading finishes.
            Glide.with(context)
                    .load(skin.getSkinImage())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Logger.logError(TAG, " can't apply main Skin cover ", e);
                            // Returning false lets Glide's normal failure handling on the
                            // ImageView still run; the listener only adds a log entry.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded drawable on the ImageView
                            // as usual.
                            return false;
                        }
                    })
                    .into(image);

            // The click listener is set on each bind, replacing any listener left from the row's
            // previous skin.
            itemView.setOnClickListener(v -> listener.onItemClick(v, skin));
        }
    }

    @NonNull
    @Override
    public SkinStoreAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_skin_card, parent, false);
        return new SkinStoreAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SkinStoreAdapter.ViewHolder holder, int position) {
        holder.bind(data.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
