/*
 * Part of the JOGL 1 stand-in, not JOGL 1 API: presents a JOGL 2 auto-drawable (an on-screen
 * GLCanvas or GLJPanel, or an off-screen drawable) as a JOGL 1 GLAutoDrawable, JOGL 1 listeners
 * to JOGL 2, and asks JOGL 1 choosers.
 */
package javax.media.opengl;

import java.awt.Component;
import java.util.List;

import com.jogamp.nativewindow.VisualIDHolder;
import com.jogamp.nativewindow.VisualIDHolder.VIDType;
import com.jogamp.opengl.GLCapabilitiesImmutable;
import com.jogamp.opengl.GLOffscreenAutoDrawable;

public class GLAutoDrawableBridge implements GLAutoDrawable {
    protected final com.jogamp.opengl.GLAutoDrawable drawable;
    /** The JOGL 1 view of the context, made for the JOGL 2 GL object in 'made' */
    private GL gl;
    private com.jogamp.opengl.GL made;

    public GLAutoDrawableBridge(com.jogamp.opengl.GLAutoDrawable drawable) {
        this.drawable = drawable;
    }

    /** A new context (e.g. after the component was re-added) gets a new view. */
    public GL getGL() {
        if (made != drawable.getGL()) {
            made = drawable.getGL();
            gl = new GL(made.getGL2());
        }
        return gl;
    }

    public void setGL(GL gl) {
        getGL();
        this.gl = gl;
    }

    public void addGLEventListener(final GLEventListener listener) {
        drawable.addGLEventListener(new com.jogamp.opengl.GLEventListener() {
            public void init(com.jogamp.opengl.GLAutoDrawable d) {
                listener.init(GLAutoDrawableBridge.this);
            }

            public void dispose(com.jogamp.opengl.GLAutoDrawable d) {
            }

            public void display(com.jogamp.opengl.GLAutoDrawable d) {
                listener.display(GLAutoDrawableBridge.this);
            }

            public void reshape(com.jogamp.opengl.GLAutoDrawable d, int x, int y, int width, int height) {
                listener.reshape(GLAutoDrawableBridge.this, x, y, width, height);
            }
        });
    }

    public void display() {
        drawable.display();
    }

    public void repaint() {
        ((Component) drawable).repaint();
    }

    public int getWidth() {
        return drawable.getSurfaceWidth();
    }

    public int getHeight() {
        return drawable.getSurfaceHeight();
    }

    public void setSize(int width, int height) {
        ((Component) drawable).setSize(width, height);
    }

    public boolean getAutoSwapBufferMode() {
        return drawable.getAutoSwapBufferMode();
    }

    public void setAutoSwapBufferMode(boolean onOrOff) {
        drawable.setAutoSwapBufferMode(onOrOff);
    }

    /**
     * What a JOGL 1 chooser picks among the configurations JOGL 2 offers (there is no window-system
     * recommendation: -1). It is asked before JOGL 2 takes the window system's locks, as JOGL 1
     * did, so that a chooser may show dialogs. The choice keeps the kind of surface desired.
     */
    public static com.jogamp.opengl.GLCapabilities choose(GLCapabilities desired, GLCapabilitiesChooser chooser) {
        if (chooser == null) {
            return desired;
        }
        List<GLCapabilitiesImmutable> available = com.jogamp.opengl.GLDrawableFactory
                .getFactory(desired.getGLProfile()).getAvailableCapabilities(null);
        GLCapabilities[] offered = new GLCapabilities[available.size()];
        for (int i = 0; i < offered.length; i++) {
            offered[i] = copy(available.get(i));
        }
        com.jogamp.opengl.GLCapabilities chosen = (com.jogamp.opengl.GLCapabilities) available
                .get(chooser.chooseCapabilities(desired, offered, -1)).cloneMutable();
        chosen.setOnscreen(desired.isOnscreen());
        chosen.setPBuffer(desired.isPBuffer());
        chosen.setFBO(desired.isFBO());
        chosen.setBitmap(desired.isBitmap());
        return chosen;
    }

    /**
     * JOGL 2's chooser for a choice made above: it takes that very configuration wherever JOGL 2
     * offers it (left to itself, JOGL 2 drops the alpha channel of opaque windows), else JOGL 2's
     * default choice.
     */
    public static com.jogamp.opengl.GLCapabilitiesChooser exactly(final GLCapabilitiesImmutable chosen) {
        final long id = chosen.getVisualID(VIDType.NATIVE);
        if (id == VisualIDHolder.VID_UNDEFINED) {
            return null;
        }
        return (desired, available, recommended) -> {
            for (int i = 0; i < available.size(); i++) {
                if (available.get(i).getVisualID(VIDType.NATIVE) == id) {
                    return i;
                }
            }
            return new com.jogamp.opengl.DefaultGLCapabilitiesChooser().chooseCapabilities(desired, available,
                    recommended);
        };
    }

    private static GLCapabilities copy(GLCapabilitiesImmutable caps) {
        GLCapabilities copy = new GLCapabilities();
        copy.copyFrom(caps);
        return copy;
    }

    /** An off-screen drawable: it has no component, so it renders and resizes directly. */
    static class Pbuffer extends GLAutoDrawableBridge implements GLPbuffer {
        Pbuffer(GLOffscreenAutoDrawable drawable) {
            super(drawable);
        }

        public void repaint() {
            display();
        }

        public void setSize(int width, int height) {
            ((GLOffscreenAutoDrawable) drawable).setSurfaceSize(width, height);
        }
    }
}
