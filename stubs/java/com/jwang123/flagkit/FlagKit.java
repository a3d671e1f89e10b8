package com.jwang123.flagkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * Stand-in for the FlagKit library's FlagKit (the library and its flag images are not served): for
 * a country code it gives a small badge drawable that shows the code (e.g. "US") in a framed
 * rectangle, where the library would show the country's flag.
 */
public class FlagKit {

    private FlagKit() {
    }

    /** A badge for the two-letter country code (case does not matter). */
    public static Drawable drawableWithFlag(Context context, String countryCode) {
        String code = countryCode == null ? "" : countryCode.toUpperCase(Locale.US);
        return new CodeBadge(code, context.getResources().getDisplayMetrics().density);
    }

    private static class CodeBadge extends Drawable {
        private final String code;
        private final float density;
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF box = new RectF();

        CodeBadge(String code, float density) {
            this.code = code;
            this.density = density;
            fill.setColor(Color.rgb(0xEC, 0xEF, 0xF1));
            frame.setColor(Color.rgb(0x60, 0x7D, 0x8B));
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(density);
            text.setColor(Color.rgb(0x26, 0x32, 0x38));
            text.setTextAlign(Paint.Align.CENTER);
            text.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float inset = frame.getStrokeWidth() / 2f;
            box.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
            float corner = 2 * density;
            canvas.drawRoundRect(box, corner, corner, fill);
            canvas.drawRoundRect(box, corner, corner, frame);
            text.setTextSize(bounds.height() * 0.5f);
            Paint.FontMetrics metrics = text.getFontMetrics();
            float y = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(code, bounds.exactCenterX(), y, text);
        }

        @Override
        public int getIntrinsicWidth() {
            return Math.round(28 * density);
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.round(20 * density);
        }

        @Override
        public void setAlpha(int alpha) {
            fill.setAlpha(alpha);
            frame.setAlpha(alpha);
            text.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fill.setColorFilter(colorFilter);
            frame.setColorFilter(colorFilter);
            text.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
