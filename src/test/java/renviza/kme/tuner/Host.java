package renviza.kme.tuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.jalvotec.android.service.PdService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of starting the app, as Android does it: the microphone prompt answered, PdService
 * bound, the raw sounds playable; then MainActivity created, started, resumed and shown.
 */
public final class Host {
    private Host() {}

    public static void prepare(boolean allowMicrophone) {
        Application app = RuntimeEnvironment.getApplication();
        if (allowMicrophone) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        }
        PdService service = Robolectric.setupService(PdService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PdService.class), service.onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
    }

    public static ActivityController<MainActivity> start() {
        prepare(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitPd(controller.get());
        return controller;
    }

    /** PdService is bound from a thread of the app's own; its connection arrives on the main looper. */
    public static void awaitPd(MainActivity activity) {
        for (int i = 0; i < 200 && activity.pdDispatcher == null; i++) {
            idle();
            Thread.yield();
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
