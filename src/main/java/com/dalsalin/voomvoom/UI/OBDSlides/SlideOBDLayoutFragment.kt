package com.dalsalin.voomvoom.UI.OBDSlides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

private const val ARG_LAYOUT_RES_ID = "layoutResId"

/**
 * An OBD intro slide (OBDSlidesActivity) that shows the layout given to its newInstance.
 */
open class SlideOBDLayoutFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(requireArguments().getInt(ARG_LAYOUT_RES_ID), container, false)
    }
}

/**
 * Keeps the layout in the arguments, so a slide that is created again shows it too.
 */
internal fun <T : SlideOBDLayoutFragment> T.withLayout(layoutResId: Int): T {
    arguments = Bundle().apply { putInt(ARG_LAYOUT_RES_ID, layoutResId) }
    return this
}
