/*
 * Lists gold packs for sale. Each row shows the gold amount, a price, an optional badge and a
 * discount label, plus a buy button that hands the pack to ShopFragment.buyPack. The constructor
 * and refreshDataList both sort the given list in place and take the first pack after sorting as
 * the base. Every other pack's discount is measured against that base pack's price and gold count.
 * Badges are picked by fixed product ids, and a flag read through SharedDataManager can swap them
 * for a sale badge.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Profile.ShopFragment;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ListPackShopAdapter
        extends RecyclerView.Adapter<ListPackShopAdapter.MyViewHolder> {

    private Context context;
    private ShopFragment activity;
    private List<Packs> packsList;
    /**
     * Price and gold count of the first pack after sorting. basePrice stays null until a non-empty
     * list has been given, and while it is null calculateDiscount skips every pack.
     */
    private Double basePrice;
    private int baseGolds;

    public ListPackShopAdapter(Context context, List<Packs> packsList, ShopFragment activity) {
        this.context = context;
        this.packsList = packsList;
        this.activity = activity;
        // Collections.sort reorders the caller's own list by the ordering Packs defines, so the
        // base values depend on which pack comes first.
        Collections.sort(this.packsList);
        if (this.packsList.size()>0){
            this.basePrice = packsList.get(0).getPriceValue();
            this.baseGolds = packsList.get(0).getGolds();
        }
    }

    public void refreshDataList(List<Packs> data) {
        this.packsList = data;
        Collections.sort(this.packsList);
        if (this.packsList.size()>0){
            this.basePrice = packsList.get(0).getPriceValue();
            this.baseGolds = packsList.get(0).getGolds();
        }

        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView title, discountText, price;
        public AppCompatImageView buy, most;
        public ConstraintLayout discount;

        MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.pack_title);
            buy = view.findViewById(R.id.buttonBuy);
            discountText = view.findViewById(R.id.discount_text);
            price = view.findViewById(R.id.pack_price);
            most = view.findViewById(R.id.most_wanted);
            discount = view.findViewById(R.id.discount);

        }

        public void bind(Packs packs, ShopFragment activity) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            title.setTypeface(typeface);
            price.setTypeface(typeface);
            discountText.setTypeface(typeface);
            // The low-cost pack hides its discount views here, and calculateDiscount also returns
            // early for it.
            if (packs.getProductId().equalsIgnoreCase("low_cost_package")){
                discount.setVisibility(View.GONE);
                discountText.setVisibility(View.GONE);
            }
            calculateDiscount(packs);
            if (packs.getProductId().equalsIgnoreCase("all_in_mix_car_package")){
                most.setVisibility(View.VISIBLE);
                most.setImageResource(R.drawable.store_most);
            } else if (packs.getProductId().equalsIgnoreCase("all_in_sports_car_package")){
                most.setVisibility(View.VISIBLE);
                most.setImageResource(R.drawable.store_best_value);
            } else most.setVisibility(View.GONE);

            // When the sale flag is on, this overrides the badge chosen above. Packs with a
            // positive discount show the sale image, and all other packs hide the badge, including
            // the most-wanted and best-value ones.
            if (SharedDataManager.get().getBoolean("sale_enabled", false)){
                if (packs.getDiscount()>0){
                    most.setImageResource(R.drawable.sale);
                    most.setVisibility(View.VISIBLE);
                } else most.setVisibility(View.GONE);
            }

            title.setText(getNumberFormat(packs.getGolds()));
            // INVISIBLE rather than GONE keeps the price's space in the row while no price text is
            // known.
            if (packs.getPriceText() == null){
                price.setVisibility(View.INVISIBLE);
            } else {
                price.setVisibility(View.VISIBLE);
                price.setText(packs.getPriceText());
            }

            buy.setOnClickListener(view -> {
                activity.buyPack(packs);
            });

        }

        /**
         * Values below 1000 come back as plain digits. Larger values are grouped in threes with
         * the default locale's separator, so 12500 becomes 12,500 in an English locale.
         */
        private String getNumberFormat(int number) {
            String numberToPlace = String.valueOf(number);
            if (number >= 1000) {
                String patter = "#0,000";
                DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
                decimalFormat.applyPattern(patter);
                String formatted = decimalFormat.format(number);
                numberToPlace = formatted;
            }
            return numberToPlace;
        }

        /**
         * Shows the discount views and label only when the pack has a non-zero price and a base
         * exists with a non-zero gold count. In every other case it returns without changing the
         * discount views.
         */
        private void calculateDiscount(Packs packs){
            if (packs.getProductId().equalsIgnoreCase("low_cost_package")){
                return;
            }
            if (packs.getPriceValue() == null){
                return;
            }
            if (basePrice == null){
                return;
            }
            if (packs.getPriceValue() == null || packs.getPriceValue() == 0.0 || basePrice == null || baseGolds == 0){
                return;
            } else {

                discount.setVisibility(View.VISIBLE);
                discountText.setVisibility(View.VISIBLE);


                // price this pack would have at the base pack's price per gold
                double theoreticalPrice = ((double) packs.getGolds() / (double) baseGolds) * basePrice ;
                // Example: a base pack of 1000 golds at 1.00 and this pack of 5000 golds at 4.00
                // give a theoretical price of 5.00, a ratio of 0.8 and the label -20%. The base
                // pack itself gives a ratio of 1 and the label -0%.
                double percentDiscount =  ((double) packs.getPriceValue() / theoreticalPrice) ;
                // This int local shadows the ConstraintLayout field of the same name within this
                // block.
                int discount = (int) Math.round(100f-(100f * percentDiscount));
                discountText.setText("-"+discount+"%");


            }
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pack_shop, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Packs pack = packsList.get(position);
        holder.bind(pack, activity);
    }

    @Override
    public int getItemCount() {
        return packsList.size();
    }
}
