package com.dalsalin.voomvoom.UI.OBDSlides

/**
 * OBD intro slide 6 (OBDSlidesActivity): play the sound through the car speakers.
 */
class SlideOBDAuxFragment : SlideOBDLayoutFragment() {

    companion object {
        fun newInstance(layoutResId: Int) = SlideOBDAuxFragment().withLayout(layoutResId)
    }
}
