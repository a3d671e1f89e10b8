package com.dalsalin.voomvoom.UI.OBDSlides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalsalin.voomvoom.R

/**
 * OBD intro slide 1 (OBDSlidesActivity): why drive with an OBD-II adapter.
 * Shows the layout given to newInstance (by default fragment_obd_slide_why).
 */
class SlideOBDWhyFragment : Fragment() {

    private var layoutResId: Int = R.layout.fragment_obd_slide_why

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null && requireArguments().containsKey(ARG_LAYOUT_RES_ID))
            layoutResId = requireArguments().getInt(ARG_LAYOUT_RES_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutResId, container, false)
    }

    /**
     * Factory for creating a fragment for the given layout resource
     */
    companion object {
        private const val ARG_LAYOUT_RES_ID = "layoutResId"

        fun newInstance(layoutResId: Int): SlideOBDWhyFragment {
            val fragment = SlideOBDWhyFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_LAYOUT_RES_ID, layoutResId)
            }
            return fragment
        }
    }
}
