package com.synnapps.carouselview;

import android.view.View;

/**
 * Stand-in for the carouselview library's ViewListener (the library is not served): builds the
 * view of one carousel page.
 */
public interface ViewListener {
    View setViewForPosition(int position);
}
