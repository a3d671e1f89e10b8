package com.dalsalin.voomvoom.UI.OBDSlides

/**
 * OBD intro slide 7 (OBDSlidesActivity): the pro-driver subscription.
 */
class SlideOBDSubscriptionFragment : SlideOBDLayoutFragment() {

    companion object {
        fun newInstance(layoutResId: Int) = SlideOBDSubscriptionFragment().withLayout(layoutResId)
    }
}
