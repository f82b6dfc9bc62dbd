/*
 * Stand-in for joglutils' lighting.Light, which is not served anywhere: one OpenGL light
 * (GL_LIGHT0 + its number) with ambient, diffuse and specular colours and a homogeneous position
 * (w = 0 is a directional light). Drawn either by fixed-function lighting or, when Phong shaded,
 * by a small GLSL 1.10 program that lights each pixel from the same GL light and material state.
 *
 * A shader program belongs to one GL context, and the project draws in several (two windows in
 * dual-window stereo, off-screen buffers), so the program is made once per context, when first
 * needed, and looked up by the current context. If Phong shading cannot be had, enable switches
 * the light back to fixed-function lighting and throws LightingException once, and from then on
 * setPhongShaded(true) is refused with the same reason.
 */
package net.java.joglutils.lighting;

import java.awt.Color;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

import com.jogamp.opengl.GLContext;

public class Light {
    private static final String VERTEX_SHADER = String.join("\n",
            "#version 110",
            "varying vec3 normal;",
            "varying vec3 eyePosition;",
            "void main() {",
            "    vec4 eye = gl_ModelViewMatrix * gl_Vertex;",
            "    eyePosition = eye.xyz / eye.w;",
            "    normal = gl_NormalMatrix * gl_Normal;",
            "    gl_FrontColor = gl_Color;",
            "    gl_BackColor = gl_Color;",
            "    gl_Position = ftransform();",
            "}");

    /*
     * The fixed-function lighting equation (no spotlight or attenuation, infinite viewer) per
     * pixel. The colour-material flags take the material ambient/diffuse from the vertex colour.
     */
    private static final String FRAGMENT_SHADER = String.join("\n",
            "#version 110",
            "uniform int lightNumber;",
            "uniform bool ambientFromColor;",
            "uniform bool diffuseFromColor;",
            "varying vec3 normal;",
            "varying vec3 eyePosition;",
            "void main() {",
            "    vec3 n = normalize(normal);",
            "    vec4 lightPosition = gl_LightSource[lightNumber].position;",
            "    vec3 l = normalize(lightPosition.w == 0.0 ? lightPosition.xyz",
            "            : lightPosition.xyz / lightPosition.w - eyePosition);",
            "    vec3 h = normalize(l + vec3(0.0, 0.0, 1.0));",
            "    float diffuseTerm = max(dot(n, l), 0.0);",
            "    float nDotH = max(dot(n, h), 0.0);",
            "    float specularTerm = diffuseTerm > 0.0 && nDotH > 0.0",
            "            ? pow(nDotH, gl_FrontMaterial.shininess) : 0.0;",
            "    vec4 materialAmbient = ambientFromColor ? gl_Color : gl_FrontMaterial.ambient;",
            "    vec4 materialDiffuse = diffuseFromColor ? gl_Color : gl_FrontMaterial.diffuse;",
            "    vec3 color = gl_FrontMaterial.emission.rgb",
            "            + materialAmbient.rgb * (gl_LightModel.ambient.rgb",
            "                    + gl_LightSource[lightNumber].ambient.rgb)",
            "            + materialDiffuse.rgb * gl_LightSource[lightNumber].diffuse.rgb * diffuseTerm",
            "            + gl_FrontMaterial.specular.rgb * gl_LightSource[lightNumber].specular.rgb",
            "                    * specularTerm;",
            "    gl_FragColor = vec4(color, materialDiffuse.a);",
            "}");

    /** The Phong program of each GL context; weak, so a destroyed context's entry goes away. */
    private static final Map<Object, PhongProgram> PROGRAMS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Why Phong shading failed, once it has failed on some context; null until then. */
    private static volatile String phongFailure;

    private int lightNumber;
    private Color ambient = Color.BLACK;
    private Color diffuse = Color.WHITE;
    private Color specular = Color.WHITE;
    /** OpenGL's default: directional, along +z. */
    private final float[] position = { 0, 0, 1, 0 };
    private boolean phongShaded;
    private boolean ambientFromColor;
    private boolean diffuseFromColor;

    /** Light n is GL_LIGHT0 + n. */
    public void setLightNumber(int lightNumber) {
        this.lightNumber = lightNumber;
    }

    public Color getAmbient() {
        return ambient;
    }

    public void setAmbient(Color ambient) {
        this.ambient = ambient;
    }

    public Color getDiffuse() {
        return diffuse;
    }

    public void setDiffuse(Color diffuse) {
        this.diffuse = diffuse;
    }

    public Color getSpecular() {
        return specular;
    }

    public void setSpecular(Color specular) {
        this.specular = specular;
    }

    /** Sets x, y and z; w stays as it was (0, directional, unless set otherwise). */
    public void setLightPosition(float x, float y, float z) {
        setLightPosition(x, y, z, position[3]);
    }

    public void setLightPosition(float x, float y, float z, float w) {
        position[0] = x;
        position[1] = y;
        position[2] = z;
        position[3] = w;
    }

    /** A copy of x, y, z and w. */
    public float[] getLightPosition() {
        return position.clone();
    }

    public boolean isPhongShaded() {
        return phongShaded;
    }

    /**
     * @throws LightingException when turning Phong shading on after it has already failed on a GL
     *             context; the light is then left as it was
     */
    public void setPhongShaded(boolean phongShaded) {
        if (phongShaded && phongFailure != null) {
            throw new LightingException(phongFailure);
        }
        this.phongShaded = phongShaded;
    }

    /**
     * Which material colours the Phong shader takes from the vertex colour, as
     * glColorMaterial(GL_AMBIENT_AND_DIFFUSE) does for fixed-function lighting.
     */
    public void setPhongColorMaterial(boolean ambientFromColor, boolean diffuseFromColor) {
        this.ambientFromColor = ambientFromColor;
        this.diffuseFromColor = diffuseFromColor;
    }

