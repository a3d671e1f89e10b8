package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for the discrete-scrollview library's Pivot (the library is not served): the point of an
 * item view that ScaleTransformer scales about.
 */
public class Pivot {

    /** Horizontal pivot. */
    public enum X {
        LEFT, CENTER, RIGHT;

        void set(View view) {
            switch (this) {
                case LEFT:
                    view.setPivotX(0f);
                    break;
                case RIGHT:
                    view.setPivotX(view.getWidth());
                    break;
                default:
                    view.setPivotX(view.getWidth() * 0.5f);
                    break;
            }
        }
    }

    /** Vertical pivot. */
    public enum Y {
        TOP, CENTER, BOTTOM;

        void set(View view) {
            switch (this) {
                case TOP:
                    view.setPivotY(0f);
                    break;
                case BOTTOM:
                    view.setPivotY(view.getHeight());
                    break;
                default:
                    view.setPivotY(view.getHeight() * 0.5f);
                    break;
            }
        }
    }

    private Pivot() {
    }
}
