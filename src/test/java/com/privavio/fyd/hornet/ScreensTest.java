/*
 * Robolectric tests that open the help and settings screens by clicking the launcher's buttons
 * through AppHost. They check which page backgrounds help shows, in the default locale and in
 * zh-rCN. They check that settings switches and seek bars update Constants and SharedPreferences
 * and come back when the screen is reopened, and what the reset button stores.
 */
package com.privavio.fyd.hornet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privavio.fyd.hornet.ui.activity.HelpActivity;
import com.privavio.fyd.hornet.ui.activity.LauncherActivity;
import com.privavio.fyd.hornet.ui.activity.SettingsActivity;
import com.privavio.fyd.hornet.utils.SharedPreferencesUtil;
import com.privavio.hnmjpeg.socket.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The help and settings screens, opened from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    <T extends android.app.Activity> T open(int button) throws Exception {
        LauncherActivity launcher = host.launch();
        host.click(launcher, button);
        return host.follow(launcher);
    }

    /** The pages, swiped to the middle one, so that all are there. */
    int[] pages(HelpActivity help) {
        ViewPager pager = (ViewPager) help.findViewById(R.id.vp_bg_big);
        // Moving to page 1 without animation keeps pages 0 and 2 attached under ViewPager's
        // default off-screen limit of one, so all three children can be read.
        pager.setCurrentItem(1, false);
        host.later(20);
        int[] pages = new int[pager.getAdapter().getCount()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = LauncherTest.background(pager.getChildAt(i));
        }
        return pages;
    }

    @Test
    public void helpShowsThreePagesAndBackCloses() throws Exception {
        HelpActivity help = open(R.id.jc_help);
        // The pages must be in this order; clicking back must then finish the screen.
        org.junit.Assert.assertArrayEquals(new int[]{R.mipmap.aihelp1, R.mipmap.aihelp2, R.mipmap.aihelp3}, pages(help));
        host.click(help, R.id.rl_back);
        assertTrue(help.isFinishing());
    }

    @Test
    @Config(qualifiers = "+zh-rCN")
    public void helpInChineseShowsTheChinesePages() throws Exception {
        HelpActivity help = open(R.id.jc_help);
        org.junit.Assert.assertArrayEquals(new int[]{R.mipmap.aihelpz1, R.mipmap.aihelpz2, R.mipmap.aihelpz3}, pages(help));
    }

    @Test
    public void settingsSwitchesFlipAndPersistAndTheBarsAreKept() throws Exception {
        SettingsActivity settings = open(R.id.jc_setttings);
        View save = settings.findViewById(R.id.swtichbtn);
        View right = settings.findViewById(R.id.swtichbtn3);
        // A fresh test starts with no saved settings, so the save switch starts closed.
        assertEquals(R.mipmap.setting_sw_close, LauncherTest.background(save));
        host.click(settings, R.id.swtichbtn);
        host.click(settings, R.id.swtichbtn3);
        assertEquals(R.mipmap.setting_sw_open, LauncherTest.background(save));
        assertEquals(R.mipmap.setting_sw_open, LauncherTest.background(right));
        ((SeekBar) settings.findViewById(R.id.sb_contrast)).setProgress(80);
        ((SeekBar) settings.findViewById(R.id.sb_brightness)).setProgress(25);
        // The test expects contrast progress 80 to give 1.6 and brightness progress 25 to give
        // -0.5, which fit 80 / 50 and (25 - 50) / 50.
        assertEquals(1.6f, Constants.contrast, 0.001f);
        assertEquals(-0.5f, Constants.brightness, 0.001f);
        assertEquals("80", ((TextView) settings.findViewById(R.id.tv_contrast)).getText().toString());
        host.click(settings, R.id.settings_back);
        assertTrue(settings.isFinishing());
        // Closing the host here lets the second open start the settings screen again from a new
        // launcher, so the checks below read only what was persisted.
        host.close();

        SettingsActivity again = open(R.id.jc_setttings);
        assertEquals(R.mipmap.setting_sw_open, LauncherTest.background(again.findViewById(R.id.swtichbtn)));
        assertEquals(R.mipmap.setting_sw_open, LauncherTest.background(again.findViewById(R.id.swtichbtn3)));
        assertEquals(80, ((SeekBar) again.findViewById(R.id.sb_contrast)).getProgress());
        // Contrast progress is expected to be stored as 80 under "contrast" in the "video_param"
        // preferences.
        assertEquals(80, RuntimeEnvironment.getApplication().getSharedPreferences("video_param", Context.MODE_PRIVATE).getInt("contrast", 0));
        host.click(again, R.id.swtichbtn3);
        // The default of true means a missing key would fail, so the second click must store
        // false.
        assertEquals(false, SharedPreferencesUtil.getData("isRight", true));
    }

    @Test
    public void resetStoresCentredTrimsAndMidBars() throws Exception {
        // Seeding left1 with 3 makes the check below fail if reset leaves that trim alone.
        SharedPreferencesUtil.putData("left1", 3);
        SettingsActivity settings = open(R.id.jc_setttings);
        ((SeekBar) settings.findViewById(R.id.sb_brightness)).setProgress(90);
        host.click(settings, R.id.surebtn);
        for (String trim : new String[]{"left1", "right1", "right2"}) {
            assertEquals(10, SharedPreferencesUtil.getData(trim, 0));
        }
        // Reset moves the brightness bar from 90 to 50, its middle, and the test expects
        // Constants.brightness to be 0 at that point.
        assertEquals(50, ((SeekBar) settings.findViewById(R.id.sb_brightness)).getProgress());
        assertEquals(0f, Constants.brightness, 0.001f);
        assertEquals(settings.getString(R.string.reset), ShadowToast.getTextOfLatestToast());
    }
}
