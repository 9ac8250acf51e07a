/*
 * Checks how Geometry turns a detected MIDI pitch into each string's meter offset and cents label
 * for the default Erhu tuning. Each test drives Geometry directly with fractional MIDI values and
 * reads the per-string arrays it fills.
 */
package app.pitch;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renviza.kme.tuner.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
    private Geometry geometry;

    @Before
    public void erhuDefaultTuning() {
        // MainActivity.tuning is static, so it is replaced and set to mode 1 before Geometry is
        // built; every test then sees the Erhu strings D4 (62) and A4 (69) rather than state left
        // behind by another test.
        MainActivity.tuning = new TuningState();
        MainActivity.tuning.selectMode(1);
        geometry = new Geometry();
        geometry.a4 = 442;
    }

    @Test
    public void offsetPlacesTheMarkInBelowAndAboveTheWindow() {
        // 62.1 is just above string 0's D4 and far below string 1's A4; 69.5 is far above D4 and
        // just above A4, so the two calls cover the in-window, below and above placements.
        geometry.updateAllStrings(62.1);
        assertEquals(220, geometry.stringOffsets[0], 1e-9);
        assertEquals(-20, geometry.stringOffsets[1], 1e-9);
        geometry.updateAllStrings(69.5);
        assertEquals(420, geometry.stringOffsets[0], 1e-9);
        assertEquals(300, geometry.stringOffsets[1], 1e-9);
    }

    @Test
    public void centsLabelsAreSignedAndRounded() {
        // These labels match the raw distance from the string's note in hundredths: 62.123 against
        // 62 is 12.3, shown as +12; 61.954 is -4.6, shown as -5.
        geometry.updateStringOffset(62.123, 0);
        assertEquals("+12", geometry.centsLabels[0]);
        geometry.updateStringOffset(61.954, 0);
        assertEquals("-5", geometry.centsLabels[0]);
        // A value a hair under 69 rounds to zero and must read "0", with no sign and not "-0".
        geometry.updateStringOffset(69 - 1e-12, 1);
        assertEquals("0", geometry.centsLabels[1]);
    }
}
