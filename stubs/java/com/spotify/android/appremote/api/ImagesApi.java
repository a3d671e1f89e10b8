package com.spotify.android.appremote.api;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.types.ImageUri;

/**
 * Stand-in for the Spotify app remote's images (the Spotify app is a host that is not here): each
 * cover is a plain square in one colour taken from the image's address.
 */
public class ImagesApi {

    private static final int SIZE = 64;

    ImagesApi() {
    }

    public CallResult<Bitmap> getImage(ImageUri imageUri) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        int hash = imageUri.raw.hashCode();
        bitmap.eraseColor(Color.rgb((hash >> 16) & 0xFF, (hash >> 8) & 0xFF, hash & 0xFF));
        return new CallResult<>(bitmap);
    }
}
