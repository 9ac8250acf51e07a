/*
 * Checks the metronome screen end to end, from the app's start through the menu. A test opens it,
 * records every message it sends on the patch symbols, and drives it by clicks, by beat messages
 * fed back on "heavy_a", and by running the one-second timer task by hand. Tempo, bars, beats and
 * note value are read from tunerModel2.state and from the digit images.
 */
package renviza.kme.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renviza.kme.tuner.Host.drawableOf;
import static renviza.kme.tuner.Host.idle;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.kme.erhutuner.R;

import org.puredata.core.PdBase;
import org.puredata.core.PdListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The metronome's jobs, each run from the app's start in its host. */
@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {
    /**
     * Receives "symbol value" strings from the listeners added in metronome(); a test clears it
     * before the step it checks.
     */
    private final List<String> sent = new ArrayList<>();

    /** Starts the app, listens to what it sends the patch, and opens the metronome. */
    private MainActivity metronome() throws Exception {
        MainActivity activity = Host.start().get();
        // The once-a-second timer is cancelled so the elapsed time only moves when a test calls
        // timerTask.run() itself.
        activity.timerTask.cancel();
        // These are the symbols the metronome sends to; a listener on each records what goes out,
        // in order.
        for (String symbol : new String[]{"bpm_a", "sub_a", "onOff_a", "midinote", "trigger"}) {
            activity.pdDispatcher.addListener(symbol, new PdListener() {
                @Override
                public void receiveFloat(String source, float x) {
                    // The value is cut to an int so that expectations read as "bpm_a 60" and not
                    // as a float.
                    sent.add(source + " " + (int) x);
                }

                @Override
                public void receiveBang(String source) {
                    sent.add(source);
                }
            });
        }
        shadowOf(activity).clickMenuItem(R.id.action_metronome);
        idle();
        // Messages from opening the metronome are dropped so each test sees only what its own
        // steps send.
        sent.clear();
        return activity;
    }

    /**
     * Beat cells are painted with a plain colour; the cast fails if a cell has any other
     * background.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    @Test
    public void menuSwitchesBetweenTunerAndMetronome() throws Exception {
        MainActivity activity = metronome();
        assertEquals(View.VISIBLE, activity.metronomeButton.getVisibility());
        assertEquals(View.GONE, activity.hzText.getVisibility());
        assertEquals(R.drawable.bg_metronome, drawableOf(activity.findViewById(R.id.relativelayoutID)));
        // At the default 60 bpm, digit 1 holds the tens (6) and, in a later test, digit 2 holds
        // the units; the bar count 2 shows in barDigits[1].
        assertEquals(R.drawable.num_6, drawableOf(activity.bpmDigits[1]));
        assertEquals(R.drawable.num_2, drawableOf(activity.barDigits[1]));
        shadowOf(activity).clickMenuItem(R.id.action_metronome);
        idle();
        assertEquals(View.GONE, activity.metronomeButton.getVisibility());
        assertEquals(View.VISIBLE, activity.hzText.getVisibility());
        assertEquals(View.VISIBLE, activity.noteButtons[0].getVisibility());
    }

    @Test
    public void startTicksAndStopDriveTheBeatGrid() throws Exception {
        MainActivity activity = metronome();
        click(activity.metronomeButton);
        // Start sends the tempo, the subdivision and the switch-on, in that order.
        assertEquals(List.of("bpm_a 60", "sub_a 4", "onOff_a 1"), sent);
        sent.clear();
        // The patch's beat message: 0 lights the first cell of a new row, 1 lights the next cell
        // along the row, and each beat flips the pendulum image between right and left.
        PdBase.sendFloat("heavy_a", 0);
        idle();
        assertEquals(Color.rgb(0, 73, 255), color(activity.beatGrid[0][0]));
        assertEquals(R.drawable.metronome_right, drawableOf(activity.metronomeButton));
        PdBase.sendFloat("heavy_a", 1);
        idle();
        assertEquals(Color.rgb(133, 206, 255), color(activity.beatGrid[0][1]));
        // The second 0 moves to row 1: the cell it leaves dims to grey and the earlier row-start
        // cell goes dark.
        PdBase.sendFloat("heavy_a", 0);
        idle();
        assertEquals(Color.rgb(103, 112, 134), color(activity.beatGrid[0][1]));
        assertEquals(Color.rgb(0, 73, 255), color(activity.beatGrid[1][0]));
        assertEquals(Color.rgb(50, 55, 65), color(activity.beatGrid[0][0]));
        assertEquals(R.drawable.metronome_left, drawableOf(activity.metronomeButton));
        // Each beat plays a click: MIDI 81 for a 0 beat and 69 for a 1 beat, each followed by a
        // trigger.
        assertEquals(List.of("midinote 81", "trigger", "midinote 69", "trigger", "midinote 81", "trigger"), sent);
        // One run of the task adds a second before formatting, so 64 becomes 65 seconds, shown as
        // 01:05.
        activity.elapsedSeconds = 64;
        activity.timerTask.run();
        idle();
        assertEquals("01:05", activity.elapsedTimeText.getText().toString());
        click(activity.metronomeButton);
        // Stop clears the time and the grid, and the last message switches the patch off.
        assertEquals("00:00", activity.elapsedTimeText.getText().toString());
        assertEquals(Color.rgb(50, 55, 65), color(activity.beatGrid[1][0]));
        assertEquals("onOff_a 0", sent.get(sent.size() - 1));
    }

    @Test
    public void settingsChangeTempoBarsBeatsAndNoteValue() throws Exception {
        MainActivity activity = metronome();
        click(activity.tempoUpButton);
        assertEquals(61, activity.tunerModel2.state.bpm);
        assertEquals(R.drawable.num_1, drawableOf(activity.bpmDigits[2]));
        click(activity.barUpButton);
        assertEquals(3, activity.tunerModel2.state.bars);
        assertEquals(R.drawable.num_3, drawableOf(activity.barDigits[1]));
        click(activity.countDownButton);
        assertEquals(3, activity.tunerModel2.state.beats);
        assertEquals(R.drawable.num_3, drawableOf(activity.beatValueButton));
        // The note value doubles from 4 to 8. The tempo sent is bpm × noteValue / 4, so 61 bpm
        // goes out as 122 and the preset's 120 as 240.
        click(activity.noteValueUpButton);
        assertEquals(8, activity.tunerModel2.state.noteValue);
        assertEquals(R.drawable.note_8, drawableOf(activity.noteValueButton));
        assertEquals("bpm_a 122", sent.get(sent.size() - 1));
        // Preset 13 sets 120 bpm and shows only its own LED and tempo marking; the neighbour's
        // marking is hidden.
        click(activity.tempoPresetButtons[13]);
        assertEquals(120, activity.tunerModel2.state.bpm);
        assertEquals(View.VISIBLE, activity.bpmLeds[13].getVisibility());
        assertEquals(View.VISIBLE, activity.tempoMarkings[13].getVisibility());
        assertEquals(View.GONE, activity.tempoMarkings[12].getVisibility());
        assertEquals("bpm_a 240", sent.get(sent.size() - 1));
    }

    @Test
    public void holdingTempoUpRepeats() throws Exception {
        MainActivity activity = metronome();
        long now = SystemClock.uptimeMillis();
        // The button is held for 450 real milliseconds. The check accepts any tempo from 63 up, at
        // least three steps, so timing jitter does not fail it.
        activity.tempoUpButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(450);
        activity.tempoUpButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Thread.sleep(200);
        idle();
        int bpm = activity.tunerModel2.state.bpm;
        assertTrue("bpm " + bpm, bpm >= 63);
        assertEquals("bpm_a " + bpm, sent.get(sent.size() - 1));
        // A further wait with the button released must not add steps, so the repeat stops on
        // ACTION_UP.
        Thread.sleep(250);
        idle();
        assertEquals(bpm, activity.tunerModel2.state.bpm);
    }

    @Test
    public void settingsStayWithinTheirBounds() throws Exception {
        MainActivity activity = metronome();
        // 300 is the top tempo and 25 the bottom; a step past either leaves the value unchanged.
        activity.tunerModel2.state.bpm = 300;
        click(activity.tempoUpButton);
        assertEquals(300, activity.tunerModel2.state.bpm);
        activity.tunerModel2.state.bpm = 25;
        click(activity.tempoDownButton);
        assertEquals(25, activity.tunerModel2.state.bpm);
        // The lowest bar count is 2 and the highest beat count is 4, both the defaults. Two
        // note-value steps down from 4 give 2 and then stay at 2.
        click(activity.barDownButton);
        assertEquals(2, activity.tunerModel2.state.bars);
        click(activity.countUpButton);
        assertEquals(4, activity.tunerModel2.state.beats);
        click(activity.noteValueDownButton);
        click(activity.noteValueDownButton);
        assertEquals(2, activity.tunerModel2.state.noteValue);
        // Fifteen steps up take bars from 2 to the top of 16 in fourteen, and note value from 2
        // through 4 and 8 to 16; the extra steps are absorbed.
        for (int i = 0; i < 15; i++) {
            click(activity.barUpButton);
            click(activity.noteValueUpButton);
        }
        assertEquals(16, activity.tunerModel2.state.bars);
        assertEquals(16, activity.tunerModel2.state.noteValue);
        // A note value of 16 shows "1" in its first digit.
        assertEquals(R.drawable.num_1, drawableOf(activity.noteValueDigits[0]));
    }

    @Test
    public void resetAndHelpInMetronomeMode() throws Exception {
        MainActivity activity = metronome();
        click(activity.tempoUpButton);
        click(activity.barUpButton);
        click(activity.countDownButton);
        click(activity.noteValueUpButton);
        // Reset, while the metronome is open, restores the four metronome defaults changed above.
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        idle();
        assertEquals(60, activity.tunerModel2.state.bpm);
        assertEquals(2, activity.tunerModel2.state.bars);
        assertEquals(4, activity.tunerModel2.state.beats);
        assertEquals(4, activity.tunerModel2.state.noteValue);
        shadowOf(activity).clickMenuItem(R.id.action_help_info);
        assertEquals(R.drawable.bg_metronome_info, drawableOf(activity.findViewById(R.id.relativelayoutID)));
        shadowOf(activity).clickMenuItem(R.id.action_help_info);
        assertEquals(R.drawable.bg_metronome, drawableOf(activity.findViewById(R.id.relativelayoutID)));
    }
}
