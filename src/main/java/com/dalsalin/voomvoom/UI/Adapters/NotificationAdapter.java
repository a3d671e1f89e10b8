/*
 * Lists notification channels, each with a name and a switch that shows and edits its checked
 * state. Toggling a switch writes the new state onto the bound NotificationChannel, calls its save
 * and logs the change. refreshDataList replaces the list reference and clearDataList empties the
 * current list in place; both redraw every row.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Data.Entity.NotificationChannel;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class NotificationAdapter
        extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private static final String TAG = "NotificationAdapter";


    private Context context;
    private List<NotificationChannel> notificationChannels;

    public NotificationAdapter(Context context, List<NotificationChannel> notificationChannels) {
        this.context = context;
        this.notificationChannels = notificationChannels;
    }

    public void refreshDataList(List<NotificationChannel> notificationChannels){
        this.notificationChannels = notificationChannels;
        notifyDataSetChanged();
    }

    public void clearDataList(){
        notificationChannels.clear();
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        TextView notificationNameText;
        SwitchCompat notificationSelected;

        MyViewHolder(View view) {
            super(view);
            notificationNameText = view.findViewById(R.id.notification_name);
            notificationSelected = view.findViewById(R.id.notification_selected);
        }

        public void bind(NotificationChannel notificationChannel) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            notificationNameText.setTypeface(typeface);
            notificationNameText.setText(notificationChannel.getNotificationName());
            // The listener is removed before setChecked, so restoring the stored state on a
            // recycled row doesn't fire the old listener and save onto the channel that row showed
            // before.
            notificationSelected.setOnCheckedChangeListener(null);
            notificationSelected.setChecked(notificationChannel.isChecked());
            // The new listener captures this row's channel, so each toggle changes and saves only
            // the bound entry.
            notificationSelected.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                compoundButton.setChecked(isChecked);
                notificationChannel.setChecked(isChecked);
                notificationChannel.save();
                Logger.logInfo(TAG, "notification channel set checked: "+isChecked);
            });

        }

    }


    @Override
    public NotificationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification_channel_row, parent, false);

        return new NotificationAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.MyViewHolder holder, int position) {
        // The holder gets the list's own channel object, so a toggle also updates the entry held
        // in this list.
        NotificationChannel notificationChannel = notificationChannels.get(position);
        holder.bind(notificationChannel);
    }

    @Override
    public int getItemCount() {
        return notificationChannels.size();
    }
}
