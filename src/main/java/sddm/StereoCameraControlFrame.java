/*
 * A Swing window that shows a camera control panel at the top and an optional module panel at the
 * bottom, both bound to one StereoCamera, and that keeps a list of other frames attached to it.
 * Callers attach frames first, then hand listeners to all of them, repaint them together with the
 * panels through redisplay, and request screenshots through the event listeners of GL frames.
 * Listeners are given only to frames attached at the time of the call, not to frames attached
 * later. Installing the listener from getCloser makes closing this window dispose every attached
 * frame as well.
 */
package sddm;

import java.awt.BorderLayout;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.border.BevelBorder;

import net.java.joglutils.GLJFrame;

public class StereoCameraControlFrame extends JFrame {

    private StereoCameraControlPanel controlPanel;
    private SDDModuleControlPanel secondPanel;
    private StereoCamera camera;
    /**
     * List order matters: in the multi-frame screenshot case the frame at index i gets the file
     * suffix i + 1.
     */
    protected ArrayList<JFrame> attachedFrames = new ArrayList<JFrame>();

    public StereoCameraControlFrame() {
        this("Stereo Camera Control", new StereoCamera());
    }

    public StereoCameraControlFrame(String title) {
        this(title, new StereoCamera());
    }

    /**
     * Every other constructor ends up here, so the control panel is always built against the
     * camera passed in.
     */
    public StereoCameraControlFrame(String title, StereoCamera camera) {
        super(title);
        this.camera = camera;
        setLayout(new BorderLayout());
        controlPanel = new StereoCameraControlPanel(camera);
        controlPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        add(controlPanel, BorderLayout.NORTH);
    }

    public StereoCameraControlFrame(SDDModuleControlPanel secondPanel) {
        this("Stereo Camera Control", secondPanel);
    }

    public StereoCameraControlFrame(String title, SDDModuleControlPanel secondPanel) {
        this(title, secondPanel, new StereoCamera());
    }

    public StereoCameraControlFrame(String title, SDDModuleControlPanel secondPanel, StereoCamera camera) {
        this(title, camera);
        // A null panel leaves only the top panel, and isSecondPanelActive then reports false.
        if (secondPanel != null) {
            this.secondPanel = secondPanel;
            secondPanel.setCamera(camera);
            secondPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            add(secondPanel, BorderLayout.SOUTH);
        }
    }

    /**
     * @return the camera
     */
    public StereoCamera getCamera() {
        return camera;
    }

    /**
     * @param camera
     *            the camera to set
     */
    public void setCamera(StereoCamera camera) {
        // Replaces only this field; neither panel is given the new camera.
        this.camera = camera;
    }
    
    public boolean isSecondPanelActive() {
        if (secondPanel == null) {
            return false;
        }
        return true;
    }

    public void attachFrame(JFrame frame) {
        attachedFrames.add(frame);
    }

    public boolean removeFrame(JFrame frame) {
        return attachedFrames.remove(frame);
    }

    public JFrame[] getAttachedFrames() {
        JFrame[] out = new JFrame[attachedFrames.size()];
        return attachedFrames.toArray(out);
    }

    public void redisplay() {
        // Repaint frames in random order
        int numOfFrames = attachedFrames.size();
        // With no frames attached the else branch runs and its loops do nothing.
        if (numOfFrames == 1) {
            attachedFrames.get(0).repaint();
        } else {
            Random rand = new Random();
            ArrayList<Integer> intList = new ArrayList<Integer>(numOfFrames);
            for (int i = 0; i < numOfFrames; i++) {
                intList.add(i);
            }
            int[] intArray = new int[numOfFrames];
            for (int i = 0; i < numOfFrames; i++) {
                // Each pass draws one of the still-unused indices and removes it, so the array
                // ends up as a permutation. For 3 frames the draws are nextInt(3), nextInt(2) and
                // nextInt(1), and each index appears exactly once.
                intArray[i] = intList.remove(rand.nextInt(numOfFrames - i));
            }
            for (int i : intArray) {
                attachedFrames.get(i).repaint();
            }
        }

        controlPanel.repaint();
        if (secondPanel != null) {
            secondPanel.repaint();
        }
    }

    public void addKeyListenerToJFrames(KeyListener el) {
        for (JFrame jf : attachedFrames) {
            jf.addKeyListener(el);
        }
    }

    public void addMouseListenerToJFrames(MouseListener el) {
        for (JFrame jf : attachedFrames) {
            jf.addMouseListener(el);
        }
    }

    public void addMouseMotionListenerToJFrames(MouseMotionListener el) {
        for (JFrame jf : attachedFrames) {
            jf.addMouseMotionListener(el);
        }
    }

    public void addMouseWheelListenerToJFrames(MouseWheelListener el) {
        for (JFrame jf : attachedFrames) {
            jf.addMouseWheelListener(el);
        }
    }

    /**
     * @return the controlPanel
     */
    public StereoCameraControlPanel getControlPanel() {
        return controlPanel;
    }

    /**
     * @return the secondPanel
     */
    public SDDModuleControlPanel getSecondPanel() {
        return secondPanel;
    }

    public void takeScreenshotFromFrames(File f) throws IOException {
        // A single frame uses the given file exactly as named, with no check for an extension.
        if (attachedFrames.size() == 1) {
            JFrame frame = attachedFrames.get(0);
            if(frame instanceof GLJFrame) {
                ((SDDMListener) ((GLJFrame)frame).getGLEventListener()).setScreenshot(f);
            }
        } else {
            // Frames that are not GLJFrame are skipped, but they still use up their index in the
            // numbering.
            for (int i = 0; i < attachedFrames.size(); i++) {
                JFrame frame = attachedFrames.get(i);
                if (frame instanceof GLJFrame) {
                    SDDMListener listener = (SDDMListener) ((GLJFrame) frame).getGLEventListener();
                    String[] fns = f.getName().split("\\.");
                    // The name must split into exactly two dot-separated parts. "shot.png" becomes
                    // "shot-2.png" for the frame at index 1, while "a.b.png" or "shot" throws.
                    // Frames earlier in the list may already have been given their file when this
                    // happens.
                    if (fns.length != 2) {
                        throw new IOException("File name does not have extension");
                    }
                    // For a bare file name this is null, and File(null, child) then resolves
                    // against the current directory.
                    String dirName = f.getParent();
                    File newFile = new File(dirName, fns[0] + "-" + (i + 1) + "." + fns[1]);
                    listener.setScreenshot(newFile);
                }
            }
        }
        redisplay();
    }

    public WindowListener getCloser() {
        // Each call returns a new adapter, and it has no effect until it is added to this window.
        return new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                for (JFrame frame : attachedFrames) {
                    frame.dispose();
                }
		StereoCameraControlFrame.this.dispose();
            }
        };
    }
}