    /**
     * Makes the Phong program for the current GL context, if it has none yet. It does not throw:
     * a failure is kept and reported by the next enable of a Phong-shaded light.
     */
    public static void initializePhongShader(GL gl) {
        phongProgram(gl);
    }

    /** Sets the light number, then enables the light as enable(gl) does. */
    public void enable(GL gl, int lightNumber) {
        setLightNumber(lightNumber);
        enable(gl);
    }

    /**
     * Turns on GL_LIGHTING and this light and sets the light's colours (not its position: that
     * is apply's, since it is transformed by the modelview matrix of the moment). A Phong-shaded
     * light binds the context's Phong program; otherwise the Phong program is unbound.
     *
     * @throws LightingException when Phong shaded and the Phong program cannot be made on this
     *             context; the light is then switched to fixed-function lighting and is enabled
     */
    public void enable(GL gl) {
        gl.glEnable(GL.GL_LIGHTING);
        gl.glEnable(GL.GL_LIGHT0 + lightNumber);
        applyColors(gl);
        if (!phongShaded) {
            unbindProgram(gl);
            return;
        }
        PhongProgram program = phongProgram(gl);
        if (program.id == 0) {
            phongShaded = false;
            throw new LightingException(program.failure + "; using fixed-function lighting instead");
        }
        gl.glUseProgram(program.id);
        gl.glUniform1i(program.lightNumberAt, lightNumber);
        gl.glUniform1i(program.ambientFromColorAt, ambientFromColor ? 1 : 0);
        gl.glUniform1i(program.diffuseFromColorAt, diffuseFromColor ? 1 : 0);
    }

    /** Turns this light off and unbinds the Phong program; GL_LIGHTING is left as it is. */
    public void disable(GL gl) {
        gl.glDisable(GL.GL_LIGHT0 + lightNumber);
        unbindProgram(gl);
    }

    /** glLightfv of the colours and of the position (transformed by the current modelview). */
    public void apply(GL gl) {
        applyColors(gl);
        gl.glLightfv(GL.GL_LIGHT0 + lightNumber, GL.GL_POSITION, position, 0);
    }

    private void applyColors(GL gl) {
        int light = GL.GL_LIGHT0 + lightNumber;
        gl.glLightfv(light, GL.GL_AMBIENT, ambient.getRGBComponents(null), 0);
        gl.glLightfv(light, GL.GL_DIFFUSE, diffuse.getRGBComponents(null), 0);
        gl.glLightfv(light, GL.GL_SPECULAR, specular.getRGBComponents(null), 0);
    }

    /** Only a context that has a Phong program can have it bound. */
    private static void unbindProgram(GL gl) {
        PhongProgram program = PROGRAMS.get(contextKey(gl));
        if (program != null && program.id != 0) {
            gl.glUseProgram(0);
        }
    }

    /*
     * The current GL context, not the GL object: DebugGL wraps the same context in another GL.
     */
    private static Object contextKey(GL gl) {
        GLContext current = GLContext.getCurrent();
        return current != null ? current : gl;
    }

    private static PhongProgram phongProgram(GL gl) {
        Object key = contextKey(gl);
        PhongProgram program = PROGRAMS.get(key);
        if (program == null) {
            program = new PhongProgram(gl);
            PROGRAMS.put(key, program);
            if (program.failure != null) {
                phongFailure = program.failure;
            }
        }
        return program;
    }

    /** The Phong program made on one context, or why it could not be made (id 0). */
    private static final class PhongProgram {
        int id;
        String failure;
        int lightNumberAt;
        int ambientFromColorAt;
        int diffuseFromColorAt;

        PhongProgram(GL gl) {
            if (!gl.isFunctionAvailable("glCreateShader") || !gl.isFunctionAvailable("glUseProgram")) {
                failure = "this OpenGL context has no GLSL shaders (OpenGL 2.0 is needed)";
                return;
            }
            try {
                int program = gl.glCreateProgram();
                gl.glAttachShader(program, compile(gl, GL.GL_VERTEX_SHADER, VERTEX_SHADER, "vertex"));
                gl.glAttachShader(program, compile(gl, GL.GL_FRAGMENT_SHADER, FRAGMENT_SHADER, "fragment"));
                gl.glLinkProgram(program);
                int[] status = new int[1];
                gl.glGetProgramiv(program, GL.GL_LINK_STATUS, status, 0);
                if (status[0] == 0) {
                    byte[] log = new byte[4096];
                    int[] length = new int[1];
                    gl.glGetProgramInfoLog(program, log.length, length, 0, log, 0);
                    failure = "the Phong shader program did not link: " + new String(log, 0, length[0]).trim();
                    return;
                }
                lightNumberAt = gl.glGetUniformLocation(program, "lightNumber");
                ambientFromColorAt = gl.glGetUniformLocation(program, "ambientFromColor");
                diffuseFromColorAt = gl.glGetUniformLocation(program, "diffuseFromColor");
                id = program;
            } catch (LightingException | GLException e) {
                failure = e.getMessage();
            }
        }

        private static int compile(GL gl, int type, String source, String name) {
            int shader = gl.glCreateShader(type);
            gl.glShaderSource(shader, 1, new String[] { source }, new int[] { source.length() }, 0);
            gl.glCompileShader(shader);
            int[] status = new int[1];
            gl.glGetShaderiv(shader, GL.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                byte[] log = new byte[4096];
                int[] length = new int[1];
                gl.glGetShaderInfoLog(shader, log.length, length, 0, log, 0);
                throw new LightingException("the Phong " + name + " shader did not compile: "
                        + new String(log, 0, length[0]).trim());
            }
            return shader;
        }
    }
}
