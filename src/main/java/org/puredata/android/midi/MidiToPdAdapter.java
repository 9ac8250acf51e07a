package org.puredata.android.midi;

import com.noisepages.nettoyeur.midi.MidiReceiver;

import org.puredata.core.PdBase;

/**
 * Trivial dispatch methods connecting received MIDI events to pdlib API calls.
 * Typical usage:
 *
 * <code><pre>
 * MidiToPdAdapter adapter = new MidiToPdAdapter();
 * MidiSource midiSource = new MidiSource();
 * midiSource.setMidiReceiver(adapter);
 * </pre></code>
 * PdBase's static send methods require an active Pd instance.
 */
public class MidiToPdAdapter implements MidiReceiver {

	public MidiToPdAdapter() {
	}
	
	// interface methods
	
	@Override
	public boolean beginBlock() {
		return false;		// do not delay the following methods
	}

	/**
	 * Nothing to flush, since beginBlock never asks for events to be held.
	 */
	@Override
	public void endBlock() {
		// do nothing
	}

	@Override
	public void onAftertouch(int channel, int value) {
		PdBase.sendAftertouch(channel, value);
	}

	@Override
	public void onControlChange(int channel, int controller, int value) {
		PdBase.sendControlChange(channel, controller, value);
	}

	@Override
	public void onNoteOff(int channel, int pitch, int velocity) {
		// Note-off goes out as note-on with velocity 0, which MIDI treats as note-off; the release
		// velocity is dropped.
		PdBase.sendNoteOn(channel, pitch, 0);
	}

	@Override
	public void onNoteOn(int channel, int pitch, int velocity) {
		PdBase.sendNoteOn(channel, pitch, velocity);
	}

	@Override
	public void onPitchBend(int channel, int value) {
		PdBase.sendPitchBend(channel, value);
	}

	@Override
	public void onPolyAftertouch(int channel, int pitch, int value) {
		PdBase.sendPolyAftertouch(channel, pitch, value);
	}

	@Override
	public void onProgramChange(int channel, int value) {
		PdBase.sendProgramChange(channel, value);
	}

	@Override
	public void onRawByte(byte b) {
		// Raw bytes are always sent on port 0.
		PdBase.sendMidiByte(0, b);
	}
}
