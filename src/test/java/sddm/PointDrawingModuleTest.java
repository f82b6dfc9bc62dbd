/*
 * These tests write a 40-point circle to a temporary file and load it with the Point Drawing
 * Module, either through command-line switches or through the setup panel. Each module is rendered
 * off-screen at 128 by 128 pixels, and pixels of the drawing colour are counted. Comparing those
 * counts shows the effect of point size, joining and pairwise joining set from the control panel.
 * The tests also check that three- and four-component files load correctly, and that bad formats,
 * missing files and wrong column counts are rejected. Component lookup reuses the helpers from
 * ParametricModuleTest.
 */
package sddm;

import static org.junit.jupiter.api.Assertions.*;
import static sddm.ParametricModuleTest.click;
import static sddm.ParametricModuleTest.find;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sddm.SDDMListener.StereoMethod;
import sddm.modules.PointDrawingModule;

/** The Point Drawing Module from a point file: command line, setup panel, control panel, drawing. */
class PointDrawingModuleTest {
    private final StereoCamera cam = new StereoCamera(StereoCamera.StereoMode.FRUSTUM_NO_STEREO);

    @TempDir
    File dir;

    /** 40 points on a circle of radius 2, as "x y z" or "x y z 2" lines. */
    String circle(String name, boolean four) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            // The angle steps by pi/20, so 40 points make one full turn of radius 2 in the z = 0
            // plane. The four-component form appends w = 2.
            sb.append(2 * Math.cos(i * Math.PI / 20)).append(' ').append(2 * Math.sin(i * Math.PI / 20)).append(" 0")
                    .append(four ? " 2\n" : "\n");
        }
        File f = new File(dir, name);
        Files.writeString(f.toPath(), sb);
        return f.getPath();
    }

    PointDrawingModule fromArgs(String... args) throws ParsingException {
        return (PointDrawingModule) PointDrawingModule.makeModuleFromArgs("pd", TestSupport.switches(args), args, cam);
    }

    int count(PointDrawingModule m, Offscreen.RgbTest test) throws IOException {
        // Each call renders afresh, so the count reflects whatever the module's settings are at
        // that moment.
        return Offscreen.count(Offscreen.render(m, StereoMethod.NONE, cam), test);
    }

    @Test
    void pointFileIsDrawnAsPointsOrLinesFromTheControlPanel() throws Exception {
        // These switches load a three-component file, set the size to 3, paint the background pure
        // blue and draw in pure green.
        PointDrawingModule m = fromArgs("-mod", "pd", "-f", circle("c.txt", false), "three", "-size", "3", "-bgcolor", "0",
                "0", "1", "-uniform", "0", "1", "0");
        assertEquals(40, m.getPoints().size());
        Offscreen.RgbTest green = (r, g, b) -> g > 200 && r < 50 && b < 50;
        // More than half of the 128*128 pixels should still be background blue.
        assertTrue(count(m, (r, g, b) -> b > 200 && r < 50 && g < 50) > 128 * 128 / 2);
        int points = count(m, green);
        SDDModuleControlPanel panel = m.newModuleControlPanel();
        new StereoCameraControlFrame("test", panel, cam);
        click(panel, "Join points?");
        int strip = count(m, green);
        click(panel, "Pairwise?");
        int pairs = count(m, green);
        // Points of size 3 cover more than 40 pixels. Joining all points into a strip adds pixels,
        // and pairwise joining leaves fewer than the strip but still some.
        assertTrue(points > 40 && strip > points && pairs > 0 && pairs < strip, points + " " + strip + " " + pairs);
        ((JFormattedTextField) find(panel, "Size", 1)).setValue(5);
        ((JFormattedTextField) find(panel, "Granularity", 1)).setValue(4);
        // Here setValue reaches the module without an action event, unlike the enter helper in
        // ParametricModuleTest.
        assertEquals(5, m.getDrawingSize());
        assertEquals(4, m.getGranularity());
        assertTrue(m.isJoinedPair());
    }

    @Test
    void switchesAndSetupPanelReadThreeOrFourComponentFiles() throws Exception {
        String four = circle("four.txt", true);
        PointDrawingModule m = fromArgs("-mod", "pd", "-file", four, "four", "-joined");
        // The "four" format reads the w column, so every point carries 2.
        assertEquals(2, m.getPoints().getW(5));
        assertTrue(m.isJoined());
        // An explicit "f" after -joined turns joining off.
        assertFalse(fromArgs("-mod", "pd", "-f", four, "four", "-joined", "f").isJoined());
        // Only the format words "three" and "four" are expected. "threes" must fail.
        assertThrows(ParsingException.class, () -> fromArgs("-mod", "pd", "-f", four, "threes"));
        assertThrows(ParsingException.class, () -> fromArgs("-mod", "pd", "-f", dir + "/missing.txt", "three"));
        File five = new File(dir, "five.txt");
        Files.writeString(five.toPath(), "1 2 3 4 5");
        // A line with five numbers does not fit the three-component format and is rejected.
        assertThrows(ParsingException.class, () -> fromArgs("-mod", "pd", "-f", five.getPath(), "three"));

        SDDModuleSetupPanel panel = PointDrawingModule.newStartupPanel();
        AbstractButton three = find(panel, "Three-Component File Format?", 0);
        JTextField file = find(panel, "File", 1);
        file.setText(four);
        three.setSelected(false);
        // With the box unchecked, the panel reads the four-component file and keeps w = 2.
        m = (PointDrawingModule) panel.makeModule(cam);
        assertEquals(40, m.getPoints().size());
        assertEquals(2, m.getPoints().getW(0));
        file.setText(circle("three.txt", false));
        three.setSelected(true);
        // A three-component file loads with w = 1 for its points.
        assertEquals(1, ((PointDrawingModule) panel.makeModule(cam)).getPoints().getW(0));
    }
}
