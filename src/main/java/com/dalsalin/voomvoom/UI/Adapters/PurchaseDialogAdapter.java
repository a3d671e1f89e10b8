/*
 * Lists purchasable packs for the buy dialog and shows, for each row, a discount relative to a
 * base pack. When the shared "sale_enabled" flag is on, a row can also show a struck-through old
 * price taken from a price-off map. The adapter sorts the list and uses the first pack's price and
 * golds as the baseline that calculateDiscount reads on every bind. refreshDataList replaces the
 * list and the map together and recomputes that baseline. A row tap and its buy button both pass
 * the pack and the stored IBuyProduct to the fragment's buyPackFromDialog.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Buy.BuyDialogFragment;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PurchaseDialogAdapter extends RecyclerView.Adapter<PurchaseDialogAdapter.MyViewHolder> {
    private static final String TAG = "PurchaseDialogAdapter";

    private Context context;
    private BuyDialogFragment buyDialogFragment;
    private IBuyProduct iBuyProduct;

    private List<Packs> packsList;
    /**
     * Maps a product id to the pack whose price text is shown struck through as the old price; it
     * stays null until refreshDataList supplies it, and showPriceOff treats null as having no old
     * prices.
     */
    private Map<String, Packs> priceOffMap;

    /**
     * The first sorted pack's price and gold count form the baseline for every discount; with an
     * empty list basePrice stays null and baseGolds 0, so calculateDiscount skips every row.
     */
    private Double basePrice;
    private int baseGolds;

    public PurchaseDialogAdapter(Context context, BuyDialogFragment buyDialogFragment,
                                 IBuyProduct iBuyProduct, List<Packs> packsList) {
        this.context = context;
        this.buyDialogFragment = buyDialogFragment;
        this.iBuyProduct = iBuyProduct;
        this.packsList = packsList;
        // The caller's list is sorted in place before index 0 is read, so the base pack is the
        // first in Packs' natural order.
        Collections.sort(packsList);
        if (packsList.size() > 0) {
            basePrice = packsList.get(0).getPriceValue();
            baseGolds = packsList.get(0).getGolds();
        }
    }

    /**
     * Swaps in the new list and map, re-sorts, resets the baseline and redraws all rows; it reads
     * index 0 without a size check, so the list must hold at least one pack.
     */
    public void refreshDataList(List<Packs> filteredList, Map<String, Packs> priceOffMap) {
        this.packsList = filteredList;
        this.priceOffMap = priceOffMap;
        Collections.sort(packsList);
        basePrice = packsList.get(0).getPriceValue();
        baseGolds = packsList.get(0).getGolds();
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

        LinearLayout priceOffLin;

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

            priceOffLin = view.findViewById(R.id.price_off_lin);

        }

        /**
         * Fills a row in a fixed order: fonts, discount badge, ranking badge, sale handling, then
         * texts and the buy click. The sale block comes after the ranking badge, so its sale image
         * or hiding replaces the badge just chosen.
         */
        public void bind(final BuyDialogFragment fragment, final IBuyProduct iBuyProduct, final Packs packs) {
            Typeface myriadProItalic = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            priceText.setTypeface(myriadProItalic);
            price.setTypeface(myriadProItalic);
            discountText.setTypeface(myriadProItalic);
            priceOff.setTypeface(myriadProItalic);
            priceTextSec.setTypeface(myriadProItalic);
            priceOff.setPaintFlags(priceOff.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // The low-cost pack never shows a discount badge, and calculateDiscount returns early
            // for it, so nothing turns the badge back on.
            if(packs.getProductId().equalsIgnoreCase("low_cost_package")) {
                discount.setVisibility(View.GONE);
                discountText.setVisibility(View.GONE);
            }

            calculateDiscount(packs);

            if (packs.getProductId().equalsIgnoreCase("all_in_mix_car_package")) {
                most.setVisibility(View.VISIBLE);
                most.setImageResource(R.drawable.store_most);
            } else if (packs.getProductId().equalsIgnoreCase("all_in_sports_car_package")) {
                most.setVisibility(View.VISIBLE);
                most.setImageResource(R.drawable.store_best_value);
            } else {
                most.setVisibility(View.GONE);
            }

            // With sales on, a pack with a positive discount gets the sale badge only if
            // showPriceOff found an old price; otherwise the badge and the price-off views are
            // hidden. With sales off, only the price-off row is hidden and the ranking badge stays
            // as set above.
            if(SharedDataManager.get().getBoolean("sale_enabled", false)) {
                if(packs.getDiscount() > 0) {
                    if (showPriceOff(packs, priceOff, priceTextSec, priceOffLin)) {
                        most.setImageResource(R.drawable.sale);
                        most.setVisibility(View.VISIBLE);
                    } else {
                        most.setVisibility(View.GONE);
                        priceOff.setVisibility(View.GONE);
                        priceTextSec.setVisibility(View.GONE);
                        priceOffLin.setVisibility(View.GONE);
                    }
                } else {
                    most.setVisibility(View.GONE);
                    priceOff.setVisibility(View.GONE);
                    priceTextSec.setVisibility(View.GONE);
                    priceOffLin.setVisibility(View.GONE);
                }
            } else {
                priceOffLin.setVisibility(View.GONE);
            }

            desc.setText(packs.getTitle());
            price.setText(getNumberFormat(packs.getGolds()));

            // A null price hides the label with INVISIBLE, so it keeps its space and the row
            // layout does not shift.
            if(packs.getPriceText() == null) {
                priceText.setVisibility(View.INVISIBLE);
            } else {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(packs.getPriceText());
            }
            buy.setOnClickListener(v -> fragment.buyPackFromDialog(packs, iBuyProduct));
        }

        /**
         * Below 1000 the gold count is returned as plain digits; from 1000 up the pattern groups
         * by three using the default locale's separator, so 1234567 becomes 1,234,567 where that
         * separator is a comma.
         */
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
         * Shows how much cheaper this pack is per gold than the base pack, as a negative
         * percentage on the badge. It returns without touching the badge for the low-cost pack, a
         * pack with no price value, or a missing baseline.
         */
        private void calculateDiscount(Packs packs) {
            if(packs.getProductId().equalsIgnoreCase("low_cost_package")) {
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
                // This is the price the pack would have at the base pack's rate; for example, with
                // a base of 1000 golds for 1.00 and this pack at 5000 golds for 4.00, the result
                // is 5000 / 1000 × 1.00 = 5.00.
                double priceWithoutDiscount = ((double) packs.getGolds() / (double) baseGolds) * basePrice;
                // Continuing the example, 100 − (4.00 / 5.00) × 100 = 20, which is rounded to a
                // whole percent and shown as "-20%".
                int discountPercent = (int) Math.round(100 - ((double) packs.getPriceValue() / priceWithoutDiscount) * 100);
                String temp = "-" + discountPercent + "%";
                discountText.setText(temp);
            }
        }

        /**
         * Returns true when the pack has non-empty price text and priceOffMap holds an entry for
         * its product id; in that case it shows the mapped pack's price, struck through, beside
         * this pack's price. Otherwise it hides the three price-off views and returns false, and
         * bind then drops the sale badge too.
         */
        private boolean showPriceOff(Packs packs, TextView priceOff, TextView priceTextSec, LinearLayout priceOffLin) {
            if (packs.getPriceText() != null && !packs.getPriceText().isEmpty() && priceOffMap != null && priceOffMap.get(packs.getProductId()) != null) {
                Packs priceOffPack = priceOffMap.get(packs.getProductId());

                priceOff.setVisibility(View.VISIBLE);
                priceOff.setText(priceOffPack.getPriceText());

                priceTextSec.setVisibility(View.VISIBLE);
                priceTextSec.setText(packs.getPriceText());

                return true;
            } else {
                priceOff.setVisibility(View.GONE);
                priceTextSec.setVisibility(View.GONE);
                priceOffLin.setVisibility(View.GONE);
                return false;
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

        holder.itemView.setOnClickListener(v ->
                buyDialogFragment.buyPackFromDialog(packs, iBuyProduct));

        holder.bind(buyDialogFragment, iBuyProduct, packs);

        // A pack marked not visible still keeps its list position and is counted by getItemCount;
        // only its row view is hidden. The VISIBLE branch restores a recycled row that was hidden
        // before.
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
