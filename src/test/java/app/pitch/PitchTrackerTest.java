/*
 * Checks how PitchTracker turns a stream of per-frame MIDI values into a held note, a slide, or
 * nothing. Its state, outputNote, slideFrom, sameNoteCount and lastNote are static, so they are
 * shared by all trackers. Every test therefore begins from a silence frame.
 */
package app.pitch;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PitchTrackerTest {
    private final PitchTracker tracker = new PitchTracker();

    /**
     * A 0 frame clears the shared static run left by an earlier test.
     */
    @Before
    public void silence() {
        tracker.onPitchDetected(0);
    }

    private void frames(double... notes) {
        for (double note : notes) {
            tracker.onPitchDetected(note);
        }
    }

    @Test
    public void steadyNoteIsOutputAfterFiveAgreeingFrames() {
        // After silence the first 62 starts the run with count 0, as the silence test shows, so
        // five frames only reach count 4 and the sixth is the one that outputs.
        frames(62, 62, 62, 62, 62);
        assertEquals(0, PitchTracker.state);
        frames(62);
        assertEquals(1, PitchTracker.state);
        assertEquals(62, PitchTracker.outputNote, 0);
    }

    @Test
    public void octaveOvertonesKeepASteadyRun() {
        // The alternating octave frames still count as one run; the output is 74, the last frame's
        // value.
        frames(62, 74, 62, 74, 62, 74);
        assertEquals(1, PitchTracker.state);
        assertEquals(74, PitchTracker.outputNote, 0);
    }

    @Test
    public void vibratoSlideReportsBothEnds() {
        // A rise of two semitones over three frames reports a slide (state 2) from 62 to 64, not a
        // steady note.
        frames(62, 63.5, 64);
        assertEquals(2, PitchTracker.state);
        assertEquals(62, PitchTracker.slideFrom, 0);
        assertEquals(64, PitchTracker.outputNote, 0);
    }

    @Test
    public void outOfRangeFramesAreDroppedWithoutBreakingTheRun() {
        // 100 and 20 are dropped without ending the run: the four 62s before them and the one
        // after make five, and one more frame outputs.
        frames(62, 62, 62, 62, 100, 20, 62);
        assertEquals(0, PitchTracker.state);
        frames(62);
        assertEquals(1, PitchTracker.state);
    }

    @Test
    public void silenceResetsTheRun() {
        // The 0 frame ends the run; the next 62 only becomes lastNote with count 0, so nothing is
        // output yet.
        frames(62, 62, 62, 62, 62, 0, 62);
        assertEquals(0, PitchTracker.state);
        assertEquals(0, PitchTracker.sameNoteCount);
        assertEquals(62, PitchTracker.lastNote, 0);
    }
}
