package com.zallalor.timber;

/**
 * Holds constant permission names only; it is never instantiated.
 */
public final class Manifest {
    public static final class permission {
        /**
         * A C2DM permission of your app is needed for system to route C2DM messages.
         */
        public static final String C2D_MESSAGE = "com.appswedo.musicplayer.permission.C2D_MESSAGE";
    }
}
