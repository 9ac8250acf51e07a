package renviza.kme.tuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.pitch.TuningState;

import org.puredata.android.service.PdService;
import org.puredata.core.PdBase;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of starting the app, as Android does it: the microphone prompt answered, PdService
 * bound, the raw sounds playable; then MainActivity created, started, resumed and shown.
 */
public final class Host {
    private Host() {}

    public static void prepare(boolean allowMicrophone) {
        // A new process: the static tuning state starts afresh.
        MainActivity.tuning = new TuningState();
        Application app = RuntimeEnvironment.getApplication();
        if (allowMicrophone) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // Binding PdService returns this one instance, so the activity talks to a real service
        // object without a running system.
        PdService service = Robolectric.setupService(PdService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PdService.class), service.onBind(null));
        // Every raw sound reports a 600 ms duration and prepares with no delay, so the players can
        // be built and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
    }

    public static ActivityController<MainActivity> start() throws InterruptedException {
        prepare(true);
        // setup runs create, start, resume and visible, which is when the app binds PdService.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitPd(controller.get());
        return controller;
    }

    /** PdService is bound from threads of the app's own (at create and at resume); each connects on the main looper. */
    public static void awaitPd(MainActivity activity) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Waits up to 200 x 10 ms = 2 s for both bindings, then goes on either way; the
        // connections themselves arrive on the main looper.
        for (int i = 0; i < 200 && shadowOf(app).getBoundServiceConnections().size() < 2; i++) {
            Thread.sleep(10);
        }
        // Draining the looper delivers the pending service connections.
        idle();
    }

    /** What the patch sends on "pitch": one MIDI value a frame. */
    public static void sendPitch(float... frames) {
        for (float frame : frames) {
            PdBase.sendFloat("pitch", frame);
        }
        // The app hears "pitch" through listeners run on the main looper, so they run only once it
        // is drained.
        idle();
    }

    public static int drawableOf(View view) {
        // Compares views by the resource id their background was made from, not by pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
