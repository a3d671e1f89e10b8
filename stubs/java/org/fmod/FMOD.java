package org.fmod;

import android.content.Context;

/**
 * Stand-in for the FMOD Engine SDK's org.fmod.FMOD (FMOD is a sound renderer that can't be had
 * here). The app calls init before it creates an engine instance and close after it destroys it;
 * the native stand-in (stubs/native) does the rest.
 */
public class FMOD {

    private static Context sContext;

    public static boolean init(Context context) {
        sContext = context;
        return true;
    }

    public static void close() {
        sContext = null;
    }
}
