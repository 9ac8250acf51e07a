/*
 * Filters a stream of fractional MIDI note readings into tuner output held in static fields, so
 * all instances share one state. Each onPitchDetected call does one of four things: reset on
 * silence (0), prime a reference note, count readings that stay on the same note or its octave
 * until a fundamental is confirmed, or treat a change as a possible vibrato. Results are left in
 * state, outputNote and slideFrom.
 */
package app.pitch;

import android.util.Log;

public class PitchTracker {
    // 0: nothing to output, 1: stable note in outputNote, 2: vibrato from slideFrom to outputNote
    public static int state = 0;
    public static double outputNote = 0.0D;
    public static double slideFrom = 0.0D;
    public static double fundamental = 0.0D;

    public static double lastInput = 0.0D;
    public static double lastNote = 0.0D;

    public static int stableCount = 0;
    public static int sameNoteCount = 0;
    public static int octaveCount = 0;
    public static int fundamentalWait = 0;

    public static double rangeLow = 0.0D;
    public static double rangeHigh = 0.0D;

    public static int vibratoCount = 0;
    public static double rawDelta = 0.0D;

    public static double noteDelta = 0.0D;
    public static double fundamentalDelta = 0.0D;

    public static int stableThreshold = 5;

    public void onPitchDetected(double note) {
        // Out-of-range readings only clear state; lastInput, lastNote and the counters keep their
        // values, so the next valid reading continues the previous run.
        boolean outOfRange = note != 0.0D && (note < 25.0D || note > 95.0D);

        if (outOfRange) {
            Log.d("Pitch", "超出範圍 : " + note);
            state = 0;
            return;
        }

        Log.d("Pitch", "last_enter_note : " + lastInput);
        lastInput = note;

        Log.d("Pitch", "note : " + note);

        // 0 means no pitch: every counter and range is cleared and the threshold returns to 5.
        if (note == 0.0D) {
            lastNote = 0.0D;
            fundamental = 0.0D;
            stableCount = 0;
            sameNoteCount = 0;
            octaveCount = 0;
            fundamentalWait = 0;
            rangeLow = 0.0D;
            rangeHigh = 0.0D;
            vibratoCount = 0;
            stableThreshold = 5;
            state = 0;
            return;
        }

        // The first reading after a reset only becomes the reference, so output can start on the
        // next call at the earliest.
        if (lastNote == 0.0D) {
            lastNote = note;
            stableThreshold = 5;
            state = 0;
            return;
        }

        // Readings within half a semitone of lastNote count as the same note; otherwise the
        // rounded notes are compared, so 60.4 to 72.3 gives 12.
        if (Math.abs(note - lastNote) < 0.5D) {
            noteDelta = 0.0D;
        } else {
            noteDelta = Math.abs(Math.round(note) - Math.round(lastNote));
        }

        // Distance to the confirmed fundamental, rounded to whole semitones, so anything under 0.5
        // counts as 0.
        if (fundamental != 0.0D) {
            fundamentalDelta = Math.round(Math.abs(note - fundamental));
        } else {
            fundamentalDelta = 0.0D;
        }

        boolean sameNoteOrOctave =
                (noteDelta == 0.0D || noteDelta == 12.0D) &&
                        (fundamentalDelta == 0.0D || fundamentalDelta == 12.0D);

        if (sameNoteOrOctave) {
            Log.d("Pitch", "-進入同音or高8度共鳴的連續區間-");

            if (rangeLow == 0.0D) {
                if (note >= lastNote) {
                    rangeLow = lastNote;
                } else {
                    rangeLow = note;
                }
            } else if (note <= rangeLow) {
                rangeLow = note;
            }

            if (rangeHigh == 0.0D) {
                if (note <= lastNote) {
                    rangeHigh = lastNote;
                } else {
                    rangeHigh = note;
                }
            } else if (note >= rangeHigh) {
                rangeHigh = note;
            }

            if (noteDelta == 0.0D) {
                sameNoteCount++;
                octaveCount = 0;
            } else if (noteDelta == 12.0D) {
                octaveCount++;
                sameNoteCount = 0;
            }

            // Either counter reaching the threshold confirms the current reading as fundamental
            // and raises the threshold to 10 for later re-confirmation.
            if (octaveCount == stableThreshold || sameNoteCount == stableThreshold) {
                fundamental = note;
                lastNote = note;

                Log.d("Pitch", "穩定的值 SAME_MIDI_COUNT = " + stableThreshold);
                Log.d("Pitch", "更改 fundamental =  " + fundamental);

                octaveCount = 0;
                sameNoteCount = 0;
                fundamentalWait = 0;
                rangeLow = 0.0D;
                rangeHigh = 0.0D;
                stableThreshold = 10;
            } else {
                lastNote = note;
            }

            fundamentalWait++;

            if (fundamental == 0.0D && fundamentalWait == stableThreshold) {
                if (fundamental == 0.0D) {
                    Log.d("Pitch", "剛進入穩定期, 每SAME_MIDI_COUNT, 還沒找到 fundamental = " + stableThreshold);
                }

                fundamentalWait = 0;
            }

            stableCount++;

            // For steady readings near 60 after priming, calls 2 to 6 bring sameNoteCount to 1..5.
            // Call 6 sets the fundamental while stableCount is also 5, so that call already
            // outputs with state 1. From then on it outputs every fifth call.
            if (fundamental != 0.0D && stableCount >= 5) {
                stableCount = 0;
                Log.d("Pitch", "     [進入值] =>  " + fundamental);
                outputNote = fundamental;
                state = 1;
                return;
            }

            state = 0;
            return;
        }

        Log.d("Pitch", "-進入音頻變換-");
        Log.d("Pitch", "last_note :  " + lastNote);
        Log.d("Pitch", "note : " + note);

        rawDelta = note - lastNote;

        // Only upward steps of 1 to 2 semitones count toward vibrato; any other change, including
        // a downward one, clears the count.
        if (rawDelta >= 1.0D && rawDelta <= 2.0D) {
            vibratoCount++;
            Log.d("Pitch", "vib_count++ : " + vibratoCount);
        } else {
            vibratoCount = 0;
        }

        // A jump of more than an octave drops the reference, so the next reading primes again.
        if (Math.abs(Math.round(note) - Math.round(lastNote)) > 12L) {
            Log.d("Pitch", "-跳超過8度以上:放棄-");
            vibratoCount = 0;
            lastNote = 0.0D;
            state = 0;
            return;
        }

        // The second rising step in a row reports a slide from lastNote to the new reading.
        // lastNote is left unchanged, so a third step is measured against the same reference.
        if (vibratoCount >= 2 && vibratoCount < 3) {
            Log.d("Pitch", "-遭遇顫音:連續輸出-");
            Log.d("Pitch", "last_note :  " + lastNote);
            Log.d("Pitch", "note : " + note);
            Log.d("Pitch", "     [進入值] =>  " + note);

            slideFrom = lastNote;
            outputNote = note;
            state = 2;
            return;
        }

        fundamental = 0.0D;
        stableCount = 0;
        sameNoteCount = 0;
        octaveCount = 0;
        fundamentalWait = 0;
        rangeLow = 0.0D;
        rangeHigh = 0.0D;
        stableThreshold = 5;

        // After a single rising step the old reference is kept, so the next reading is measured
        // against it too; otherwise the new reading becomes the reference.
        if (vibratoCount >= 1 && vibratoCount < 2) {
            Log.d("Pitch", "-有可能是顫音-");
        } else {
            lastNote = note;
        }

        Log.d("Pitch", "-離開音頻變換-");
        Log.d("Pitch", "last_note :  " + lastNote);
        state = 0;
    }
}
