/*
 * Stand-in for the Pure Data engine's PdBase (the engine is not served here). A float or bang sent
 * to a symbol reaches the listeners that the receiver has subscribed to it, as in Pd, so a run can
 * send what the patch would send. MIDI sends are logged under the tag "PdBase".
 */
package org.puredata.core;

import android.util.Log;

import org.puredata.core.utils.PdDispatcher;

import java.io.File;
import java.io.IOException;

public final class PdBase {
    private static final String TAG = "PdBase";
    private static PdDispatcher receiver;
    private static int nextHandle = 1;

    private PdBase() {}

    public static synchronized void setReceiver(PdDispatcher dispatcher) {
        receiver = dispatcher;
    }

    public static synchronized int openPatch(String path) throws IOException {
        if (!new File(path).isFile()) {
            throw new IOException("can't open patch " + path);
        }
        Log.d(TAG, "openPatch " + path);
        // No patch is loaded; the handle only counts up from 1, while libpd returns the patch's
        // $0.
        return nextHandle++;
    }

    public static synchronized void release() {
        receiver = null;
    }

    public static void sendFloat(String symbol, float value) {
        PdDispatcher dispatcher = receiver;
        if (dispatcher != null) {
            dispatcher.receiveFloat(symbol, value);
        }
    }

    public static void sendBang(String symbol) {
        PdDispatcher dispatcher = receiver;
        if (dispatcher != null) {
            dispatcher.receiveBang(symbol);
        }
    }

    public static void sendNoteOn(int channel, int pitch, int velocity) {
        Log.d(TAG, "noteOn " + channel + " " + pitch + " " + velocity);
    }

    public static void sendControlChange(int channel, int controller, int value) {
        Log.d(TAG, "controlChange " + channel + " " + controller + " " + value);
    }

    public static void sendPitchBend(int channel, int value) {
        Log.d(TAG, "pitchBend " + channel + " " + value);
    }

    public static void sendAftertouch(int channel, int value) {
        Log.d(TAG, "aftertouch " + channel + " " + value);
    }

    public static void sendPolyAftertouch(int channel, int pitch, int value) {
        Log.d(TAG, "polyAftertouch " + channel + " " + pitch + " " + value);
    }

    public static void sendProgramChange(int channel, int value) {
        Log.d(TAG, "programChange " + channel + " " + value);
    }

    public static void sendMidiByte(int port, int value) {
        Log.d(TAG, "midiByte " + port + " " + value);
    }
}
