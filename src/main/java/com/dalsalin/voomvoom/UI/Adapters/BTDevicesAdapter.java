/*
 * Lists Bluetooth devices as rows with a title and a checkbox that mirrors each BTDevice's checked
 * flag. When the user toggles a checkbox, the device and its new state go to
 * RCarBTFragment.setChecked. Rows are redrawn only when refreshDataList swaps in a list and
 * notifies a full data change.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Model.BTDevice;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.BTReminder.RCarBTFragment;

import java.util.List;

public class BTDevicesAdapter extends RecyclerView.Adapter<BTDevicesAdapter.MyViewHolder> {

    private List<BTDevice> btDevicesList;
    private RCarBTFragment activity;

    public BTDevicesAdapter(List<BTDevice> btDevicesList, RCarBTFragment activity) {
        this.btDevicesList = btDevicesList;
        this.activity = activity;
    }

    public void refreshDataList(List<BTDevice> btDevicesList) {
        this.btDevicesList = btDevicesList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bt_device, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(btDevicesList.get(position), activity);
    }

    @Override
    public int getItemCount() {
        return btDevicesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView title;
        public AppCompatCheckBox isChecked;

        MyViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.bt_device_title);
            this.isChecked = view.findViewById(R.id.bt_checked);
        }

        public void bind(BTDevice btDevice, RCarBTFragment activity) {
            this.title.setText(btDevice.getBtDevice());
            // The state is set before the new listener is attached. A click listener fires only on
            // user clicks, not on setChecked, so binding never reports back to the fragment.
            this.isChecked.setChecked(btDevice.isChecked());
            // Read inside the click handler, isChecked() already returns the toggled state.
            // Clicking an unchecked box therefore sends true.
            this.isChecked.setOnClickListener(v -> activity.setChecked(btDevice, isChecked.isChecked()));
        }
    }
}
