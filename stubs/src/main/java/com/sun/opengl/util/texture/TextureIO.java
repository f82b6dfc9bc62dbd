/*
 * Stand-in for JOGL 1's com.sun.opengl.util.texture.TextureIO: makes a texture on the current
 * context from an image through JOGL 2's AWTTextureIO.
 */
package com.sun.opengl.util.texture;

import java.awt.image.BufferedImage;

import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

public class TextureIO {
    public static Texture newTexture(BufferedImage image, boolean mipmap) {
        return new Texture(AWTTextureIO.newTexture(GLContext.getCurrentGL().getGLProfile(), image, mipmap));
    }
}
