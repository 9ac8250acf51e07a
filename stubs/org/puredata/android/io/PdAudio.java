/*
 * Stand-in for the Pure Data engine's PdAudio: no audio device is driven; each call is logged under
 * the tag "PdBase".
 */
package org.puredata.android.io;

import android.content.Context;
import android.util.Log;

public final class PdAudio {
    private PdAudio() {}

    public static void startAudio(Context context) {
        Log.d("PdBase", "PdAudio.startAudio");
    }

    public static void stopAudio() {
        Log.d("PdBase", "PdAudio.stopAudio");
    }

    public static void release() {
        Log.d("PdBase", "PdAudio.release");
    }
}
