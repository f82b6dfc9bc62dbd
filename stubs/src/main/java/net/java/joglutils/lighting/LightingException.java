/*
 * Stand-in for joglutils' lighting.LightingException, which is not served anywhere: the unchecked
 * exception Light throws when Phong shading cannot be had (no GLSL shaders on the OpenGL context,
 * or the Phong program did not compile or link). Its message says why.
 */
package net.java.joglutils.lighting;

@SuppressWarnings("serial")
public class LightingException extends RuntimeException {
    public LightingException(String message) {
        super(message);
    }
}
