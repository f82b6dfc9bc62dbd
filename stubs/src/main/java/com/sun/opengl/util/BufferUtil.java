/*
 * Stand-in for JOGL 1's com.sun.opengl.util.BufferUtil: direct buffers in native byte order, from
 * JOGL 2's Buffers.
 */
package com.sun.opengl.util;

import java.nio.FloatBuffer;

import com.jogamp.common.nio.Buffers;

public class BufferUtil {
    public static FloatBuffer newFloatBuffer(int numElements) {
        return Buffers.newDirectFloatBuffer(numElements);
    }
}
