/*
 * Lists packs in the sale dialog, using the same row layout as the purchase dialog but measuring
 * discounts against a base pack given by the caller. When the shared "sale_enabled" flag is on,
 * each non-low-cost row shows a flat percentage from the "sale_key" setting. Packs with a positive
 * discount then get the sale badge and, where priceOffMap has a match, a struck-through old price.
 * priceOffMap is set only through refreshDataList, so no old prices appear before that call. A row
 * tap and its buy button both call the fragment's buyPackFromDialog.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Buy.SaleDialogFragment;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SaleDialogAdapter extends RecyclerView.Adapter<SaleDialogAdapter.MyViewHolder> {
    private static final String TAG = "SaleDialogAdapter";

    private Context context;
    private SaleDialogFragment saleDialogFragment;

    private List<Packs> packsList;
    private Map<String, Packs> priceOffMap;

    /**
     * basePrice and baseGolds are copied from this pack, and they are read only when the sale flag
     * is off.
     */
    private Packs basePack;
    private Double basePrice;
    private int baseGolds;

    /**
     * The caller's list is sorted in place; the baseline comes from basePack, but only when the
     * list is non-empty, so an empty list leaves basePrice null and every computed discount
     * skipped.
     */
    public SaleDialogAdapter(Context context, SaleDialogFragment saleDialogFragment, List<Packs> packsList, Packs basePack) {
        this.context = context;
        this.saleDialogFragment = saleDialogFragment;
        this.packsList = packsList;
        this.basePack = basePack;
        Collections.sort(packsList);
        if (packsList.size() > 0) {
            basePrice = basePack.getPriceValue();
            baseGolds = basePack.getGolds();
        }
    }

    /**
     * Replaces the list, base pack and price-off map together, re-sorts, and redraws all rows;
     * basePack must be non-null because its price and golds are read without a check.
     */
    public void refreshDataList(List<Packs> filteredList, Packs basePack, Map<String, Packs> priceOffMap) {
        this.packsList = filteredList;
        this.basePack = basePack;
        this.priceOffMap = priceOffMap;
        Collections.sort(packsList);

        basePrice = basePack.getPriceValue();
        baseGolds = basePack.getGolds();
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView desc;
        public TextView price;

        public AppCompatImageView buy;
        AppCompatImageView most;

        TextView priceText;
        TextView priceTextSec;

        ConstraintLayout discount;
        TextView priceOff;
        TextView discountText;

        MyViewHolder(View view) {
            super(view);
            desc = view.findViewById(R.id.pack_desc);
            price = view.findViewById(R.id.pack_price);

            buy = view.findViewById(R.id.buttonBuy);
            most = view.findViewById(R.id.most_wanted);

            priceText = view.findViewById(R.id.pack_text_price);
            priceTextSec = view.findViewById(R.id.pack_text_price_sec);

            discount = view.findViewById(R.id.discount);
            priceOff = view.findViewById(R.id.pack_text_price_off);

            discountText = view.findViewById(R.id.discount_text);
        }

        /**
         * Unlike the purchase adapter, this shows the discount badge up front for every pack
         * except the low-cost one, before calculateDiscount sets its text.
         */
        public void bind(final SaleDialogFragment fragment, final Packs packs) {
            Typeface myriadProItalic = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            priceText.setTypeface(myriadProItalic);
            price.setTypeface(myriadProItalic);
            discountText.setTypeface(myriadProItalic);
            priceOff.setTypeface(myriadProItalic);
            priceTextSec.setTypeface(myriadProItalic);
            priceOff.setPaintFlags(priceOff.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            if(packs.getProductId().equalsIgnoreCase("low_cost_package")) {
                discount.setVisibility(View.GONE);
                discountText.setVisibility(View.GONE);
            } else {
                discount.setVisibility(View.VISIBLE);
                discountText.setVisibility(View.VISIBLE);
            }

            // The sale flag is read here to choose between the flat sale percentage and the
            // computed one, and read again below for the badge.
            calculateDiscount(packs, SharedDataManager.get().getBoolean("sale_enabled", false));

            if (packs.getProductId().equalsIgnoreCase("all_in_mix_car_package")) {
                most.setVisibility(View.VISIBLE);
                most.setImageResource(R.drawable.store_most);
            } else if (packs.getProductId().equalsIgnoreCase("all_in_sports_car_package")) {
                most.setVisibility(View.VISIBLE);
                most.setImageResource(R.drawable.store_best_value);
            } else {
                most.setVisibility(View.GONE);
            }

            // With sales on, a positive discount always shows the sale badge over any ranking
            // badge, whether or not showPriceOff finds an old price; other packs lose the badge
            // and both price-off texts. With sales off, this block changes nothing.
            if(SharedDataManager.get().getBoolean("sale_enabled", false)) {
                if(packs.getDiscount() > 0) {
                    most.setImageResource(R.drawable.sale);
                    most.setVisibility(View.VISIBLE);
                    showPriceOff(packs, priceOff, priceTextSec);
                } else {
                    most.setVisibility(View.GONE);
                    priceOff.setVisibility(View.GONE);
                    priceTextSec.setVisibility(View.GONE);
                }
            }

            desc.setText(packs.getTitle());
            price.setText(getNumberFormat(packs.getGolds()));

            // Here empty price text is treated the same as null, unlike in the purchase adapter.
            if((packs.getPriceText() == null) || (packs.getPriceText().isEmpty())) {
                priceText.setVisibility(View.INVISIBLE);
            } else {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(packs.getPriceText());
            }

            buy.setOnClickListener(v -> fragment.buyPackFromDialog(packs));

        }

        private String getNumberFormat(int golds) {
            String myGolds = String.valueOf(golds);

            if(golds >= 1000) {
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
                formatter.applyPattern("#0,000");
                myGolds = formatter.format(golds);
            }
            return myGolds;
        }

        /**
         * Writes the discount badge text and skips the low-cost pack. With the sale flag on, every
         * other pack shows the same stored percentage, which defaults to 30 when "sale_key" is
         * unset, giving "-30%". With the flag off, the pack is compared per gold against basePack.
         */
        private void calculateDiscount(Packs packs, boolean discountEnabled) {
            if(packs.getProductId().equalsIgnoreCase("low_cost_package")) {
                return;
            }

            if(discountEnabled) {
                String discountAmount = "-" + SharedDataManager.get().getInt("sale_key", 30) + "%";
                discountText.setText(discountAmount);
                return;
            }

            if(packs.getPriceValue() == null) {
                return;
            }

            if (basePrice == null) {
                return;
            }

            if ((packs.getPriceValue() != null && packs.getPriceValue() != 0) && (basePrice != null && baseGolds != 0)) {
                discount.setVisibility(View.VISIBLE);
                discountText.setVisibility(View.VISIBLE);
                // Example: with a base pack of 1000 golds for 2.00 and this pack at 3000 golds for
                // 4.80, priceWithoutDiscount is 3 × 2.00 = 6.00, and 100 − (4.80 / 6.00) × 100 =
                // 20 gives "-20%".
                double priceWithoutDiscount = ((double) packs.getGolds() / (double) baseGolds) * basePrice;
                int discountPercent = (int) Math.round(100 - ((double) packs.getPriceValue() / priceWithoutDiscount) * 100);
                String temp = "-" + discountPercent + "%";
                discountText.setText(temp);
            }
        }

        /**
         * Shows the matching price-off pack's price, struck through, beside this pack's price when
         * both exist, and otherwise hides both views; it returns nothing, so the sale badge set by
         * bind stays either way.
         */
        private void showPriceOff(Packs packs, TextView priceOff, TextView priceTextSec) {
            if (packs.getPriceText() != null && !packs.getPriceText().isEmpty() && priceOffMap != null && priceOffMap.get(packs.getProductId()) != null) {
                Packs priceOffPack = priceOffMap.get(packs.getProductId());

                priceOff.setVisibility(View.VISIBLE);
                priceOff.setText(priceOffPack.getPriceText());

                priceTextSec.setVisibility(View.VISIBLE);
                priceTextSec.setText(packs.getPriceText());
            } else {
                priceOff.setVisibility(View.GONE);
                priceTextSec.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_buy_dialog, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Packs packs = this.packsList.get(position);

        holder.itemView.setOnClickListener(v -> saleDialogFragment.buyPackFromDialog(packs));

        holder.bind(saleDialogFragment, packs);

        // Packs marked invisible keep their list position and are only hidden as views.
        if(!packs.isVisible()) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return packsList.size();
    }

}
