/*
 * Checks that each MidiToPdAdapter callback is passed on to PdBase with its arguments, in order.
 * The calls are read back from the log lines under the "PdBase" tag in this test run.
 */
package org.puredata.android.midi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MidiToPdAdapterTest {

    @Test
    public void eachMidiEventReachesPdBase() {
        MidiToPdAdapter adapter = new MidiToPdAdapter();
        // The log is cleared first so that only this test's eight calls are compared.
        ShadowLog.clear();
        adapter.onNoteOn(1, 60, 100);
        adapter.onNoteOff(1, 60, 64);
        adapter.onControlChange(2, 7, 90);
        adapter.onPitchBend(3, 8192);
        adapter.onAftertouch(4, 50);
        adapter.onPolyAftertouch(5, 61, 40);
        adapter.onProgramChange(6, 12);
        adapter.onRawByte((byte) 0xF8);
        List<String> sent = ShadowLog.getLogsForTag("PdBase").stream().map(log -> log.msg).collect(Collectors.toList());
        // Note-off goes out as a note-on with velocity 0. The raw byte 0xF8 arrives as port 0 with
        // the signed Java byte value −8.
        assertEquals(List.of("noteOn 1 60 100", "noteOn 1 60 0", "controlChange 2 7 90", "pitchBend 3 8192",
                "aftertouch 4 50", "polyAftertouch 5 61 40", "programChange 6 12", "midiByte 0 -8"), sent);
    }
}
