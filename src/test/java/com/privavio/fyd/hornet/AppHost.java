package com.privavio.fyd.hornet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.privavio.fyd.hornet.data.AppData;
import com.privavio.fyd.hornet.ui.activity.LauncherActivity;
import com.privavio.fyd.hornet.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import devicestandin.DeviceStandIn;

/**
 * Plays the phone for the app's screens under Robolectric: starts them as the system does, gives
 * their windows focus, draws the screen as a display would, and runs the main thread.
 */
public class AppHost {
    interface Check {
        boolean ok() throws Exception;
    }

    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    private final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
    DeviceStandIn device;

    AppHost() {
        // Both modules name the save folder; on the phone it is one folder.
        String[] folders = {AppData.Path_Photo_Video_Save, com.zennetor.hn_photovideo_ftp.data.AppData.Path_Photo_Video_Save};
        for (String folder : folders) {
            File[] saved = new File(folder).listFiles();
            for (File file : saved == null ? new File[0] : saved) {
                file.delete();
            }
        }
    }

    /** The device stand-in, on the address of the setting. */
    DeviceStandIn device() throws Exception {
        device = new DeviceStandIn(System.getProperty("hornet.device"));
        return device;
    }

    /** The manifest's MAIN/LAUNCHER activity, started as the launcher does. */
    LauncherActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        open.add(controller);
        return controller.get();
    }

    /** The screen that activity started last. */
    <T extends Activity> T follow(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return start(intent);
    }

    /** The control screen as the launcher opens it; with the device, once the link and its frames are up. */
    MainActivity controlScreen(boolean withDevice) throws Exception {
        if (withDevice) {
            device();
        }
        LauncherActivity launcher = launch();
        click(launcher, R.id.jc_start);
        final MainActivity main = follow(launcher);
        if (withDevice) {
            waitFor("the link and the first frame", new Check() {
                @Override
                public boolean ok() throws Exception {
                    return field(field(main, "hnDevice"), "lastFrame") != null && device.codes.contains(10);
                }
            });
        }
        return main;
    }

    Check codeCame(final int code) {
        return new Check() {
            @Override
            public boolean ok() {
                return device.codes.contains(code);
            }
        };
    }

    /** Back to activity from a screen above it. */
    void resume(Activity activity) {
        for (ActivityController<? extends Activity> controller : open) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
        idle();
    }

    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Runs what is due on the main thread and draws each open screen. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> controller : open) {
            Activity activity = controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.getWindow().getDecorView().draw(new Canvas(screen));
            }
        }
    }

    /** Lets the app's clock run on by ms. */
    void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("waited for " + what);
    }

    /** A control frame that the device got after now. */
    byte[] frame() throws Exception {
        final int count = device.controlFrames + 3;
        waitFor("control frames", new Check() {
            @Override
            public boolean ok() {
                return device.controlFrames >= count;
            }
        });
        return device.lastControl;
    }

    /** The first control frame whose byte at index is value, after now. */
    byte[] frameWith(final int index, final int value) throws Exception {
        waitFor("a frame with " + value + " at " + index, new Check() {
            @Override
            public boolean ok() throws Exception {
                return device.lastControl != null && (device.lastControl[index] & 0xff) == value;
            }
        });
        return device.lastControl;
    }

    int frameByte(int index) throws Exception {
        return frame()[index] & 0xff;
    }

    void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** A field of owner that the app keeps to itself; owner is a class for a static one. */
    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    void close() {
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity activity = open.get(i).get();
            if (!activity.isDestroyed()) {
                open.get(i).pause().stop().destroy();
            }
        }
        open.clear();
        if (device != null) {
            device.close();
        }
    }
}
