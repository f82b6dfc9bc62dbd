/*
 * Loads PointMaps from temporary text files, using both loaders and all four flag combinations,
 * and checks the points and values read back. The first flag chooses three-element points (w set
 * to 1) or four-element points. The second chooses field files, which start with a dimension
 * header, or point files, which hold coordinates and a value on each line. Malformed files must
 * raise FileFormatException with a particular message. Other tests check that each way of adding
 * points keeps values aligned with points, and that an empty map reports no extreme index.
 */
package sddm.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Vector4f;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sddm.FileFormatException;
import sddm.SDDMException;

/** The scalar and vector loaders in field and point mode, three- and four-element, and the value search. */
class PointMapTest {
    @TempDir
    Path dir;

    private File file(String text) throws Exception {
        // Each call creates a new uniquely named file under the JUnit temporary directory, so
        // cases never overwrite one another.
        return Files.writeString(Files.createTempFile(dir, "map", ".txt"), text).toFile();
    }

    @Test
    void loadersReadFieldsAndPointsOfThreeAndFourElements() throws Exception {
        // Field header 2 x 3 x 1 gives six cells. The sixth value, 6, sits at index 5, which is
        // point (1, 2, 0) with w set to 1.
        PointMap<Float> m = PointMap.loadPointsAndFloatsFromFile(file("2 3 1\n1 2\n3 4\n5 6\n"), true, true);
        assertEquals(6, m.size());
        assertPoint(m, 5, new float[] { 1, 2, 0, 1 }, 6f);
        // A four-element header 1 1 1 2 gives two cells. In the second cell, holding 8, the fourth
        // coordinate is 2.
        m = PointMap.loadPointsAndFloatsFromFile(file("1 1 1 2\n7 8\n"), false, true);
        assertPoint(m, 1, new float[] { 0, 0, 0, 2 }, 8f);
        // In point mode each line is x y z followed by the value, so two lines make two entries.
        m = PointMap.loadPointsAndFloatsFromFile(file("1 2 3 9\n4 5 6 8\n"), true, false);
        assertEquals(2, m.size());
        assertPoint(m, 1, new float[] { 4, 5, 6, 1 }, 8f);
        // Four-element point mode reads four coordinates and then the value on each line.
        m = PointMap.loadPointsAndFloatsFromFile(file("1 2 3 2 9\n"), false, false);
        assertPoint(m, 0, new float[] { 1, 2, 3, 2 }, 9f);

        // Vector field: each cell takes three numbers, and a three-component value gets w set to
        // 1, as in (0, 3, 4, 1).
        PointMap<Vector4f> v = PointMap.loadPointsAndFloatVectorsFromFile(file("2 1 1\n1 0 0\n0 3 4\n"), true, true);
        assertPoint(v, 1, new float[] { 1, 0, 0, 1 }, new Vector4f(0, 3, 4, 1));
        // With four-element vectors every component is read from the file. The single cell's point
        // still shows w = 1 here.
        v = PointMap.loadPointsAndFloatVectorsFromFile(file("1 1 1 1\n1 2 3 4\n"), false, true);
        assertPoint(v, 0, new float[] { 0, 0, 0, 1 }, new Vector4f(1, 2, 3, 4));
        v = PointMap.loadPointsAndFloatVectorsFromFile(file("1 2 3 0 0 1\n4 5 6 1 0 0\n"), true, false);
        assertPoint(v, 1, new float[] { 4, 5, 6, 1 }, new Vector4f(1, 0, 0, 1));
        // Eight numbers per entry: four point coordinates, then four vector components.
        v = PointMap.loadPointsAndFloatVectorsFromFile(file("1 2 3 2 5 6 7 8\n"), false, false);
        assertPoint(v, 0, new float[] { 1, 2, 3, 2 }, new Vector4f(5, 6, 7, 8));
    }

    private static <T> void assertPoint(PointMap<T> m, int i, float[] point, T value) {
        assertArrayEquals(point, m.getPoint(i));
        assertEquals(value, m.get(i));
    }

