package com.dalsalin.voomvoom.UI.OBDSlides

/**
 * OBD intro slide 2 (OBDSlidesActivity): the OBD-II Bluetooth adapter to get.
 */
class SlideOBDAdapterFragment : SlideOBDLayoutFragment() {

    companion object {
        fun newInstance(layoutResId: Int) = SlideOBDAdapterFragment().withLayout(layoutResId)
    }
}
