/*
 * Shows languages as rows with an English name, a local name and a check mark on the selected one.
 * The list is kept as given. refreshDataList replaces the reference, while clearDataList empties
 * that same list in place, which also empties it for any caller still holding it. Taps pass the
 * view and the row's LocalLang to the IOnItemClickListener; the adapter itself never changes the
 * selection.
 */
package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Data.Entity.LocalLang;
import com.dalsalin.voomvoom.R;

import java.util.List;

public class LocalLangAdapter
        extends RecyclerView.Adapter<LocalLangAdapter.MyViewHolder> {

    private static final String TAG = "LocalLangAdapter";


    private Context context;
    private List<LocalLang> localLangList;
    private IOnItemClickListener listener;

    public LocalLangAdapter(Context context, List<LocalLang> localLangList, IOnItemClickListener listener) {
        this.context = context;
        this.localLangList = localLangList;
        this.listener = listener;
    }

    public void refreshDataList(List<LocalLang> localLangList){
        this.localLangList = localLangList;
        notifyDataSetChanged();
    }

    /**
     * Calls clear on the current list object, so that list must be modifiable.
     */
    public void clearDataList(){
        localLangList.clear();
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        TextView langEnText, langLocalText;
        ImageView langSelected;

        MyViewHolder(View view) {
            super(view);
            langEnText = view.findViewById(R.id.lang_en);
            langLocalText = view.findViewById(R.id.lang_local);
            langSelected = view.findViewById(R.id.lang_selected);
        }

        public void bind(LocalLang localLang) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            langEnText.setTypeface(typeface);
            langLocalText.setTypeface(typeface);
            langEnText.setText(localLang.getLangEn());
            langLocalText.setText(localLang.getLangLocal());
            // INVISIBLE rather than GONE keeps the check mark's space in the row for unselected
            // languages.
            if (localLang.isSelected()){
                langSelected.setVisibility(View.VISIBLE);
            } else langSelected.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public LocalLangAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lang_row, parent, false);

        return new LocalLangAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LocalLangAdapter.MyViewHolder holder, int position) {
        LocalLang localLang = localLangList.get(position);
        // The listener is set on each bind, so it captures the LocalLang at the current position
        // rather than the one a recycled holder showed before.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(view, localLang));
        holder.bind(localLang);
    }

    @Override
    public int getItemCount() {
        return localLangList.size();
    }
}
