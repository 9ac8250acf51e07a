/*
 * Checks NoteDisplay, which names a MIDI pitch in one of five styles and fills an info record with
 * the frequency, cents text, marker colour and marker position. The note and accidental images are
 * picked from the same nearest-note result. A fresh NoteDisplay is built for each test method, so
 * setMode and a4 changes do not carry between tests.
 */
package app.pitch;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.kme.erhutuner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteDisplayTest {
    private final NoteDisplay display = new NoteDisplay();

    /**
     * noteName pads its result, so the helper trims it before comparing.
     */
    private String name(int style, double midi) {
        display.setMode(style);
        return display.noteName(midi).trim();
    }

    @Test
    public void namesFollowEachOfTheFiveStyles() {
        // One pitch per style: 1 puts the octave before the sharp (61 → C4#), 2 uses case and an
        // octave mark (62 → d1, 50 → d, 38 → D), 3 uses solfège, 4 calls B "H" (71 → H4) and 5
        // prints the MIDI number.
        assertEquals("C4#", name(1, 61));
        assertEquals("d1", name(2, 62));
        assertEquals("d", name(2, 50));
        assertEquals("D", name(2, 38));
        assertEquals("Re4", name(3, 62));
        assertEquals("H4", name(4, 71));
        assertEquals("62", name(5, 62));
    }

    @Test
    public void updateShowsTheNearestNoteWithItsImages() {
        display.setMode(1);
        display.updateFromMidi(70);
        // 466.16 Hz is MIDI 70 (A#4) against a 440 Hz A4, that is 440 × 2^(1/12).
        assertEquals("466.16", display.info.freqText);
        // The boolean switches between the g_ and w_ image sets, as the asserted ids show; in
        // style 5 the big image is the number itself and no accidental image is shown.
        assertEquals(R.drawable.w_big_a, display.bigNoteDrawable(false));
        assertEquals(R.drawable.g_4, display.noteADrawable(true));
        assertEquals(R.drawable.w_pound, display.noteBDrawable(false));
        display.setMode(5);
        display.updateFromMidi(70);
        assertEquals(R.drawable.w_70, display.bigNoteDrawable(false));
        assertEquals(R.drawable.no_small, display.noteBDrawable(false));
    }

    @Test
    public void centsAreRoundedToTheNearestCent() {
        display.setMode(1);
        display.a4 = 442;
        // This value is the MIDI pitch of 442 Hz measured against 440, so with a4 = 442 it lands
        // exactly on A4 and reads "0".
        display.updateFromMidi(69 + 12 * Math.log(442.0 / 440.0) / Math.log(2));
        assertEquals("0", display.info.centsText);
        display.a4 = 440;
        // With a4 = 440, 62.126 is 12.6 cents above D4 and rounds to +13; 61.874 is 12.6 below and
        // rounds to -13, each with its sharp or flat word.
        display.updateFromMidi(62.126);
        assertEquals("+13 sharp", display.info.centsText);
        display.updateFromMidi(61.874);
        assertEquals("-13 flat", display.info.centsText);
    }

    @Test
    public void markerIsGreenWithinTenCentsAndRedStepsBeyond() {
        display.setMode(1);
        // The three cases are 9 cents → green at 5 steps from centerX, +30 cents → red at 8 steps
        // and -30 cents → 2 steps.
        display.updateFromMidi(62.09);
        assertEquals(Color.GREEN, display.info.colorValue);
        assertEquals(display.centerX + 5 * display.centsStep, display.info.bounds.x, 0);
        display.updateFromMidi(62.3);
        assertEquals(Color.RED, display.info.colorValue);
        assertEquals(display.centerX + 8 * display.centsStep, display.info.bounds.x, 0);
        display.updateFromMidi(61.7);
        assertEquals(display.centerX + 2 * display.centsStep, display.info.bounds.x, 0);
    }
}
