/*
 * Builds a TestModule and its panel, then pushes a second module's settings through the panel, and
 * expects them to land on the first module.
 */
package sddm.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import sddm.StereoCamera;
import sddm.StereoCameraControlFrame;

/** The Test Module's panel applies its controls to the module it was made for. */
class TestModulePanelTest {

    @Test
    void choosingAShapeAppliesThePanelToTheModule() {
        StereoCamera cam = new StereoCamera();
        TestModule mod = new TestModule(cam);
        TestModulePanel panel = (TestModulePanel) mod.newModuleControlPanel();
        new StereoCameraControlFrame("test", panel, cam);
        TestModule other = new TestModule(cam);
        other.comboBoxIndex = 2;
        other.lineWidth = 5;
        other.tile = true;
        other.mat.setElement(0, 3, 1.5f);
        // The values come from other, but the asserts check mod, the module the panel was created
        // for, so the panel writes to that module and not to the one passed in.
        panel.moduleSettingsToPanel(other);
        assertEquals(2, mod.comboBoxIndex);
        assertEquals(5, mod.lineWidth);
        assertTrue(mod.tile);
        assertEquals(1.5f, mod.mat.getElement(0, 3));
    }
}
