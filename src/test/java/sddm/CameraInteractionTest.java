/*
 * Tests drive a TestModule's key and mouse listeners against a real StereoCamera and
 * StereoCameraControlFrame, then read the camera back. Each test instance builds its own camera,
 * module and frame, and the constructor hands the frame's two panels to the module before any
 * listener is made. Expected amounts come from the control panel's translation step and wheel
 * sensitivity, so the tests follow whatever those panels hold.
 */
package sddm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;
import javax.vecmath.Vector3f;

import org.junit.jupiter.api.Test;

import sddm.modules.TestModule;

/** Keys, drags and the wheel move the camera by the camera panel's steps. */
class CameraInteractionTest {
    private final StereoCamera cam = new StereoCamera();
    private final TestModule mod = new TestModule(cam);
    private final StereoCameraControlFrame frame = new StereoCameraControlFrame("test", mod.newModuleControlPanel(), cam);

    CameraInteractionTest() {
        mod.configurePanels(frame.getControlPanel(), frame.getSecondPanel());
    }

    /**
     * The KEY_TYPED event carries the key code VK_UNDEFINED, so only the character c tells the new
     * key listener which key was typed.
     */
    private void type(char c) {
        ((SDDModule) mod).new SDDMKeyListener(frame).keyTyped(new KeyEvent(new JPanel(), KeyEvent.KEY_TYPED, 0, 0,
                KeyEvent.VK_UNDEFINED, c));
    }

    @Test
    void keysMoveTheCameraByTheTranslationStep() {
        float step = frame.getControlPanel().getTransStep();
        // The step is checked against ten times the module's minimum feature size hint before it
        // is used as the expected move.
        assertEquals(10 * mod.getMinFeatureSizeHint(), step, 1e-6);
        Vector3f before = cam.getCameraLocation();
        type('w');
        Vector3f moved = cam.getCameraLocation();
        // Only the length of the displacement is compared, so 'w' may move the camera in any
        // direction as long as it moves exactly one step.
        moved.sub(before);
        assertEquals(step, moved.length(), 1e-4);
        // 's' must undo 'w', bringing the camera back within 1e-4 of where it started.
        type('s');
        moved = cam.getCameraLocation();
        moved.sub(before);
        assertEquals(0, moved.length(), 1e-4);
    }

    /** A turn of 0 (a rotation step of 0) leaves the view as it was. */
    @Test
    void zeroRollAndYawKeepTheView() {
        Vector3f view = cam.getViewDirection();
        Vector3f up = cam.getUpVector();
        cam.roll(0);
        cam.yaw(0);
        // Angles are compared rather than the vectors themselves, so a change in length alone
        // would not fail the check.
        assertEquals(0, cam.getViewDirection().angle(view), 1e-3);
        assertEquals(0, cam.getUpVector().angle(up), 1e-3);
    }

    @Test
    void wheelChangesTheTargetDistanceOnlyWhilePositive() {
        SDDModule.SDDMMouseListener ml = ((SDDModule) mod).new SDDMMouseListener(frame);
        float d = cam.getTargetDistance();
        // A wheel rotation of -1 with scroll amount 1 grows the target distance by exactly one
        // wheel sensitivity.
        ml.mouseWheelMoved(new MouseWheelEvent(new JPanel(), MouseEvent.MOUSE_WHEEL, 0, 0, 0, 0, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        float grown = cam.getTargetDistance();
        assertEquals(d + frame.getControlPanel().getMouseWheelSens(), grown, 1e-4);
        // A rotation of 1 with scroll amount 1000 must leave the distance at grown, unchanged.
        ml.mouseWheelMoved(new MouseWheelEvent(new JPanel(), MouseEvent.MOUSE_WHEEL, 0, 0, 0, 0, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1000, 1));
        assertEquals(grown, cam.getTargetDistance(), 1e-4);
    }

    @Test
    void middleClickTogglesTargetModeWithTheSphere() {
        ((SDDModule) mod).new SDDMMouseListener(frame).mouseClicked(new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0,
                5, 5, 1, false, MouseEvent.BUTTON2));
        // One button-2 click sets both the camera's sphere flag and the panel's target interaction
        // mode.
        assertEquals(true, cam.drawSphereOnUpdate);
        assertEquals(true, frame.getControlPanel().isTargetInteractionMode());
    }
}
