/*
 * Checks TuningState's tables and mode selection. midiTable is indexed by instrument, mode, tune
 * and string, and selectMode fills selection with the title, tune labels and notes of one mode of
 * instrument 0. Out-of-range modes fall back to mode 1.
 */
package app.pitch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TuningStateTest {

    @Test
    public void selectModeCopiesTheModesTunes() {
        TuningState tuning = new TuningState();
        tuning.selectMode(2);
        assertEquals("高胡 Gao Hu", tuning.selection.title);
        assertEquals("G D", tuning.selection.stringNames[2]);
        assertEquals(67, tuning.selection.notes[2][0], 0);
        // Changing the selection's notes leaves midiTable unchanged, so selection holds its own
        // copy of the mode's rows.
        tuning.selection.notes[2][0] = 0;
        assertEquals(67, TuningState.midiTable[0][2][2][0], 0);
    }

    @Test
    public void modeBeyondTheInstrumentFallsBackToTheFirst() {
        TuningState tuning = new TuningState();
        // Mode 12 and mode modeCounts[0] are both outside instrument 0's range and fall back to
        // mode 1, the Erhu.
        tuning.selectMode(12);
        assertEquals(1, tuning.modeNum);
        assertEquals("二胡 Erhu", tuning.selection.title);
        tuning.selectMode(tuning.modeCounts[0]);
        assertEquals(1, tuning.modeNum);
    }

    @Test
    public void everyTuneLabelHasItsNotes() {
        TuningState tuning = new TuningState();
        // For modes 1 to modeCounts[0] − 2, the number of tune labels must equal the number of
        // note rows; the mode's name is the failure message.
        for (int mode = 1; mode < tuning.modeCounts[0] - 1; mode++) {
            assertEquals(tuning.modeNames[0][mode], TuningState.midiTable[0][mode].length, tuning.tuneNames[0][mode].length);
        }
    }
}
