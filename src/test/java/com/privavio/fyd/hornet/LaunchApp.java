/*
 * Starts the launcher activity through AppHost, after host.device(), and prints the launcher's
 * visible view tree to standard output. It also renders the content view into target/launcher.png.
 * start calls the host in the order device, launch and close. The host is closed only after the
 * picture has been written.
 */
package com.privavio.fyd.hornet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavio.fyd.hornet.ui.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the app from its launcher activity under Robolectric, with the
 * device stand-in on the address of the setting "hornet.device". Prints what the launcher screen
 * shows and writes target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * Prints one line for each visible TextView (with its text) and for each other visible view
     * whose background came from a resource (with that resource's entry name), then recurses into
     * ViewGroup children. A view that is not VISIBLE ends the walk for its whole subtree. Views
     * that print nothing still have their children visited.
     */
    static void show(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id print an empty name, because getResourceEntryName needs a
        // real resource id.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + " \"" + ((TextView) view).getText() + "\"");
        } else if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() > 0) {
            int image = shadowOf(view.getBackground()).getCreatedFromResId();
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + " image " + view.getResources().getResourceEntryName(image));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.device();
        LauncherActivity launcher = host.launch();
        System.out.println("The launcher screen, " + launcher.getClass().getName() + ":");
        View screen = launcher.findViewById(android.R.id.content);
        show(screen, "  ");
        // The bitmap takes the content view's laid-out size, and drawing through a Canvas over it
        // captures the screen as Robolectric renders it.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream("target/launcher.png");
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Its picture: target/launcher.png");
        host.close();
    }
}
