/*
 * Draws a module's scene once or twice per frame through a StereoCamera and combines the two eye
 * images into quad-buffered stereo, one fixed eye, a plain single view, or a coloured anaglyph.
 * The listener is driven by JOGL: init sets up a display list and, for ANAGLYPH, picks the fastest
 * combining technique the context supports, trying shaders first, then the colour matrix, then
 * main memory. display then repeats the same per-eye sequence each time: camera.updateCamera,
 * module.preDraw, the geometry (display list or direct), module.postDraw. It merges the eyes
 * according to anaglyphMethod. Two static counters, shared by every instance, decide when the
 * module's recompile flag is cleared.
 */
package sddm;

import com.sun.opengl.util.Screenshot;

import java.awt.Color;
import java.io.File;
import java.nio.ByteBuffer;

import javax.media.opengl.DebugGL;
import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLException;
import javax.media.opengl.GLPbuffer;

/**
 * Each instance owns one display list name and, for the shader techniques, one program object,
 * both created in the GL context passed to init. Anaglyph colours are kept as float components in
 * 0..1 and can be changed between frames.
 */
public class SDDMListener implements GLEventListener {
    /**
     * Output modes fixed at construction. ANAGLYPH lets init choose a technique,
     * ANAGLYPH_FORCE_BASIC pins the main-memory one, the DUAL_WINDOW values draw one fixed eye,
     * and NONE takes the default single-view branch in display.
     */
    enum StereoMethod {
        OPENGL, DUAL_WINDOW_LEFT, DUAL_WINDOW_RIGHT, ANAGLYPH, ANAGLYPH_FORCE_BASIC, NONE
    };

    /**
     * Ways display can merge the two eye renderings into one coloured image; the field defaults to
     * MEMORY until init selects another.
     */
    private enum AnaglyphMethod {

        MEMORY, MEMORY_ACCUM, TEXTURE_MODULATE, ARB, BUILTIN,
        COLOR_MATRIX_AUXBUFF, COLOR_MATRIX_2BUFF,
        COLOR_MATRIX_PBUFF
    };
    /**
     * Eye alternation depends on this camera: the two-iteration loops in display draw one eye per
     * pass.
     */
    private StereoCamera camera;
    private StereoMethod method;
    private SDDModule module;
    private File ssFile;
    /**
     * Name returned by glGenLists in init; valid only in that context, and filled in display
     * whenever the module asks for a rebuild.
     */
    private int mainDisplayList;
    /**
     * Program object built by configLuminizer; used only when anaglyphMethod is BUILTIN or ARB.
     */
    private int luminizerShaderProgram;
    /**
     * Column-major 4x4 matrix loaded into GL_COLOR for the colour-matrix techniques; it stays null
     * unless setupColorMatrixAna succeeds.
     */
    float[] colorMatrix;
    /**
     * Incremented by every constructor; display uses it to restart the shared recompile countdown.
     */
    static int numOfInstances = 0;
    /**
     * Countdown shared by all listeners: each listener that rebuilds its list decrements it, and
     * reaching zero clears the module's flag. For example, with three listeners built, the third
     * rebuild clears the flag and resets the count to 3.
     */
    private static int numOfListenersToRecompile = 0;
    private boolean debugEnabled;
    private AnaglyphMethod anaglyphMethod = AnaglyphMethod.MEMORY;
    /**
     * On by default, so every display call prints its drawing time to standard error until turned
     * off.
     */
    private boolean measureFps = true;
    /**
     * Eye tints as 0..1 components; the constructor starts with a pure blue left eye and a pure
     * red right eye.
     */
    private float lColorRed, lColorGreen, lColorBlue;
    private float rColorRed, rColorBlue, rColorGreen;
    GLPbuffer anaPBuffer;

    /**
     * Same as the three-argument constructor, with a freshly created camera.
     */
    public SDDMListener(SDDModule mod, StereoMethod method) {
        this(mod, method, new StereoCamera());
    }

    public SDDMListener(SDDModule mod, StereoMethod method, StereoCamera camera) {
        this.camera = camera;
        this.method = method;
        this.module = mod;

        // Only read in init, so setDebugEnabled must be called before the context is initialised
        // to take effect.
        debugEnabled = false;
        rColorRed = 1;
        rColorBlue = 0;
        rColorGreen = 0;
        lColorBlue = 1;
        lColorGreen = 0;
        lColorRed = 0;


        ssFile = null;
        // Counting this listener into the pending recompile makes a rebuild already requested wait
        // for this listener too.
        numOfListenersToRecompile++;
        numOfInstances++;
    }

    /**
     * Recomputes the camera's aspect ratio from the new size; the float casts give 800x600 a ratio
     * of 1.333 rather than integer 1.
     */
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        StereoCamera.FrustumSettings fs = camera.getFrustumSettings();
        fs.screenAspectRatio = (float) width / (float) height;
        // Writes the edited settings back so the camera uses the new ratio on its next update.
        camera.setFrustumSettings(fs);

