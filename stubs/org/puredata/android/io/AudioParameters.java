/*
 * Stand-in for the Pure Data engine's AudioParameters: the device's audio is not probed; it
 * suggests one input channel (the microphone) at 44100 Hz.
 */
package org.puredata.android.io;

import android.content.Context;

public final class AudioParameters {
    private AudioParameters() {}

    public static void init(Context context) {}

    public static int suggestInputChannels() {
        return 1;
    }

    public static int suggestSampleRate() {
        return 44100;
    }
}
