/*
 * Fits the dial image, with its proportions kept, into the middle of the padded area. It then
 * draws a needle from the centre, 0.8 times half the smaller side long, at an angle set linearly
 * by speed from startDegree to endDegree. speedTo changes speed at once or animates it, and each
 * change redraws the view. With the defaults, speed 50 on a 0 to 100 scale gives 135 + 0.5 × 270 =
 * 270 degrees, and since y grows downward the needle points straight up.
 */
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dalsalin.voomvoom.R;

/**
 * Stand-in for the speedviewlib library's ImageSpeedometer (the library is not served): a gauge
 * whose dial is an image (setImageSpeedometer, or sv_image) and whose needle points at the speed.
 * The needle turns clockwise from sv_startDegree (at sv_minSpeed) to sv_endDegree (at
 * sv_maxSpeed); 0 degrees is "3 o'clock". speedTo moves the needle to a speed, at once or over a
 * duration. Attributes: res/values/attrs_stubs.xml (ImageSpeedometer).
 */
public class ImageSpeedometer extends View {

    private float minSpeed = 0f;
    private float maxSpeed = 100f;
    private int startDegree = 135;
    private int endDegree = 405;
    private Bitmap image;
    private float speed;
    private ValueAnimator animator;

    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect imageSource = new Rect();
    private final RectF imageTarget = new RectF();

    public ImageSpeedometer(Context context) {
        this(context, null);
    }

    public ImageSpeedometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSpeedometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageSpeedometer, defStyleAttr, 0);
        try {
            minSpeed = a.getFloat(R.styleable.ImageSpeedometer_sv_minSpeed, minSpeed);
            maxSpeed = a.getFloat(R.styleable.ImageSpeedometer_sv_maxSpeed, maxSpeed);
            startDegree = a.getInt(R.styleable.ImageSpeedometer_sv_startDegree, startDegree);
            endDegree = a.getInt(R.styleable.ImageSpeedometer_sv_endDegree, endDegree);
            needlePaint.setColor(a.getColor(R.styleable.ImageSpeedometer_sv_indicatorColor, Color.RED));
            needlePaint.setStrokeWidth(a.getDimension(R.styleable.ImageSpeedometer_sv_indicatorWidth, 4 * density));
            int imageRes = a.getResourceId(R.styleable.ImageSpeedometer_sv_image, 0);
            if (imageRes != 0) {
                image = BitmapFactory.decodeResource(getResources(), imageRes);
            }
        } finally {
            a.recycle();
        }
        if (maxSpeed <= minSpeed) {
            maxSpeed = minSpeed + 1f;
        }
        speed = minSpeed;
    }

    /** The dial image, drawn to fit the view (keeping its proportions). */
    public void setImageSpeedometer(Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    /**
     * Moves the needle to speed (kept within min and max speed); over moveDuration milliseconds,
     * or at once when moveDuration is 0.
     */
    public void speedTo(float speed, long moveDuration) {
        float target = Math.max(minSpeed, Math.min(maxSpeed, speed));
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (moveDuration <= 0) {
            this.speed = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(this.speed, target);
        animator.setDuration(moveDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            this.speed = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** The speed the needle points at now. */
    public float getSpeed() {
        return speed;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
            float scale = Math.min(width / image.getWidth(), height / image.getHeight());
            float w = image.getWidth() * scale;
            float h = image.getHeight() * scale;
            imageSource.set(0, 0, image.getWidth(), image.getHeight());
            imageTarget.set(left + (width - w) / 2f, top + (height - h) / 2f,
                    left + (width + w) / 2f, top + (height + h) / 2f);
            canvas.drawBitmap(image, imageSource, imageTarget, imagePaint);
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        float radius = Math.min(width, height) / 2f * 0.8f;
        double degree = startDegree + (speed - minSpeed) / (maxSpeed - minSpeed) * (endDegree - startDegree);
        double radians = Math.toRadians(degree);
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(radians)),
                cy + (float) (radius * Math.sin(radians)), needlePaint);
        canvas.drawCircle(cx, cy, needlePaint.getStrokeWidth() * 1.5f, needlePaint);
    }
}
