/*
 * Binds TopTenUser entries to rows through MyViewHolder.bind, which fills the texts, sets the font
 * and sets the highlight. The distance unit is read once, in the constructor, from
 * UserSettingsLocalDb, and formatDistance uses it for every row. Subclasses change only the row
 * layout, through rowLayout.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.Entity.TopTenUser;
import com.dalsalin.voomvoom.Data.LocalDb.UserSettingsLocalDb;
import com.dalsalin.voomvoom.Model.Level;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Rows of the daily and weekly top ten: rank, name, level, distance and the golds the rank is
 * rewarded with. The signed-in user's row is highlighted. A tap passes the TopTenUser to the
 * listener.
 */
public class TopTenDayAdapter extends RecyclerView.Adapter<TopTenDayAdapter.MyViewHolder> {

    private static final String TAG = "TopTenDayAdapter";
    /**
     * Miles per kilometre; distances are multiplied by it.
     */
    private static final double MILE_UNITS = 0.621371;

    private Context context;
    private List<TopTenUser> topTenUserList;
    private String currentUid;
    private IOnItemClickListener listener;
    private Typeface typeface;
    /**
     * Fixed for the adapter's lifetime; a unit change shows only in a new adapter.
     */
    private boolean isMetricUnits = true;

    public TopTenDayAdapter(Context context, List<TopTenUser> topTenUserList, String currentUid, IOnItemClickListener listener) {
        this.context = context;
        this.topTenUserList = topTenUserList;
        this.currentUid = currentUid;
        this.listener = listener;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
        // Kilometres unless stored settings say otherwise, as in the driver info dialog.
        try {
            Settings settings = new UserSettingsLocalDb(context).getUserSettings();
            // With no stored settings, rows show kilometres.
            isMetricUnits = settings == null || settings.isMetricUnits();
        } catch (Exception e) {
            // On a failed read, the unit stays metric.
            Logger.logError(TAG, "unable to read the distance unit", e);
        }
    }

    /**
     * Keeps the given list by reference and redraws every row.
     */
    public void refreshDataList(List<TopTenUser> topTenUserList) {
        this.topTenUserList = topTenUserList;
        notifyDataSetChanged();
    }

    /**
     * Clears the list object the adapter holds.
     */
    public void clearDataList() {
        // The list is held by reference, so this also empties the list the caller passed in.
        topTenUserList.clear();
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView posText, nameText, levelText, distanceText, goldsText;

        MyViewHolder(View view) {
            super(view);
            posText = view.findViewById(R.id.top_ten_pos);
            nameText = view.findViewById(R.id.top_ten_name);
            levelText = view.findViewById(R.id.top_ten_level);
            distanceText = view.findViewById(R.id.top_ten_distance);
            goldsText = view.findViewById(R.id.top_ten_golds);
        }

        public void bind(TopTenUser user) {
            posText.setTypeface(typeface);
            nameText.setTypeface(typeface);
            distanceText.setTypeface(typeface);
            posText.setText(String.valueOf(user.getPos()));
            nameText.setText(user.getName());
            // This null check lets a layout without a level view bind the same way.
            if (levelText != null) {
                levelText.setText(Level.getUserLevelToString(user.getLevel()));
            }
            distanceText.setText(formatDistance(user.getSumDistance()));
            goldsText.setText(String.format(context.getString(R.string.top_10_winner_golds), user.getGoldsPrice()));
            // Set on every bind, because a recycled holder may still carry the highlight.
            if (currentUid != null && currentUid.equals(user.getUid())) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.ui_top_ten_own_row));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    private String formatDistance(double km) {
        if (isMetricUnits) {
            // "#.#" keeps at most one decimal and drops a trailing zero: 12.34 gives "12.3", and
            // 10.0 gives "10".
            return String.format(context.getString(R.string.text_km), new DecimalFormat("#.#").format(km));
        }
        // The value is converted before formatting: 12.34 km times 0.621371 is about 7.668, shown
        // as "7.7".
        return String.format(context.getString(R.string.text_mile), new DecimalFormat("#.#").format(km * MILE_UNITS));
    }

    /**
     * The row layout; a row without a level view shows no level.
     */
    protected int rowLayout() {
        return R.layout.item_top_ten_day;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(rowLayout(), parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        TopTenUser user = topTenUserList.get(position);
        // The listener is set on every bind, so a recycled row reports the user now at that
        // position.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(view, user));
        holder.bind(user);
    }

    @Override
    public int getItemCount() {
        return topTenUserList.size();
    }
}