        module.resize(drawable.getGL(), x, y, width, height);
    }

    /**
     * Runs once per GL context. The module is initialised first, the display list is reserved
     * next, and the anaglyph technique is chosen last.
     */
    public void init(GLAutoDrawable drawable) {
        module.init(drawable.getGL());

        // The wrap happens after module.init, so only calls made from here on go through DebugGL;
        // gl is fetched again below to pick up the wrapper.
        if (debugEnabled) {
            drawable.setGL(new DebugGL(drawable.getGL()));
        }
        GL gl = drawable.getGL();
        mainDisplayList = gl.glGenLists(1);
        // Asks the module to mark its geometry for recompilation, so the first display with
        // display lists on fills the new list.
        module.recompileDisplayList();

        // Fallback chain: shader, then colour matrix, then main memory. If the shader setup failed
        // after assigning BUILTIN or ARB, that value is overwritten either by the colour-matrix
        // choice or by MEMORY here.
        if (method == StereoMethod.ANAGLYPH) {
            if (!setupShaderAna(drawable)) {
                if (!setupColorMatrixAna(drawable)) {
                    anaglyphMethod = AnaglyphMethod.MEMORY;
                    System.err.println("Couldn't use fast anaglyph techniques - defaulting to SLOW main memory method.");
                }
            }
        } else if (method == StereoMethod.ANAGLYPH_FORCE_BASIC) {
            anaglyphMethod = AnaglyphMethod.MEMORY;
            System.out.println("Using basic Memory anaglyph technique by user request.");
        }

    }

    /**
     * Prefers the OpenGL 2.0 core entry point and falls back to the ARB extension. It returns
     * false when neither is present or when a GLException is thrown while building the program, so
     * init can try the colour matrix next.
     */
    private boolean setupShaderAna(GLAutoDrawable drawable) {
        GL gl = drawable.getGL();
        try {
            if (gl.isFunctionAvailable("glCreateShader")) {
                anaglyphMethod = AnaglyphMethod.BUILTIN;
                System.out.println("Using OpenGL 2.0 Builtin GLSL for Anaglyph Rendering");
                luminizerShaderProgram = configLuminizer(gl, false);
                return true;
            } else if (gl.isFunctionAvailable("glCreateShaderObjectARB")) {
                anaglyphMethod = AnaglyphMethod.ARB;
                System.out.println("Using GLSL Extensions for OpenGL for Anaglyph Rendering");
                luminizerShaderProgram = configLuminizer(gl, true);
                return true;
            }
        } catch (GLException e) {
            System.err.println("Error setting up shader, using alternative anaglyph methods");
            return false;
        }
        return false;
    }

    /**
     * Accepts the front/back-buffer variant when no auxiliary buffer exists.
     */
    private boolean setupColorMatrixAna(GLAutoDrawable drawable) {
        return setupColorMatrixAna(drawable, false);
    }

    /**
     * Needs the colour matrix, either from GL_SGI_color_matrix or from the ARB imaging subset. It
     * uses an auxiliary buffer when the context has one; otherwise, unless requireAux is true, it
     * composites through the front buffer.
     */
    private boolean setupColorMatrixAna(GLAutoDrawable drawable, boolean requireAux) {
        GL gl = drawable.getGL();
        if (gl.isExtensionAvailable("GL_SGI_color_matrix") || gl.isExtensionAvailable("GL_ARB_imaging")) {
            int[] auxBuffNum = new int[1];
            gl.glGetIntegerv(GL.GL_AUX_BUFFERS, auxBuffNum, 0);
            if (auxBuffNum[0] > 0) {
                anaglyphMethod = AnaglyphMethod.COLOR_MATRIX_AUXBUFF;
                System.out.println("Using Color Matrix With Auxiliary Buffer");
            } else if (!requireAux) {
                anaglyphMethod = AnaglyphMethod.COLOR_MATRIX_2BUFF;
                // In the front/back variant display composites straight into the front buffer, so
                // automatic swapping is switched off to keep the back buffer from replacing the
                // result.
                drawable.setAutoSwapBufferMode(false);
                System.out.println("Using Color Matrix With Front/Back Buffer");
            } else {
                System.err.println("Color Matrix was supported, but no Aux buffer Available");
                return false;
            }
            //setup color matrix
            colorMatrix = new float[16];
            // Identity to start with; display rewrites the upper 3x3 block per eye. Index 15 stays
            // 1, so alpha passes through the matrix unchanged.
            colorMatrix[0] = 1;
            colorMatrix[5] = 1;
            colorMatrix[10] = 1;
            colorMatrix[15] = 1;
            return true;
        }
        return false;
    }

    /**
     * Builds a program that draws a texture as grey scaled by the current colour, using either the
     * ARB object calls or the core calls; both paths take the same steps and return the linked
     * program's name.
     */
    private int configLuminizer(GL gl, boolean arb) {
        // A pass-through vertex stage that forwards the vertex colour, the fixed-function position
        // and texture unit 0's coordinates to the fragment stage.
        String vertSource[] = {
                "void main()\n",
                "{\n",
                "gl_FrontColor = gl_Color;\n",
                "gl_Position = ftransform();\n",
                "gl_TexCoord[0] = gl_MultiTexCoord0;\n",
                "}\n"
            };

        // Luminance is the plain mean of R, G and B, multiplied by the vertex colour and keeping
        // the texel's alpha. For example, texel (0.9, 0.3, 0.0) gives 0.4, and a red tint (1, 0,
        // 0) turns it into (0.4, 0, 0).
        String fragSource[] = {
                "uniform sampler2D screenCap;\n",
                "void main()\n",
                "{\n",
                "vec2 texCoord= gl_TexCoord[0].st;\n",
                "vec4 texColor = texture2D(screenCap,texCoord);\n",
                "float lum = (texColor.r+texColor.g+texColor.b)/3.0;\n",
                "vec3 mainColor = lum*gl_Color.rgb;\n",
                "gl_FragColor = vec4(mainColor,texColor.a);\n",
                "}\n"
            };

        int prog = -1;

        if (arb) {
            int fragShader = gl.glCreateShaderObjectARB(GL.GL_FRAGMENT_SHADER);
            int vertShader = gl.glCreateShaderObjectARB(GL.GL_VERTEX_SHADER);

            //lengths of each source line
            int[] fragLengths = new int[fragSource.length];
            // Each source line is handed over with its explicit character count, so no terminator
            // is needed.
            for (int i = 0; i < fragLengths.length; i++) {
                fragLengths[i] = fragSource[i].length();
            }
            int[] vertLengths = new int[vertSource.length];
            for (int i = 0; i < vertLengths.length; i++) {
                vertLengths[i] = vertSource[i].length();
            }


            gl.glShaderSourceARB(fragShader, fragSource.length, fragSource, fragLengths, 0);
            gl.glShaderSourceARB(vertShader, vertSource.length, vertSource, vertLengths, 0);

            // Both stages are compiled before the program is created and linked; the order between
            // the two compiles does not matter.
            gl.glCompileShaderARB(vertShader);
            gl.glCompileShaderARB(fragShader);
            prog = gl.glCreateProgramObjectARB();
            gl.glAttachObjectARB(prog, vertShader);
            gl.glAttachObjectARB(prog, fragShader);
            gl.glLinkProgramARB(prog);
        } else {
            // Same steps as the ARB branch, using the core OpenGL 2.0 functions.
            int fragShader = gl.glCreateShader(GL.GL_FRAGMENT_SHADER);
            int vertShader = gl.glCreateShader(GL.GL_VERTEX_SHADER);

            //lengths of each source line
            int[] fragLengths = new int[fragSource.length];
            for (int i = 0; i < fragLengths.length; i++) {
                fragLengths[i] = fragSource[i].length();
            }
            int[] vertLengths = new int[vertSource.length];
            for (int i = 0; i < vertLengths.length; i++) {
                vertLengths[i] = vertSource[i].length();
            }


            gl.glShaderSource(fragShader, fragSource.length, fragSource, fragLengths, 0);
            gl.glShaderSource(vertShader, vertSource.length, vertSource, vertLengths, 0);

            gl.glCompileShader(vertShader);
            gl.glCompileShader(fragShader);
            prog = gl.glCreateProgram();
            gl.glAttachShader(prog, vertShader);
            gl.glAttachShader(prog, fragShader);
            gl.glLinkProgram(prog);

        }
        return prog;
    }

    /**
     * Should avoid calling anything from SDDModule in here when possible
     * @param drawable
     */
    public void display(GLAutoDrawable drawable) {

        // Timestamps are only taken when measuring, and are reported after all drawing.
        long startTime = 0;
        long endTime = 0;
        if (measureFps) {
            startTime = System.nanoTime();
        }
        /* Some initial setup */
        GL gl = drawable.getGL();
        // The module's clear colour is applied every frame, because the MEMORY path overwrites it
        // with black.
        module.applyClearColor(gl);
        boolean dl = module.isDisplayListOn();
        if (dl) {
            // The list is compiled rather than executed here; the drawing branches below call it
            // afterwards.
            if (module.recompileDisplayList) {
                gl.glNewList(mainDisplayList, GL.GL_COMPILE);
                module.drawGeometry(gl);
                gl.glEndList();

                // Only the last listener to rebuild clears the module's flag, so every listener
                // sharing it compiles its own list before the request is dropped.
                if (--numOfListenersToRecompile <= 0) {
                    module.recompileDisplayList = false;
                    numOfListenersToRecompile = numOfInstances;
                }
            }
        }

        int dataSize;
        int[] viewportInfo = new int[4];
        // The viewport is read each frame so a resize is picked up. Its size gives the pixel
        // count, for example 640x480 = 307200 pixels, used to size the memory buffers.
        gl.glGetIntegerv(GL.GL_VIEWPORT, viewportInfo, 0);
        final int frameWidth = viewportInfo[2];
        final int frameHeight = viewportInfo[3];
        dataSize = frameWidth * frameHeight;
        final int frameX = viewportInfo[0];
        final int frameY = viewportInfo[1];

        /* Main Drawing Section */
        //clear the background and depth
        if (method == StereoMethod.OPENGL) {
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        } else {
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        }
        //go through and draw any needed eyes
        //global variables used:camera, gl

        switch (method) {
            // Quad-buffered stereo needs a stereo-capable drawable. Each pass selects the left or
            // right buffer from the camera's current side before the camera is updated.
            case OPENGL: { //OPENGL Stereo via double buffering
                for (int i = 0; i < 2; i++) {
                    if (camera.isRight()) {
                        gl.glDrawBuffer(GL.GL_RIGHT);
                    } else {
                        gl.glDrawBuffer(GL.GL_LEFT);
                    }
                    camera.updateCamera(gl);
                    module.preDraw(gl);
                    if (dl) {
                        gl.glCallList(mainDisplayList);
                    } else {
                        module.drawGeometry(gl);
                    }
                    module.postDraw(gl);
                }
                break;
            }//Stereo

            case ANAGLYPH:
            case ANAGLYPH_FORCE_BASIC: {
                switch (anaglyphMethod) {
                    case COLOR_MATRIX_PBUFF:
                    case COLOR_MATRIX_2BUFF:
                    case COLOR_MATRIX_AUXBUFF:
                        // The eyes are drawn into renderBuffer and composited through the colour
                        // matrix into drawBuffer. COLOR_MATRIX_PBUFF keeps these back/front
                        // defaults.
                        int drawBuffer = GL.GL_BACK;
                        int renderBuffer = GL.GL_FRONT;
                        switch (anaglyphMethod) {
                            case COLOR_MATRIX_PBUFF:
                                break;
                            case COLOR_MATRIX_2BUFF:
                                // Eyes go to the back buffer and the composite to the front, which
                                // is why init turned off auto swap for this variant.
                                drawBuffer = GL.GL_FRONT;
                                renderBuffer = GL.GL_BACK;
                                break;
                            case COLOR_MATRIX_AUXBUFF:
                                // Eyes go to AUX0 and the composite lands in the back buffer,
                                // which is then swapped as usual.
                                drawBuffer = GL.GL_BACK;
                                renderBuffer = GL.GL_AUX0;
                                break;
                        }
                        // The composite target is cleared once, so both eye copies blend over
                        // black.
                        gl.glDrawBuffer(drawBuffer);
                        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

                        for (int i = 0; i < 2; i++) {
                            gl.glDrawBuffer(renderBuffer);
                            // Each eye is drawn on a cleared render buffer and depth, not over the
                            // other eye.
                            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
                            // updateCamera switches eyes, so the side is read before it.
                            final boolean onRight = camera.isRight();
                            camera.updateCamera(gl);
                            module.preDraw(gl);
                            if (dl) {
                                gl.glCallList(mainDisplayList);
                            } else {
                                module.drawGeometry(gl);
                            }
                            module.postDraw(gl);

                            //set colormatrix
                            if (onRight) {
                                // Column-major layout: indices 0, 4 and 8 form the red output row,
                                // so red out = rColorRed*(R+G+B). For example, a pixel (0.2, 0.3,
                                // 0.1) with a pure red tint becomes (0.6, 0, 0); values above 1
                                // clamp.
                                colorMatrix[0] = rColorRed;
                                colorMatrix[4] = rColorRed;
                                colorMatrix[8] = rColorRed;
                                colorMatrix[1] = rColorGreen;
                                colorMatrix[5] = rColorGreen;
                                colorMatrix[9] = rColorGreen;
                                colorMatrix[2] = rColorBlue;
                                colorMatrix[6] = rColorBlue;
                                colorMatrix[10] = rColorBlue;
                            } else {
                                colorMatrix[0] = lColorRed;
                                colorMatrix[4] = lColorRed;
                                colorMatrix[8] = lColorRed;
                                colorMatrix[1] = lColorGreen;
                                colorMatrix[5] = lColorGreen;
                                colorMatrix[9] = lColorGreen;
                                colorMatrix[2] = lColorBlue;
                                colorMatrix[6] = lColorBlue;
                                colorMatrix[10] = lColorBlue;
                            }
                            // Pops after the copy to restore pixel transfer, matrix mode and
                            // blending; the colour-matrix contents themselves are not part of this
                            // attribute state.
                            gl.glPushAttrib(GL.GL_PIXEL_MODE_BIT | GL.GL_TRANSFORM_BIT | GL.GL_COLOR_BUFFER_BIT);

                            // Halving alpha on the copied pixels makes each eye's copy blend at
                            // about half weight over what the draw buffer already holds.
                            gl.glPixelTransferf(GL.GL_ALPHA_SCALE, .5f);
                            gl.glEnable(GL.GL_BLEND);
                            gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

                            gl.glMatrixMode(GL.GL_COLOR);
                            gl.glLoadMatrixf(colorMatrix, 0);
                            // Places the copy at the window origin, so the eye image lands over
                            // the lower-left of the target.
                            windowPos2iWorkaround(gl, 0, 0);
                            gl.glReadBuffer(renderBuffer);

                            gl.glDrawBuffer(drawBuffer);
                            // glCopyPixels sends the eye image through the pixel-transfer
                            // pipeline, so the alpha scale and the colour matrix set above take
                            // effect only during this copy.
                            gl.glCopyPixels(viewportInfo[0], viewportInfo[1], viewportInfo[2], viewportInfo[3], GL.GL_COLOR);
                            gl.glPopAttrib();

                        }
                        break;
                    case BUILTIN:
                    case ARB:
                        /* Strategy:
                         *      Clear Accum Buffer
                         *      For Left and Right:
                         *          Render Scene
                         *          Copy Scene into a 2D Texture
                         *          Render Textured square screen filling onto back buffer
                         *                  - use a shader to apply Y=(R+G+B)/3 to grayscale, 
                         *                        then multiply by the Left or Right color
                         *          send resulting back buffer to the Accum buffer
                         *  Send Accum buffer to frame buffer
                         */

                        gl.glDrawBuffer(GL.GL_BACK);
                        gl.glReadBuffer(GL.GL_BACK);
                        //Clear Accum Buffer
                        gl.glClear(GL.GL_ACCUM_BUFFER_BIT);
                        for (int i = 0; i < 2; i++) {
                            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

                            final boolean onRight = camera.isRight();
                            camera.updateCamera(gl);
                            module.preDraw(gl);
                            if (dl) {
                                gl.glCallList(mainDisplayList);
                            } else {
                                module.drawGeometry(gl);
                            }
                            module.postDraw(gl);

                            //get painted backbuffer of camera and send to texture
                            gl.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_TEXTURE_BIT | GL.GL_POLYGON_BIT);
                            // Binding the default texture makes each copy redefine that one
                            // texture instead of creating a new object per frame.
                            gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
                            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
                            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
                            gl.glEnable(GL.GL_TEXTURE_2D);
                            gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_DECAL);

                            float xTexCoordEdge = 1, yTexCoordEdge = 1;
                            if (anaglyphMethod == AnaglyphMethod.ARB) {
                                int width = viewportInfo[2];
                                int height = viewportInfo[3];
                                int j;
                                // The ARB path pads the copy to powers of two, starting at 2.
                                // Width 800 becomes 1024 with edge 800/1024 = 0.78125; height 600
                                // becomes 1024 with edge about 0.586. Only the [0, edge] part of
                                // the texture is sampled.
                                for (j = 2; j < width; j *= 2);
                                xTexCoordEdge = (float) width / (float) j;
                                width = j;
                                for (j = 2; j < height; j *= 2);
                                yTexCoordEdge = (float) height / (float) j;
                                height = j;
                                //if not nPOT textures, then we need to Scale Texture coordinates that we use for mapping to the Screen Quad
                                gl.glCopyTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGB, viewportInfo[0], viewportInfo[1], width, height, 0);
                            } else {
                                // The core GL 2.0 path copies the exact viewport size, since that
                                // version accepts non-power-of-two textures.
                                gl.glCopyTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGB, viewportInfo[0], viewportInfo[1], viewportInfo[2], viewportInfo[3], 0);

                            }


                            //now render a textured screen filling square which will do the luminance conversion
                            gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
                            gl.glDisable(GL.GL_DEPTH_TEST);
                            gl.glDisable(GL.GL_CULL_FACE);
                            if (anaglyphMethod == AnaglyphMethod.ARB) {
                                gl.glUseProgramObjectARB(luminizerShaderProgram);
                            } else {
                                gl.glUseProgram(luminizerShaderProgram);
                            }
                            // The tint is passed as the vertex colour, which the shader multiplies
                            // into the grey value.
                            if (onRight) {
                                gl.glColor3f(rColorRed, rColorGreen, rColorBlue);
                            } else {
                                gl.glColor3f(lColorRed, lColorGreen, lColorBlue);
                            }
                            gl.glMatrixMode(GL.GL_PROJECTION);
                            gl.glLoadIdentity();
                            gl.glMatrixMode(GL.GL_MODELVIEW);
                            gl.glLoadIdentity();
                            gl.glBegin(GL.GL_QUADS);
                            gl.glTexCoord2f(0, 0);
                            gl.glVertex2f(-1, -1);
                            gl.glTexCoord2f(xTexCoordEdge, 0);
                            gl.glVertex2f(1, -1);
                            gl.glTexCoord2f(xTexCoordEdge, yTexCoordEdge);
                            gl.glVertex2f(1, 1);
                            gl.glTexCoord2f(0, yTexCoordEdge);
                            gl.glVertex2f(-1, 1);

                            gl.glEnd();
                            if (anaglyphMethod == AnaglyphMethod.ARB) {
                                gl.glUseProgramObjectARB(0);
                            } else {
                                gl.glUseProgram(0);
                            }
                            gl.glPopAttrib();
                            // Adds the tinted eye in the back buffer to the accumulator. For
                            // example, right (0.4, 0, 0) plus left (0, 0, 0.6) returns (0.4, 0,
                            // 0.6), clamped to 0..1.
                            gl.glAccum(GL.GL_ACCUM, 1);
                        }
                        gl.glAccum(GL.GL_RETURN, 1);
                        break;
                    case MEMORY:

                        // The buffers hold exactly one byte (or three) per pixel, so rows are not
                        // padded to four bytes.
                        gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
                        gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
                        // Both eyes are read back from the back buffer, where each has just been
                        // drawn.
                        gl.glReadBuffer(GL.GL_BACK);
                        byte[] rightLumArray;
                        // One luminance byte per pixel for each eye; heap buffers are used so
                        // array() can expose their contents below.
                        ByteBuffer rightLumBuffer=ByteBuffer.allocate(dataSize);

                        byte[] leftLumArray;
                        ByteBuffer leftLumBuffer=ByteBuffer.allocate(dataSize);

                        for (int i = 0; i < 2; i++) {
                            ByteBuffer currentLumBuffer;
                            // The target buffer is picked from the side the camera is on before
                            // updateCamera moves it to the other eye.
                            if (camera.isRight()) {
                                currentLumBuffer = rightLumBuffer;
                            } else {
                                currentLumBuffer = leftLumBuffer;
                            }

                            camera.updateCamera(gl);
                            //clear the background and depth
                            //necessary to clear the background since a blank rendering-area will use the last value in the back buffer
                            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

                            module.preDraw(gl);
                            if (dl) {
                                gl.glCallList(mainDisplayList);
                            } else {
                                module.drawGeometry(gl);
                            }
                            module.postDraw(gl);

                            //Get painted backbuffer of left/right camera and send to memory
                            
                            gl.glReadPixels(viewportInfo[0], viewportInfo[1], frameWidth, frameHeight, GL.GL_LUMINANCE, GL.GL_BYTE, currentLumBuffer);
                        }
                        rightLumArray=rightLumBuffer.array();
                        leftLumArray=leftLumBuffer.array();
                        //Convert to intensity valued RGB array with appropriate left/right colors, then draw into frame buffer
                        byte[] RGBArray = new byte[3 * dataSize];
                        for (int i = 0; i < dataSize; i++) {
                            final int j = 3 * i;
                            // Each channel averages the two tinted eyes. For example, right
                            // luminance 127 with red 1 and left luminance 0 gives (127 + 0) / 2 =
                            // 63, which is drawn back as about half intensity.
                            RGBArray[j] = (byte) ((rightLumArray[i] * rColorRed + leftLumArray[i] * lColorRed) / 2);
                            RGBArray[j + 1] = (byte) ((rightLumArray[i] * rColorGreen + leftLumArray[i] * lColorGreen) / 2);
                            RGBArray[j + 2] = (byte) ((rightLumArray[i] * rColorBlue + leftLumArray[i] * lColorBlue) / 2);
                        }

                        // Clears the last eye's rendering before the merged image replaces it.
                        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
                        windowPos2iWorkaround(gl, 0, 0);
                        ByteBuffer RGBBuffer=ByteBuffer.wrap(RGBArray);
                        // Wrapping reuses the merged array directly; the image is drawn from the
                        // raster origin set just above.
                        gl.glDrawPixels(frameWidth, frameHeight, GL.GL_RGB, GL.GL_BYTE, RGBBuffer);

                        break;

                    case MEMORY_ACCUM:
                        // One direct buffer serves both eyes, because each read is drawn back
                        // before the next eye overwrites it.
                        ByteBuffer lumBuffer = ByteBuffer.allocateDirect(dataSize);
                        //Clear Accum Buffer
                        gl.glClear(GL.GL_ACCUM_BUFFER_BIT);
                        gl.glDrawBuffer(GL.GL_BACK);
                        gl.glReadBuffer(GL.GL_BACK);
                        // Saves pixel-transfer scales and the current state so the per-eye colour
                        // scaling is undone after the loop.
                        gl.glPushAttrib(GL.GL_PIXEL_MODE_BIT | GL.GL_CURRENT_BIT);

                        for (int i = 0; i < 2; i++) {
                            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

                            // The side is captured before updateCamera switches eyes, so the tint
                            // matches the eye just drawn.
                            final boolean onRight = camera.isRight();
                            camera.updateCamera(gl);
                            module.preDraw(gl);
                            if (dl) {
                                gl.glCallList(mainDisplayList);
                            } else {
                                module.drawGeometry(gl);
                            }
                            module.postDraw(gl);

                            // Map all color components to 1 so that full intensity of a component can be read
                            gl.glPixelTransferf(GL.GL_RED_SCALE, 1f);
                            gl.glPixelTransferf(GL.GL_GREEN_SCALE, 1f);
                            gl.glPixelTransferf(GL.GL_BLUE_SCALE, 1f);
                            
                            //Get painted backbuffer of left/right camera and find its intensity value per pixel
                            gl.glReadPixels(frameX, frameY, frameWidth, frameHeight, GL.GL_LUMINANCE, GL.GL_BYTE, lumBuffer);
                            //set Color channel scaling factors to the proper Left or Right Color 
                            //Color channel scaling means the read colors will be multiplied by this value (e.g. if it is .25, then it is a fourth)
                            gl.glPixelTransferf(GL.GL_RED_SCALE, onRight ? rColorRed : lColorRed);
                            gl.glPixelTransferf(GL.GL_GREEN_SCALE, onRight ? rColorGreen : lColorGreen);
                            gl.glPixelTransferf(GL.GL_BLUE_SCALE, onRight ? rColorBlue : lColorBlue);

                            //Paint over previous back buffer
                            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
                            
                            //Draw intensity back onto the back buffer using the scaling-read colors above
                            windowPos2iWorkaround(gl, 0, 0);
                            // Drawing luminance spreads L into R = G = B = L before the scales
                            // apply. For example, L = 0.5 with a left tint (0, 0, 1) gives (0, 0,
                            // 0.5).
                            gl.glDrawPixels(frameWidth, frameHeight, GL.GL_LUMINANCE, GL.GL_BYTE, lumBuffer);

                            //Send result to the Accum buffer
                            // (take the final back buffered image, multiply by 1 and add it to the accum buffer)
                            gl.glAccum(GL.GL_ACCUM, 1);
                        }

                        //Paint over buffer again
                        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

                        //Take results that we accumed into the accum buffer for both left and right eyes and return it to the backbuffer
                        gl.glAccum(GL.GL_RETURN, 1);

                        //Restore original state
                        gl.glPopAttrib();
                        break;

                    // Like the shader technique, but a luminance texture modulated by the current
                    // colour does the greying and tinting without a program.
                    case TEXTURE_MODULATE:

                        gl.glDrawBuffer(GL.GL_BACK);
                        gl.glReadBuffer(GL.GL_BACK);
                        //Clear Accum Buffer
                        gl.glClear(GL.GL_ACCUM_BUFFER_BIT);
                        for (int i = 0; i < 2; i++) {
                            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

                            final boolean onRight = camera.isRight();
                            camera.updateCamera(gl);
                            module.preDraw(gl);
                            if (dl) {
                                gl.glCallList(mainDisplayList);
                            } else {
                                module.drawGeometry(gl);
                            }
                            module.postDraw(gl);

                            //Get painted backbuffer of camera and send to texture
                            gl.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_TEXTURE_BIT);
                            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
                            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
                            gl.glEnable(GL.GL_TEXTURE_2D);
                            gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
                            // The eye image is copied into a single-channel luminance texture at
                            // the exact viewport size; MODULATE then multiplies it by the tint
                            // colour.
                            gl.glCopyTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_LUMINANCE, viewportInfo[0], viewportInfo[1], viewportInfo[2], viewportInfo[3], 0);

                            //now render a textured screen filling square tinted with the eye color
                            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

                            // Depth test, culling and lighting are off so the full-screen quad is
                            // neither hidden nor shaded; the pop below restores them.
                            gl.glDisable(GL.GL_DEPTH_TEST);
                            gl.glDisable(GL.GL_CULL_FACE);
                            gl.glDisable(GL.GL_LIGHTING);

                            if (onRight) {
                                gl.glColor3f(rColorRed, rColorGreen, rColorBlue);
                            } else {
                                gl.glColor3f(lColorRed, lColorGreen, lColorBlue);
                            }
                            gl.glMatrixMode(GL.GL_PROJECTION);
                            gl.glLoadIdentity();
                            gl.glMatrixMode(GL.GL_MODELVIEW);
                            gl.glLoadIdentity();
                            gl.glBegin(GL.GL_QUADS);
                            gl.glTexCoord2f(0, 0);
                            gl.glVertex2f(-1, -1);
                            gl.glTexCoord2f(1, 0);
                            gl.glVertex2f(1, -1);
                            gl.glTexCoord2f(1, 1);
                            gl.glVertex2f(1, 1);
                            gl.glTexCoord2f(0, 1);
                            gl.glVertex2f(-1, 1);
                            gl.glEnd();
                            gl.glPopAttrib();

                            // Each tinted eye is summed into the accumulator; the return after the
                            // loop writes the total back.
                            gl.glAccum(GL.GL_ACCUM, 1);
                        }
                        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
                        gl.glAccum(GL.GL_RETURN, 1);
                        break;
                } //End of anaglyph methods

                break;
            }//Anaglyph

            case DUAL_WINDOW_LEFT:
            case DUAL_WINDOW_RIGHT: {
                // The eye is forced each frame, so these modes never alternate and draw the same
                // side every time.
                camera.setRight(method == StereoMethod.DUAL_WINDOW_RIGHT);
                camera.updateCamera(gl);
                module.preDraw(gl);
                if (dl) {
                    gl.glCallList(mainDisplayList);
                } else {
                    module.drawGeometry(gl);
                }
                module.postDraw(gl);
                break;
            }//Dual Window

            // NONE and any other value draw a single view from the camera's current position.
            default: {
                //Regular noStereo
                //CAMERA UPDATE
                camera.updateCamera(gl);

                module.preDraw(gl);
                //DRAW STUFF
                if (dl) {
                    gl.glCallList(mainDisplayList);
                } else {
                    module.drawGeometry(gl);
                }
                module.postDraw(gl);
                break;
            }//None

        }// End of Stereo-rendering switch

        if (measureFps) {
            endTime = System.nanoTime();
            // Converts nanoseconds to seconds, for example 16,000,000 ns gives 0.016 sec.
            double totalTime = (endTime - startTime) * .000000001;
            System.err.println("Time to draw:" + totalTime + " sec");
        }

        // Screenshots are one-shot. The file is cleared only after a successful write; a failure
        // is wrapped in SDDMException and leaves ssFile set, so the next frame tries again.
        if (ssFile != null) {
            try {
                // Captures a frame of the viewport's size from the current framebuffer after all
                // drawing for this frame.
                Screenshot.writeToFile(ssFile, frameWidth, frameHeight);
            } catch (Exception e) {
                throw new SDDMException("Problem Taking Screenshot:" + e.getMessage(), e);
            }
            ssFile = null;
        }
    }

    /**
     * Display mode and device changes are ignored.
     */
    public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
    }

    /**
     * @return the camera
     */
    public StereoCamera getCamera() {
        return camera;
    }

    /**
     * @param camera the camera to set
     */
    public void setCamera(StereoCamera camera) {
        this.camera = camera;
    }

    /**
     * Components should stay within 0..1, because the Color getters below throw
     * IllegalArgumentException for float components outside that range.
     */
    public void setAnaglyphColors(float lr, float lg, float lb, float rr, float rg, float rb) {
        this.lColorRed = lr;
        this.lColorGreen = lg;
        this.lColorBlue = lb;
        this.rColorRed = rr;
        this.rColorGreen = rg;
        this.rColorBlue = rb;
    }

    /**
     * Builds a new Color from the float components each call, so changing the returned object does
     * not affect the listener.
     */
    public Color getAnaglyphLeftColor() {
        return new Color(lColorRed, lColorGreen, lColorBlue);
    }

    public Color getAnaglyphRightColor() {
        return new Color(rColorRed, rColorGreen, rColorBlue);
    }

    public void setAnaglyphLeftColor(Color c) {
        // Dividing by 255 maps Color(255, 0, 0) to (1, 0, 0); the colour's alpha is ignored.
        this.lColorRed = c.getRed() / 255f;
        this.lColorGreen = c.getGreen() / 255f;
        this.lColorBlue = c.getBlue() / 255f;
    }

    public void setAnaglyphRightColor(Color c) {
        // Same mapping as the left setter, applied to the right eye.
        this.rColorRed = c.getRed() / 255f;
        this.rColorGreen = c.getGreen() / 255f;
        this.rColorBlue = c.getBlue() / 255f;
    }

    /**
     * @param debugEnabled the debugEnabled to set
     */
    public void setDebugEnabled(boolean debugEnabled) {
        // Has an effect only if called before init, which is the only place the flag is read.
        this.debugEnabled = debugEnabled;
    }

    /**
     * @return the debugEnabled
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * @param f the file to save the screenshot to
     */
    public void setScreenshot(File f) {
        // The file is written at the end of the next display call and then forgotten.
        this.ssFile = f;
    }

    /**
     * @return if the drawing time (display function) is calculated and shown
     */
    public boolean isMeasureFps() {
        return measureFps;
    }

    /**
     * @param measureFps if the drawing time should be calculated and displayed
     */
    public void setMeasureFps(boolean measureFps) {
        // When on, every frame prints its draw time to standard error.
        this.measureFps = measureFps;
    }

    // Sets the raster position in window coordinates, falling back to identity matrices when glWindowPos is missing
    public static void windowPos2iWorkaround(GL gl, int x, int y) {
        if (gl.isFunctionAvailable("glWindowPos2i")) {
            gl.glWindowPos2i(x, y);
        } else if (gl.isFunctionAvailable("glWindowPos2iARB")) {
            gl.glWindowPos2iARB(x, y);
        } else {
            gl.glMatrixMode( GL.GL_MODELVIEW );
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glMatrixMode( GL.GL_PROJECTION );
            gl.glPushMatrix();
            gl.glLoadIdentity();

            if( x == 0 && y == 0 ) {
                // With identity matrices, (-1, -1) in normalised coordinates is the lower-left
                // corner of the viewport.
                gl.glRasterPos2f(-1.0f,-1.0f);
            }

            gl.glPopMatrix();
            gl.glMatrixMode( GL.GL_MODELVIEW );
            gl.glPopMatrix();
        }
    }
}
