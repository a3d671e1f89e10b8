package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dalsalin.voomvoom.R;

/**
 * Stand-in for the IndicatorSeekBar library's IndicatorSeekBar (the library is not served): a seek
 * bar over whole numbers from isb_min to isb_max that reports every change to its
 * OnSeekChangeListener (progress, whether the user made it, the nearest tick's text). With
 * isb_ticks_count >= 2 it has evenly spaced ticks and takes tick values only (the thumb jumps from
 * tick to tick); with isb_show_tick_texts the texts of isb_tick_texts_array are drawn under the
 * ticks. Attributes: res/values/attrs_stubs.xml (IndicatorSeekBar).
 */
public class IndicatorSeekBar extends AppCompatSeekBar {

    private OnSeekChangeListener onSeekChangeListener;
    private int ticksCount;
    private CharSequence[] tickTexts;
    private boolean showTickTexts;
    private int tickTextPadding;
    private boolean snappingFromUser;
    private final Paint tickTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar, defStyleAttr, 0);
        try {
            int min = Math.round(a.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0f));
            int max = Math.round(a.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100f));
            setMin(0);
            setMax(Math.max(min, max));
            setMin(min);
            setProgress(Math.round(a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, min)));
            ticksCount = a.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0);
            tickTexts = a.getTextArray(R.styleable.IndicatorSeekBar_isb_tick_texts_array);
            showTickTexts = a.getBoolean(R.styleable.IndicatorSeekBar_isb_show_tick_texts, false);
        } finally {
            a.recycle();
        }
        tickTextPaint.setColor(Color.DKGRAY);
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        tickTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        if (showTickTexts && tickTexts != null) {
            Paint.FontMetrics metrics = tickTextPaint.getFontMetrics();
            tickTextPadding = (int) Math.ceil(metrics.descent - metrics.ascent);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + tickTextPadding);
        }
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (ticksCount >= 2) {
                    int tick = tickValue(nearestTick(progress));
                    if (tick != progress) {
                        // Only tick values: move to the nearest tick, which comes back here.
                        snappingFromUser = fromUser;
                        setProgress(tick);
                        return;
                    }
                    fromUser = fromUser || snappingFromUser;
                    snappingFromUser = false;
                }
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onSeeking(new SeekParams(progress, fromUser, tickTextFor(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        onSeekChangeListener = listener;
    }

    /** Sets the progress, rounded to a whole number. */
    public synchronized void setProgress(float progress) {
        super.setProgress(Math.round(progress));
    }

    private int nearestTick(int progress) {
        int span = getMax() - getMin();
        if (ticksCount < 2 || span <= 0) {
            return 0;
        }
        return Math.round((progress - getMin()) * (ticksCount - 1) / (float) span);
    }

    private int tickValue(int tick) {
        return getMin() + Math.round((getMax() - getMin()) * tick / (float) (ticksCount - 1));
    }

    private String tickTextFor(int progress) {
        if (tickTexts == null || tickTexts.length == 0) {
            return String.valueOf(progress);
        }
        int tick = ticksCount >= 2 ? nearestTick(progress)
                : Math.round((progress - getMin()) * (tickTexts.length - 1) / (float) Math.max(1, getMax() - getMin()));
        return String.valueOf(tickTexts[Math.max(0, Math.min(tickTexts.length - 1, tick))]);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showTickTexts || tickTexts == null || tickTexts.length == 0) {
            return;
        }
        int count = ticksCount >= 2 ? ticksCount : tickTexts.length;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() - getPaddingBottom() + tickTextPadding - tickTextPaint.getFontMetrics().descent;
        for (int i = 0; i < count && i < tickTexts.length; i++) {
            float x = count == 1 ? left + width / 2f : left + width * i / (count - 1);
            canvas.drawText(String.valueOf(tickTexts[i]), x, y, tickTextPaint);
        }
    }
}
