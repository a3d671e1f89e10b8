/*
 * Lists recorded Log items by title. Each row has buttons that hand its log back to LogsActivity,
 * either to run it or to delete it. The adapter never changes logsList itself: deletion goes only
 * through LogsActivity.deleteLog.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.LogsActivity;
import com.dalsalin.voomvoom.Model.Log;
import com.dalsalin.voomvoom.R;

import java.util.List;

public class ListLogsAdapter extends RecyclerView.Adapter<ListLogsAdapter.MyViewHolder> {

    private List<Log> logsList;
    private LogsActivity activity;

    public ListLogsAdapter(List<Log> logsList, LogsActivity activity) {
        this.logsList = logsList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_log, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.bind(logsList.get(position), activity);
    }

    @Override
    public int getItemCount() {
        return logsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public Button load;
        /**
         * Per-row switch; its state is passed along when this row's log is run.
         */
        SwitchCompat test;
        Button delete;

        MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.log_title);
            load = itemView.findViewById(R.id.load_log);
            test = itemView.findViewById(R.id.test_log);
            delete = itemView.findViewById(R.id.delete_log);
        }

        public void bind(final Log logItem, LogsActivity activity) {
            title.setText(logItem.getLog_title());
            // test.isChecked() is read when the button is pressed, not at bind time, so the switch
            // position at the moment of the tap is what counts.
            load.setOnClickListener(v -> activity.runLogRecord(logItem, test.isChecked()));
            delete.setOnClickListener(v -> activity.deleteLog(logItem));
        }
    }
}
