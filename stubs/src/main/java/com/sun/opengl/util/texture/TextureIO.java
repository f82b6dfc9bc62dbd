/*
 * Stand-in for JOGL 1's com.sun.opengl.util.texture.TextureIO: makes a texture on the current
 * context from an image through JOGL 2's AWTTextureIO. JOGL 2 has no pixel format for images of
 * more than 8 bits a sample, so those are first drawn into an 8-bit ARGB image.
 */
package com.sun.opengl.util.texture;

import java.awt.image.BufferedImage;

import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

public class TextureIO {
    public static Texture newTexture(BufferedImage image, boolean mipmap) {
        if (image.getColorModel().getComponentSize(0) > 8) {
            BufferedImage argb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            argb.getGraphics().drawImage(image, 0, 0, null);
            image = argb;
        }
        return new Texture(AWTTextureIO.newTexture(GLContext.getCurrentGL().getGLProfile(), image, mipmap));
    }
}
