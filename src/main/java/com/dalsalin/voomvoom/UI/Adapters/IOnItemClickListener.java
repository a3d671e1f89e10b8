package com.dalsalin.voomvoom.UI.Adapters;

import android.view.View;

/**
 * Interface to know on click position by the recycler view car click .
 */
public interface IOnItemClickListener {
    /**
     * The object is whatever the adapter bound to the row, so receivers must cast it.
     */
    void onItemClick(View view, Object object);
}
