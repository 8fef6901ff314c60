/*
 * Checks the launcher screen under Robolectric: the version text, the save folder and the single
 * permission request on first launch. It checks that the swtichbtn state is saved to
 * SharedPreferences, restored on the next launch and followed by MainActivity. It also checks that
 * each button opens its screen, and that jc_start opens MainActivity only once until the launcher
 * is resumed. The tests read started intents from Robolectric's queue, so each expected intent is
 * taken off in order.
 */
package com.privavio.fyd.hornet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.privavio.fyd.hornet.data.AppData;
import com.privavio.fyd.hornet.ui.activity.HelpActivity;
import com.privavio.fyd.hornet.ui.activity.LauncherActivity;
import com.privavio.fyd.hornet.ui.activity.MainActivity;
import com.privavio.fyd.hornet.ui.activity.SettingsActivity;
import com.privavio.fyd.hornet.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host, and
     * tearDown closes it.
     */
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Action of the intent Robolectric records when an activity calls requestPermissions. It lets
     * the tests tell the permission request apart from real screen starts in the started-activity
     * queue.
     */
    static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Resource id that the view's background drawable was created from. MediaTest uses it too, to
     * check which mipmap a button or image shows.
     */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void launchShowsVersionMakesFolderAndAsksPermissionsOnce() throws Exception {
        LauncherActivity launcher = host.launch();
        assertEquals("V 1.0", ((TextView) launcher.findViewById(R.id.verso_name)).getText().toString());
        assertTrue(new File(AppData.Path_Photo_Video_Save).isDirectory());
        // Request code 1 and the four permissions are checked against the last request.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // The permission request is the only queued intent; once it is taken the queue is empty,
        // so the launch opens no other screen.
        assertEquals(PERMISSIONS, shadowOf(launcher).getNextStartedActivity().getAction());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
    }

    @Test
    public void altitudeHoldSwitchIsSavedRestoredAndFollowedByTheControlScreen() throws Exception {
        LauncherActivity launcher = host.launch();
        View swtich = launcher.findViewById(R.id.swtichbtn);
        // The switch starts open. One click sets isDinggao false, swaps the background and writes
        // false under SP_SAVE_DINGGAO. The getData default of true would show through only if
        // nothing had been written.
        assertEquals(R.mipmap.aiswtichopen, background(swtich));
        host.click(launcher, R.id.swtichbtn);
        assertFalse(LauncherActivity.isDinggao);
        assertEquals(R.mipmap.aiswtichoclose, background(swtich));
        assertEquals(false, SharedPreferencesUtil.getData(AppData.SP_SAVE_DINGGAO, true));

        // The static is forced back to true, so the second launch can show the closed image only
        // by reading the saved preference.
        LauncherActivity.isDinggao = true;
        LauncherActivity again = host.launch();
        assertEquals(R.mipmap.aiswtichoclose, background(again.findViewById(R.id.swtichbtn)));
        host.click(again, R.id.jc_start);
        MainActivity main = host.follow(again);
        // With the switch closed, the control screen hides up_btn, down_btn and ai_stop, and the
        // left rocker's private mVtype field, read by reflection, is true.
        assertEquals(View.GONE, main.findViewById(R.id.up_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.down_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ai_stop).getVisibility());
        assertEquals(true, AppHost.field(main.findViewById(R.id.m_leftrockerbutton), "mVtype"));
    }

    @Test
    public void buttonsOpenHelpSettingsAndTheControlScreenOncePerResume() throws Exception {
        LauncherActivity launcher = host.launch();
        host.click(launcher, R.id.jc_help);
        assertEquals(HelpActivity.class, host.follow(launcher).getClass());
        host.click(launcher, R.id.jc_setttings);
        assertEquals(SettingsActivity.class, host.follow(launcher).getClass());
        // Two clicks in a row start MainActivity once: after the one followed start, the next
        // queued intent is the permission request, not a second MainActivity.
        host.click(launcher, R.id.jc_start);
        host.click(launcher, R.id.jc_start);
        assertEquals(MainActivity.class, host.follow(launcher).getClass());
        assertEquals(PERMISSIONS, shadowOf(launcher).getNextStartedActivity().getAction());
        // After host.resume the button starts MainActivity again, so the once-only guard is
        // cleared when the launcher resumes.
        host.resume(launcher);
        host.click(launcher, R.id.jc_start);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
