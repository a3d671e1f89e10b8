/*
 * Shows titles as one text row each, in the order given, and reports a tapped row's position and
 * Title through ITitlesSelectedListener. The listener is set after construction and may be left
 * unset.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Model.Title;
import com.dalsalin.voomvoom.R;

import java.util.List;

public class TitlesDropdownAdapter extends RecyclerView.Adapter<TitlesDropdownAdapter.TitleViewHolder> {
    private List<Title> titlesList;
    private ITitlesSelectedListener ITitlesSelectedListener;

    public TitlesDropdownAdapter(List<Title> titlesList) {
        this.titlesList = titlesList;
    }

    /**
     * Can be called at any time; rows bound earlier use the new listener, because their click
     * handlers read the field only when tapped.
     */
    public void seTitleSelectedListener(ITitlesSelectedListener listener) {
        this.ITitlesSelectedListener = listener;
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TitlesDropdownAdapter.TitleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_drop_down_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TitlesDropdownAdapter.TitleViewHolder holder, int position) {
        Title title = titlesList.get(position);
        holder.tvTitle.setText(title.getTitle());
        // The position is captured at bind time, so the callback gets the position the row had
        // when last bound; taps made while no listener is set are ignored.
        holder.itemView.setOnClickListener(v -> {
            if(this.ITitlesSelectedListener != null) {
                this.ITitlesSelectedListener.onTitleSelected(position, title);
            }
        });
    }

    @Override
    public int getItemCount() {
        return titlesList.size();
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView ivIcon;
        AppCompatTextView tvTitle;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvCategory);
        }
    }

    /**
     * Called when a title is tapped, with the adapter position and the Title at that position.
     */
    public interface ITitlesSelectedListener {
        void onTitleSelected(int position, Title title);
    }
}
