/*
 * Shows the OBD Bluetooth devices as rows with a name, an address and a radio button, and checks
 * the row whose address matches the current selection, ignoring case. Clicking a radio button
 * passes that row's device to the hosting fragment's applyDevice. That fragment must be a
 * SlideOBDPairFragment. The check mark only moves when refreshOBDModel supplies a new selection
 * and every row is rebound.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Data.Entity.ObdModel;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.OBDSlides.SlideOBDPairFragment;

import java.util.List;

public class AddObdBtAdapter extends RecyclerView.Adapter<AddObdBtAdapter.MyViewHolder> {

    private List<ObdModel> btDevicesList;
    /**
     * Records the row last bound as selected or last clicked; -1 until either happens.
     */
    private int lastSelectedPosition = -1;
    private Fragment activity;
    /**
     * A null value means no row is shown as checked.
     */
    private ObdModel obdModelSelected;

    public AddObdBtAdapter(List<ObdModel> btDevicesList, ObdModel obdModelSelected, Fragment activity) {
        this.btDevicesList = btDevicesList;
        this.activity = activity;
        this.obdModelSelected = obdModelSelected;
    }

    public void refreshDataList(List<ObdModel> btDevicesList) {
        this.btDevicesList = btDevicesList;
        notifyDataSetChanged();
    }

    public void refreshOBDModel(ObdModel obdModelSelected) {
        this.obdModelSelected = obdModelSelected;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_obd_bt_device, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(btDevicesList.get(position), position, activity);
    }

    @Override
    public int getItemCount() {
        return btDevicesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView name;
        public AppCompatTextView address;
        public RadioButton selectBt;

        MyViewHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.bt_device_name);
            this.address = view.findViewById(R.id.bt_device_address);
            this.selectBt = view.findViewById(R.id.bt_select);
        }

        public void bind(ObdModel obdModel, int position, Fragment activity) {
            this.name.setText(obdModel.getDeviceName());
            this.address.setText(obdModel.getDeviceAddress());

            // Matching is by address, not object identity, so a selection built from another
            // ObdModel instance still checks the right row. The else branch is needed because a
            // recycled holder may still be checked from an earlier row.
            if (obdModelSelected != null && obdModelSelected.getDeviceAddress().equalsIgnoreCase(obdModel.getDeviceAddress())) {
                selectBt.setChecked(true);
                lastSelectedPosition = position;
            } else {
                selectBt.setChecked(false);
            }


            // The listener is replaced on every bind so it captures this row's model. The cast
            // throws ClassCastException if the fragment is any other type.
            selectBt.setOnClickListener(view -> {
                ((SlideOBDPairFragment) activity).applyDevice(obdModel);
                lastSelectedPosition = position;
            });
        }
    }
}
