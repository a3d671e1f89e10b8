package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for the discrete-scrollview library's DiscreteScrollItemTransformer (the library is not
 * served): changes an item view by its place, where position 0 is the centre, -1 one item before
 * it and 1 one item after it (values are clamped to -1 .. 1).
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
