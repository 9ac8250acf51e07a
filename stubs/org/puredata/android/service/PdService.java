/*
 * Stand-in for the Pure Data engine's PdService: a bound service that keeps the audio settings and
 * whether audio runs; no audio device is driven.
 */
package org.puredata.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class PdService extends Service {
    private final PdBinder binder = new PdBinder();
    private boolean running;
    private int sampleRate;

    public class PdBinder extends Binder {
        public PdService getService() {
            return PdService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void initAudio(int sampleRate, int inChannels, int outChannels, float bufferSizeMillis) throws IOException {
        this.sampleRate = sampleRate;
        Log.d("PdBase", "initAudio " + sampleRate + " " + inChannels + " " + outChannels);
    }

    public void startAudio() {
        // Audio runs here only if initAudio got a rate above zero; in libpd a negative rate means
        // the suggested one.
        running = sampleRate > 0;
    }

    public boolean isRunning() {
        return running;
    }
}
