/*
 * Renders one expandable card per CarSettings entry and finds its Car through a map keyed by
 * product id. Each card shows the car's title and image plus six seek bars. Tapping the header
 * flips the stored expand flag and animates the bottom panel open or shut. Any user move of a seek
 * bar writes the value into that CarSettings, clears its expand flag and saves it at once. Three
 * bars map positions 0/50/100 to factors 0.7/1.0/1.3, and the three EQ bars use the settings' own
 * GUI conversions. updateMap rebuilds the lookup without notifying, so rows only pick up new cars
 * on a later rebind such as updateAdapterData.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.HashMap;
import java.util.List;

public class CarSettingsAdapter extends RecyclerView.Adapter<CarSettingsAdapter.MyViewHolder> {

    private Context context;
    /**
     * Product id to Car. If two cars share an id, the later one in the list wins.
     */
    private HashMap<String, Car> carHashMap;
    private List<CarSettings> carSettingsList;
    /**
     * Assigned only by updateMap; the constructor's list goes straight into the map instead.
     */
    private List<Car> carList;

    private static final String TAG = CarSettingsAdapter.class.getSimpleName();

    /**
     * Seek positions for the three discrete steps. Any other progress value is treated as normal.
     */
    private static final int SEEK_LOW = 0;
    private static final int SEEK_NORMAL = 50;
    private static final int SEEK_HIGH = 100;


    public CarSettingsAdapter(Context context, List<CarSettings> carSettings, List<Car> carList) {
        this.carSettingsList = carSettings;
        this.context = context;

        carHashMap = new HashMap<>();
        // The map must be filled before the first bind, because onBindViewHolder looks cars up in
        // it.
        updateCarHashMap(carList);
    }

    private void updateCarHashMap(List<Car> carList) {
        // Clearing first means cars dropped from the new list no longer resolve.
        carHashMap.clear();

        for (Car car : carList)
            carHashMap.put(car.getProductId(), car);
    }

    public void updateAdapterData(List<CarSettings> carSettings) {
        this.carSettingsList = carSettings;
        notifyDataSetChanged();
    }

    public void updateMap(List<Car> carList) {
        this.carList = carList;

        // No notify is sent here, so visible rows keep their old car until they are rebound.
        updateCarHashMap(carList);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_car_settings, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        CarSettings carSettings = carSettingsList.get(position);
        // Every CarSettings product id needs a matching Car, since bind dereferences the result
        // directly.
        Car car = carHashMap.get(carSettings.getProductId());

        // The expand state lives in the model and is reapplied on each bind, because holders are
        // recycled across rows.
        boolean isExpend = carSettings.isExpend();
        animateMoreLess(holder.expendImage, holder.bottomLayout, isExpend);

        holder.bind(car, carSettings);

        holder.topLayout.setOnClickListener(view -> {
            // The flag is read at click time rather than bind time, so repeated taps alternate
            // between expand and collapse.
            boolean currentState = carSettings.isExpend();
            carSettings.setExpend(!currentState);
            animateMoreLess(holder.expendImage, holder.bottomLayout, !currentState);
        });
    }

    @Override
    public int getItemCount() {
        return carSettingsList.size();
    }

    /**
     * Measures the view's natural height, then grows it from 1 pixel to that height. The duration
     * in milliseconds equals the height in dp: a 300 px panel at density 2.0 animates for 150 ms.
     */
    private void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The view starts almost flat and visible, so the first frames grow it from nothing
        // instead of flashing at full size.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height goes back to WRAP_CONTENT, so later content
                // changes can resize the panel.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    private void collapse(final View v) {
        // Starts from the last measured height, so the view must have been laid out or measured
        // before this.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden instead of set to height 0, so it takes no
                // space. The leftover small height is reset by the next expand.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // The height shrinks linearly: a 200 px panel is 150 px at interpolatedTime
                    // 0.25.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Swaps the arrow icon to match the state and animates the panel. Collapsed rows also run the
     * collapse animation on every bind.
     */
    private void animateMoreLess(ImageView imageView, View view, boolean isExpend) {
        if (isExpend) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expend_less));
            expand(view);
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expend_more));
            collapse(view);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView expendImage;
        ConstraintLayout topLayout;
        ConstraintLayout bottomLayout;
        ImageView carImage;
        TextView carTitle;

        /**
         * The three normal-factor bars (acc, baseline, fx) and the three EQ bars (bass, mid,
         * high).
         */
        IndicatorSeekBar accSeek;
        IndicatorSeekBar baslineSeek;
        IndicatorSeekBar fxSeek;
        IndicatorSeekBar eqBaseSeek;
        IndicatorSeekBar eqMidSeek;
        IndicatorSeekBar eqHighSeek;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            topLayout = itemView.findViewById(R.id.top_layout);
            cardView = itemView.findViewById(R.id.card_view);
            bottomLayout = itemView.findViewById(R.id.bottom_layout);
            carImage = itemView.findViewById(R.id.car_image);
            carTitle = itemView.findViewById(R.id.car_title);
            expendImage = itemView.findViewById(R.id.expend_image);

            accSeek = itemView.findViewById(R.id.acc_seek_control);
            baslineSeek = itemView.findViewById(R.id.rpm_baseline_seek_control);
            fxSeek = itemView.findViewById(R.id.fx_seek_control);
            eqBaseSeek = itemView.findViewById(R.id.bass_eq_seek_control);
            eqMidSeek = itemView.findViewById(R.id.mid_eq_seek_control);
            eqHighSeek = itemView.findViewById(R.id.high_eq_seek_control);
        }


        /**
         * Every listener is replaced on each bind and captures this row's CarSettings, so a
         * recycled holder never writes to the previous row's settings.
         */
        private void bind(Car car, CarSettings carSettings) {
            carTitle.setText(car.getTitle());

            // thumbnail(0.1f) first shows a copy at one tenth of the size while the full image
            // loads.
            Glide.with(context)
                    .load(car.getMainImage())
                    .thumbnail(0.1f)
                    .into(carImage);

            // The progress is set before the listener is replaced. The fromUser check inside the
            // listener also ignores programmatic changes.
            accSeek.setProgress(normalFloatToSeek(carSettings.getAccControl()));
            accSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    // Only user drags are handled, so binding and setProgress calls never trigger
                    // a save.
                    if (!seekParams.fromUser) return;
                    Logger.logDebug(TAG, "Acc control progress: " + seekParams.progress
                            + " Acc control text: " + seekParams.tickText);
                    float accControl = normalSeekToFloat(seekParams.progress);
                    Logger.logDebug(TAG, "Acc control new value: " + accControl);

                    // Clearing the stored flag does not close the open panel now. The next bind of
                    // this row collapses it.
                    carSettings.setExpend(false);
                    carSettings.setAccControl(accControl);
                    // The settings are saved on every seek event, so a drag across several ticks
                    // saves once per change.
                    carSettings.save();
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }
            });

            baslineSeek.setProgress(normalFloatToSeek(carSettings.getBaselineControl()));
            baslineSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    if (!seekParams.fromUser) return;
                    Logger.logDebug(TAG, "Basline RPM control progress: " + seekParams.progress
                            + " Basline RPM text: " + seekParams.tickText);
                    float baslineControl = normalSeekToFloat(seekParams.progress);
                    Logger.logDebug(TAG, "Basline RPM new value: " + baslineControl);

                    carSettings.setExpend(false);
                    carSettings.setBaselineControl(baslineControl);
                    carSettings.save();
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                }
            });

            // The false argument is passed through to getFxControl as given; the result uses the
            // same 0.7/1.0/1.3 mapping as the other factor bars.
            fxSeek.setProgress(normalFloatToSeek(carSettings.getFxControl(false)));
            fxSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    if (!seekParams.fromUser) return;
                    Logger.logDebug(TAG, "FX control progress: " + seekParams.progress
                            + " FX control text: " + seekParams.tickText);
                    float fxControl = normalSeekToFloat(seekParams.progress);
                    Logger.logDebug(TAG, "FX control new value: " + fxControl);

                    carSettings.setExpend(false);
                    carSettings.setFxControl(fxControl);
                    carSettings.save();
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }
            });

            // The EQ bars skip the factor mapping. Their progress is converted both ways by
            // CarSettings' GUI methods.
            eqBaseSeek.setProgress(carSettings.getBassToGUI());
            eqBaseSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {

                    if (seekParams.fromUser) {
                        Logger.logDebug(TAG, "EQ control Bass progress: " + seekParams.progress);

                        carSettings.setExpend(false);
                        // The raw user progress is stored through the settings' own GUI-to-value
                        // conversion.
                        carSettings.setEqBassFromGUI(seekParams.progress);
                        carSettings.save();
                    }

                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }
            });

            eqMidSeek.setProgress(carSettings.getMidToGUI());
            eqMidSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {

                    if (seekParams.fromUser) {
                        Logger.logDebug(TAG, "EQ control Mid progress: " + seekParams.progress);

                        carSettings.setExpend(false);
                        // Same flow as the bass bar: the stored flag is cleared, the value
                        // converted and the settings saved.
                        carSettings.setEqMidFromGUI(seekParams.progress);
                        carSettings.save();
                    }

                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }
            });

            eqHighSeek.setProgress(carSettings.getHighToGUI());
            eqHighSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {

                    if (seekParams.fromUser) {
                        Logger.logDebug(TAG, "EQ control High progress: " + seekParams.progress);

                        carSettings.setExpend(false);
                        // Same flow as the bass bar, applied to the high EQ value.
                        carSettings.setEqHighFromGUI(seekParams.progress);
                        carSettings.save();
                    }

                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }
            });

        }

        // Maps control factors 0.7 / 1.0 / 1.3 to seek positions low / normal / high
        private int normalFloatToSeek(float value) {
            // Uses exact float equality, so any other stored value, such as 0.75f, shows as the
            // normal position 50.
            if (value == 0.7f)
                return SEEK_LOW;
            else if (value == 1.0f)
                return SEEK_NORMAL;
            else if (value == 1.3f)
                return SEEK_HIGH;
            else
                return SEEK_NORMAL;
        }

        /**
         * The inverse of normalFloatToSeek: 0 → 0.7f, 50 → 1.0f, 100 → 1.3f. Any other progress,
         * such as 25, falls back to 1.0f. A round trip of 1.3f gives 100 and then 1.3f again.
         */
        private float normalSeekToFloat(int seek) {
            if (seek == SEEK_LOW)
                return 0.7f;
            else if (seek == SEEK_NORMAL)
                return 1.0f;
            else if (seek == SEEK_HIGH)
                return 1.3f;
            else
                return 1.0f;
        }
    }
}
