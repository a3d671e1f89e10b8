package com.dalsalin.voomvoom.UI.OBDSlides

/**
 * OBD intro slide 3 (OBDSlidesActivity): where the car's OBD-II socket is.
 */
class SlideOBDSocketFragment : SlideOBDLayoutFragment() {

    companion object {
        fun newInstance(layoutResId: Int) = SlideOBDSocketFragment().withLayout(layoutResId)
    }
}
