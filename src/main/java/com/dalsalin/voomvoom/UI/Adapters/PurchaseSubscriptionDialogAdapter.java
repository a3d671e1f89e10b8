/*
 * Shows the purchase dialog's subscription options, one row per Subscriptions entry.
 * onBindViewHolder sends a row tap to the supplied IOnItemClickListener with the tapped view and
 * subscription, then bind fills in the badge, texts and price. The constructor sorts the caller's
 * list in place by Subscriptions' natural order before any row is drawn.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.R;

import java.util.Collections;
import java.util.List;

public class PurchaseSubscriptionDialogAdapter extends RecyclerView.Adapter<PurchaseSubscriptionDialogAdapter.MyViewHolder> {
    private static final String TAG = "PurchaseSubscriptionDialogAdapter";

    private Context context;
    private IOnItemClickListener listener;

    private List<Subscriptions> subscriptionsList;

    public PurchaseSubscriptionDialogAdapter(Context context, List<Subscriptions> subscriptionsList, IOnItemClickListener listener) {
        this.context = context;
        this.subscriptionsList = subscriptionsList;
        this.listener = listener;
        Collections.sort(subscriptionsList);
    }

    /**
     * Replaces the list and redraws every row; the new list is shown in the order it is passed in,
     * because only the constructor sorts.
     */
    public void refreshDataList(List<Subscriptions> filteredList) {
        this.subscriptionsList = filteredList;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView buy;
        AppCompatTextView type;
        AppCompatTextView desc;
        AppCompatImageView most;

        TextView priceText;

        MyViewHolder(View view) {
            super(view);
            buy = view.findViewById(R.id.buttonBuy);
            type = view.findViewById(R.id.sub);
            desc = view.findViewById(R.id.subs_desc);
            most = view.findViewById(R.id.most_wanted);
            priceText = view.findViewById(R.id.sub_text_price);
        }

        /**
         * Loads the italic font from assets on every bind and applies it only to the price label.
         */
        public void bind(final Subscriptions subscriptions) {
            Typeface myriadProItalic = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            priceText.setTypeface(myriadProItalic);

            // Only the yearly subscription id gets the best-value badge; every other row hides it,
            // which clears a badge left over on a recycled view.
            if(subscriptions.getProductId().equalsIgnoreCase("obd_subscription_yearly")) {
                most.setVisibility(View.VISIBLE);
                most.setImageResource(R.drawable.store_best_value);
            } else {
                most.setVisibility(View.GONE);
            }

            // The subscription's description fills the type label and its title fills the desc
            // label.
            type.setText(subscriptions.getDesc());
            desc.setText(subscriptions.getTitle());

            // A null price hides the label with INVISIBLE, keeping its space in the row.
            if(subscriptions.getPriceText() == null) {
                priceText.setVisibility(View.INVISIBLE);
            } else {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(subscriptions.getPriceText());
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subs_dialog, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Subscriptions subscriptions = this.subscriptionsList.get(position);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, subscriptions));
        holder.bind(subscriptions);
    }

    @Override
    public int getItemCount() {
        return subscriptionsList.size();
    }

}
