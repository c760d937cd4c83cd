package com.elvolor.controlpanel;

/**
 * Declares the flashlight permission name as a constant inside the app package.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission which allows applications turn on and off the device flashlight.
         */
        public static final  java.lang.String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
