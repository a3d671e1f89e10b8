package com.dalsalin.voomvoom.UI;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.dalsalin.voomvoom.R;

/**
 * A TextView whose text is painted with a left-to-right colour gradient (the tutorial video link
 * of HomeStandardFragment). Everything else is a plain TextView.
 */
public class GradientTextView extends AppCompatTextView {

    public GradientTextView(@NonNull Context context) {
        super(context);
    }

    public GradientTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The shader spans the view's width, so it is rebuilt whenever the size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            getPaint().setShader(new LinearGradient(0, 0, w, 0,
                    ContextCompat.getColor(getContext(), R.color.ui_gradient_text_start),
                    ContextCompat.getColor(getContext(), R.color.ui_gradient_text_end),
                    Shader.TileMode.CLAMP));
        } else {
            getPaint().setShader(null);
        }
    }
}
