/*
 * Stand-in for the Pure Data engine's PdUiDispatcher: a PdDispatcher that delivers each message on
 * the main looper, where the app's listeners touch its views.
 */
package org.puredata.android.utils;

import android.os.Handler;
import android.os.Looper;

import org.puredata.core.utils.PdDispatcher;

public class PdUiDispatcher extends PdDispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void receiveFloat(final String source, final float x) {
        handler.post(() -> PdUiDispatcher.super.receiveFloat(source, x));
    }

    @Override
    public void receiveBang(final String source) {
        handler.post(() -> PdUiDispatcher.super.receiveBang(source));
    }
}
