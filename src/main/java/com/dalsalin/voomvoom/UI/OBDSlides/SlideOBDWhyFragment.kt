package com.dalsalin.voomvoom.UI.OBDSlides

/**
 * OBD intro slide 1 (OBDSlidesActivity): why drive with an OBD-II adapter.
 */
class SlideOBDWhyFragment : SlideOBDLayoutFragment() {

    companion object {
        fun newInstance(layoutResId: Int) = SlideOBDWhyFragment().withLayout(layoutResId)
    }
}
