/*
 * Stand-in for joglutils' GLJFrame, which is not served anywhere: a JFrame holding one JOGL 2
 * GLCanvas (heavyweight, so Mesa can give it an accumulation buffer) that renders through a JOGL 1
 * listener. Key and mouse listeners added to the frame go to the canvas, which has the key focus,
 * and repaint() redraws the GL scene.
 */
package net.java.joglutils;

import java.awt.GraphicsDevice;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLAutoDrawableBridge;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLCapabilitiesChooser;
import javax.media.opengl.GLEventListener;
import javax.swing.JFrame;

import com.jogamp.opengl.awt.GLCanvas;

@SuppressWarnings("serial")
public class GLJFrame extends JFrame {
    private final GLCanvas canvas;
    private final GLAutoDrawable autoDrawable;
    private final GLEventListener listener;

    public GLJFrame(GLEventListener listener) {
        this("", listener, new GLCapabilities(), null);
    }

    public GLJFrame(String title, GLEventListener listener, GLCapabilities caps, GLCapabilitiesChooser chooser) {
        super(title);
        this.listener = listener;
        com.jogamp.opengl.GLCapabilities chosen = GLAutoDrawableBridge.choose(caps, chooser);
        canvas = new GLCanvas(chosen, GLAutoDrawableBridge.exactly(chosen), null);
        autoDrawable = new GLAutoDrawableBridge(canvas);
        autoDrawable.addGLEventListener(listener);
        add(canvas);
        setSize(512, 512);
    }

    public GLAutoDrawable getAutoDrawable() {
        return autoDrawable;
    }

    public GLEventListener getGLEventListener() {
        return listener;
    }

    private GraphicsDevice device() {
        return getGraphicsConfiguration().getDevice();
    }

    public boolean isFullscreen() {
        return device().getFullScreenWindow() == this;
    }

    public void setFullscreen(boolean fullscreen) {
        device().setFullScreenWindow(fullscreen ? this : null);
        canvas.requestFocus();
    }

    public void repaint() {
        canvas.repaint();
    }

    public synchronized void addKeyListener(KeyListener l) {
        canvas.addKeyListener(l);
    }

    public synchronized void addMouseListener(MouseListener l) {
        canvas.addMouseListener(l);
    }

    public synchronized void addMouseMotionListener(MouseMotionListener l) {
        canvas.addMouseMotionListener(l);
    }

    public synchronized void addMouseWheelListener(MouseWheelListener l) {
        canvas.addMouseWheelListener(l);
    }
}
