/*
 * Stand-in for joglutils' lighting.Material, which is not served anywhere: only the member the
 * project calls, which sets OpenGL's global (light model) ambient colour.
 */
package net.java.joglutils.lighting;

import java.awt.Color;

import javax.media.opengl.GL;

public class Material {
    private Material() {
    }

    /** glLightModelfv(GL_LIGHT_MODEL_AMBIENT) with the colour's red, green, blue and alpha. */
    public static void applyGlobalAmbient(GL gl, Color globalAmbient) {
        gl.glLightModelfv(GL.GL_LIGHT_MODEL_AMBIENT, globalAmbient.getRGBComponents(null), 0);
    }
}
