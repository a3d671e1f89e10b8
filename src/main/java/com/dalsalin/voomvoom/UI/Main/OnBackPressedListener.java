/*
 * Callback contract whose single method handles a back press.
 */
package com.dalsalin.voomvoom.UI.Main;

public interface OnBackPressedListener {
    public void onBackPressed();
}