    @Test
    void loadersRejectMalformedFilesWithTheirMessages() throws Exception {
        // A missing file surfaces as FileNotFoundException, not as a format error.
        assertThrows(FileNotFoundException.class,
                () -> PointMap.loadPointsAndFloatsFromFile(dir.resolve("none.txt").toFile(), true, true));
        // Header 2 2 1 promises four values but three follow (Not enough). Header 2 1 1 promises
        // two but three follow (Too many).
        String[][] scalarCases = { { "x", "Could not Load dimensions" }, { "2 2 1\n1 2 3\n", "Not enough" },
                { "2 1 1\n1 2 3\n", "Too many" } };
        for (String[] c : scalarCases) {
            FileFormatException e = assertThrows(FileFormatException.class,
                    () -> PointMap.loadPointsAndFloatsFromFile(file(c[0]), true, true), c[0]);
            assertTrue(e.getMessage().startsWith(c[1]), e.getMessage());
        }
        // Two three-component cells need six numbers but five are given. One cell needs three
        // numbers but four are given.
        String[][] vectorCases = { { "2 1 1\n1 0 0 1 0\n", "Not enough" }, { "1 1 1\n1 0 0\n1\n", "Too many" } };
        for (String[] c : vectorCases) {
            FileFormatException e = assertThrows(FileFormatException.class,
                    () -> PointMap.loadPointsAndFloatVectorsFromFile(file(c[0]), true, true), c[0]);
            assertTrue(e.getMessage().startsWith(c[1]), e.getMessage());
        }
        // Three-element scalar points take four numbers each, so six numbers cannot be split
        // evenly. Four-element vector points take eight, so seven fail the same way.
        FileFormatException e = assertThrows(FileFormatException.class,
                () -> PointMap.loadPointsAndFloatsFromFile(file("1 2 3 4 5 6\n"), true, false));
        assertTrue(e.getMessage().endsWith("divisible by 4"), e.getMessage());
        e = assertThrows(FileFormatException.class,
                () -> PointMap.loadPointsAndFloatVectorsFromFile(file("1 2 3 4 5 6 7\n"), false, false));
        assertTrue(e.getMessage().endsWith("divisible by 8"), e.getMessage());
    }

    /** Each way of adding points keeps one value beside each point. */
    @Test
    void valuesStayBesideTheirPoints() throws Exception {
        PointMap<Float> m = new PointMap<Float>(new float[][] { { 1, 2, 3 } }, new Float[] { 5f });
        m.add(new float[] { 4, 5, 6, 2 }, 7f);
        // The second point of this batch has only two coordinates, so the call throws. The next
        // line still expects the batch's first point, (7, 8, 9) with w = 1, to be at index 2 with
        // value 8.
        assertThrows(SDDMException.class, () -> m.add(new float[][] { { 7, 8, 9 }, { 1, 1 } }, new Float[] { 8f, 9f }));
        assertPoint(m, 2, new float[] { 7, 8, 9, 1 }, 8f);
        // Points added without values, here and by loadPointsFromFile, take null values, as the
        // list check below shows.
        m.addPoints(new float[][] { { 0, 0, 0 } });
        m.loadPointsFromFile(file("1 1 1\n"));
        assertEquals(Arrays.asList(5f, 7f, 8f, null, null), values(m));
        // A map built from a point set alone holds one null value for its single point.
        assertEquals(Arrays.asList((Float) null), values(new PointMap<Float>(new PointList(new float[][] { { 1, 2, 3 } }).toSet())));
    }

    private static List<Float> values(PointMap<Float> m) {
        List<Float> l = new ArrayList<Float>();
        m.valueIterator().forEachRemaining(l::add);
        return l;
    }

    @Test
    void emptyMapHasNoIndexOfMaxOrMinValue() throws Exception {
        PointMap<Float> m = new PointMap<Float>();
        // -1 marks that there is no entry to return.
        assertEquals(-1, m.getIndexOfMaxValue());
        assertEquals(-1, m.getIndexOfMinValue());
    }
}
