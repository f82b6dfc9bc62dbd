/*
 * Stand-in for JOGL 1's com.sun.opengl.impl.NativeLibLoader: loading JOGL's natives now means
 * starting JOGL 2, which unpacks and loads its own natives; a failure is an UnsatisfiedLinkError,
 * as it was in JOGL 1.
 */
package com.sun.opengl.impl;

import com.jogamp.opengl.GLProfile;

public class NativeLibLoader {
    private static boolean loadingEnabled = true;

    public static void enableLoading() {
        loadingEnabled = true;
    }

    public static void disableLoading() {
        loadingEnabled = false;
    }

    public static void loadCore() {
        if (!loadingEnabled) {
            return;
        }
        try {
            GLProfile.initSingleton();
            GLProfile.get(GLProfile.GL2);
        } catch (Throwable t) {
            UnsatisfiedLinkError e = new UnsatisfiedLinkError("JOGL could not start: " + t.getMessage());
            e.initCause(t);
            throw e;
        }
    }

    public static void loadAWTImpl() {
        if (loadingEnabled && !GLProfile.isAWTAvailable()) {
            throw new UnsatisfiedLinkError("JOGL has no AWT support here");
        }
    }
}
