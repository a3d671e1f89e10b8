package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's GifImageView (the served library decodes through an
 * Android-only native library, which can't load on the JVM): an ImageView whose android:src, when
 * it names a .gif resource, is shown as a GifDrawable (getDrawable() can be cast to GifDrawable).
 * Other sources are shown as an ImageView shows them.
 */
public class GifImageView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (src != 0 && isGif(src)) {
                try {
                    setImageDrawable(new GifDrawable(getResources(), src));
                } catch (IOException e) {
                    // Not decodable: keep what ImageView made of it.
                }
            }
        }
    }

    private boolean isGif(int resId) {
        TypedValue value = new TypedValue();
        try {
            getResources().getValue(resId, value, true);
        } catch (RuntimeException e) {
            return false;
        }
        return value.string != null && value.string.toString().toLowerCase().endsWith(".gif");
    }
}
