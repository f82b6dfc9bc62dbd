/*
 * Stand-in for JOGL 1's com.sun.opengl.util.Screenshot: reads the current context's read buffer
 * and writes it with ImageIO in the format the file's extension names.
 */
package com.sun.opengl.util;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

public class Screenshot {
    public static void writeToFile(File file, int width, int height) throws IOException {
        GL gl = GLContext.getCurrentGL();
        String name = file.getName();
        String suffix = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        // Formats without alpha (e.g. JPEG) cannot take an ARGB image.
        boolean alpha = suffix.equals("png") || suffix.equals("tif") || suffix.equals("tiff");
        AWTGLReadBufferUtil reader = new AWTGLReadBufferUtil(gl.getGLProfile(), alpha);
        if (!ImageIO.write(reader.readPixelsToBufferedImage(gl, 0, 0, width, height, true), suffix, file)) {
            throw new IOException("Unsupported file format " + suffix);
        }
    }
}
