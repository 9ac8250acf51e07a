/*
 * Stand-in for the MIDI library's MidiReceiver (not served here): what a MIDI source hands its
 * events to.
 */
package com.noisepages.nettoyeur.midi;

public interface MidiReceiver {
    boolean beginBlock();

    void endBlock();

    void onNoteOff(int channel, int key, int velocity);

    void onNoteOn(int channel, int key, int velocity);

    void onPolyAftertouch(int channel, int key, int value);

    void onControlChange(int channel, int controller, int value);

    void onProgramChange(int channel, int program);

    void onAftertouch(int channel, int value);

    void onPitchBend(int channel, int value);

    void onRawByte(byte value);
}
