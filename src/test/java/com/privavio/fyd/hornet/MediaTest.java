/*
 * Drives the control screen, MainActivity, through AppHost with and without a device and checks
 * photos, recordings, the dialogs raised by device codes, and button blocking while recording. It
 * also checks the DouYingActivity, DaTouTieActivity and gallery screens that the control screen
 * opens. Saved files are found by suffix in AppData.Path_Photo_Video_Save. Results that arrive on
 * other threads are polled with host.waitFor and an AppHost.Check. Static picks are reset before
 * each test, and each MediaPlayer the app creates is collected so tests can check playback.
 */
package com.privavio.fyd.hornet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaActionSound;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.fyd.hornet.data.AppData;
import com.privavio.fyd.hornet.ui.activity.DaTouTieActivity;
import com.privavio.fyd.hornet.ui.activity.DouYingActivity;
import com.privavio.fyd.hornet.ui.activity.MainActivity;
import com.privavio.fyd.hornet.ui.adapter.DaTouTieAdapter;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos, recordings, the device's messages and the screens that the control screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    final AppHost host = new AppHost();
    /**
     * Each MediaPlayer created during the test, in creation order, so the last entry is the most
     * recently created player.
     */
    final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Assigned at the start of each test by host.controlScreen. The test run without a device
     * passes false; the tests that expect saved files pass true.
     */
    MainActivity main;

    @Before
    public void setUp() {
        // Both fields are static, so they are set to -1 before each test. The music test expects
        // -1 again once its pick is cleared.
        DaTouTieAdapter.chooseNum = -1;
        DouYingActivity.isDouYingFlag = -1;
        // Every data source reports a 2000 ms duration and no preparation delay. host.later(2100)
        // in the picker test therefore runs past the end of any track.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
        // Collecting each created player lets the tests reach players that the app builds
        // internally.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Returns the saved files whose names end with suffix. listFiles gives null for a missing
     * folder, which is treated as no files. The order is whatever listFiles returns.
     */
    File[] saved(final String suffix) {
        File[] files = new File(AppData.Path_Photo_Video_Save).listFiles();
        List<File> matching = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(suffix)) {
                matching.add(file);
            }
        }
        return matching.toArray(new File[0]);
    }

    /**
     * Polls until exactly count matching files exist. The text "count suffix" is what host.waitFor
     * is given to name the wait.
     */
    void waitForFiles(final String suffix, final int count) throws Exception {
        host.waitFor(count + " " + suffix, new AppHost.Check() {
            @Override
            public boolean ok() {
                return saved(suffix).length == count;
            }
        });
    }

    /**
     * Reads Robolectric's record of the most recently shown toast.
     */
    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aPhotoIsTheCurrentFrameAsJpegFromTheButtonTheDeviceAndTheBroadcast() throws Exception {
        // A photo from the button is written before click returns: the file exists at once, at 640
        // by 480, with one shutter sound. Then the test waits for host.codeCame(4).
        main = host.controlScreen(true);
        host.click(main, R.id.picture_btn);
        File[] photos = saved(".jpg");
        assertEquals(1, photos.length);
        Bitmap photo = photo(photos[0]);
        assertEquals(640, photo.getWidth());
        assertEquals(480, photo.getHeight());
        host.waitFor("code 4", host.codeCame(4));
        assertEquals(main.getString(R.string.takephoto), toast());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));

        // Device code 18 and the ai.photo broadcast each trigger another capture. These arrive
        // asynchronously, so the counts 2 and then 3 are polled rather than asserted at once.
        host.device.sendCode(18);
        waitForFiles(".jpg", 2);
        main.sendBroadcast(new Intent("com.privavio.shift.ai.photo"));
        waitForFiles(".jpg", 3);
    }

    @Test
    public void withoutADeviceThePhotoButtonAsksToConnect() throws Exception {
        // Without a device the click only shows the connectinformation toast and writes no file.
        main = host.controlScreen(false);
        host.click(main, R.id.picture_btn);
        assertEquals(main.getString(R.string.connectinformation), toast());
        assertEquals(0, saved(".jpg").length);
    }

    /**
     * Reads the whole file and decodes it, so tests can check the photo's size and pixels.
     */
    static Bitmap photo(File file) throws Exception {
        byte[] jpeg = java.nio.file.Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    long size(File file) {
        return file.length();
    }

    @Test
    public void aRecordingGrowsWithTheTimerShownAndStopsAfterThreeSeconds() throws Exception {
        main = host.controlScreen(true);
        host.click(main, R.id.voide_btn);
        // A recording creates its .mjpeg file at the click; it is the only one at that point.
        final File video = saved(".mjpeg")[0];
        final TextView countdown = (TextView) main.findViewById(R.id.countdown);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(R.mipmap.voide_ic2, LauncherTest.background(main.findViewById(R.id.voide_btn)));
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.START_VIDEO_RECORDING));
        host.waitFor("code 5", host.codeCame(5));
        final long first = size(video);
        // The test polls until the file has grown past its first size and the countdown text has
        // moved off 00:00, which shows frames are being written and the timer is running.
        host.waitFor("the file to grow and the timer to run", new AppHost.Check() {
            @Override
            public boolean ok() {
                return size(video) > first && !countdown.getText().toString().equals("00:00");
            }
        });
        // Straight after the second click the countdown is still visible. Only after
        // host.later(3000) and device code 3 does code 6 arrive and the countdown become
        // invisible.
        host.click(main, R.id.voide_btn);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        host.later(3000);
        host.device.sendCode(3);
        host.waitFor("code 6", host.codeCame(6));
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        // The same size before and after 300 ms of real time shows that nothing is written to the
        // file once recording has stopped.
        long closed = size(video);
        Thread.sleep(300);
        assertEquals(closed, size(video));

        // The ai.video broadcast starts a second recording file, which is seen after host.idle().
        main.sendBroadcast(new Intent("com.privavio.shift.ai.video"));
        host.idle();
        assertEquals(2, saved(".mjpeg").length);
    }

    /**
     * Resets the dialog record first, so a dialog from an earlier code cannot satisfy the wait.
     * Then it sends the code and polls until any alert dialog appears.
     */
    AlertDialog dialogFor(int code) throws Exception {
        ShadowAlertDialog.reset();
        host.device.sendCode(code);
        host.waitFor("a dialog", new AppHost.Check() {
            @Override
            public boolean ok() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theDevicesMessagesOpenTheirDialogsAndSetThePhotoSize() throws Exception {
        main = host.controlScreen(true);
        // After connecting, the first two entries in host.device.codes are 8 and then 10.
        assertEquals(8, (int) host.device.codes.get(0));
        assertEquals(10, (int) host.device.codes.get(1));
        // The two arrays pair by index: code 1 gives zhanyong, 16 gives sdcarderror and 17 gives
        // sdcardfull.
        int[] codes = {1, 16, 17};
        int[] messages = {R.string.zhanyong, R.string.sdcarderror, R.string.sdcardfull};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(main.getString(messages[i]), shadowOf(dialogFor(codes[i])).getMessage());
        }
        // Code 20 shows the format_sd dialog. Its positive button leads to code 21, and a fresh
        // dialog's negative button leads to code 22.
        AlertDialog format = dialogFor(20);
        assertEquals(main.getString(R.string.format_sd), shadowOf(format).getMessage());
        format.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("code 21", host.codeCame(21));
        dialogFor(20).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitFor("code 22", host.codeCame(22));

        // After code 23, the private photoSize field of MainActivity's hnDevice, read by
        // reflection, becomes 2. The next photo is then 1920 pixels wide, where the first test's
        // photo was 640.
        host.device.sendCode(23);
        host.waitFor("photo size 2", new AppHost.Check() {
            @Override
            public boolean ok() throws Exception {
                return AppHost.field(AppHost.field(main, "hnDevice"), "photoSize").equals(2);
            }
        });
        host.click(main, R.id.picture_btn);
        assertEquals(1920, photo(saved(".jpg")[0]).getWidth());
    }

    @Test
    public void whileRecordingTheOtherScreensAndBackAreBlocked() throws Exception {
        main = host.controlScreen(true);
        host.click(main, R.id.voide_btn);
        // While recording, each of the four buttons only shows the stopvideo toast. The toast
        // record is reset before each click, so each assertion sees that click's own toast.
        int[] buttons = {R.id.uav_douying, R.id.uav_datoutie, R.id.voidepictrue_btn, R.id.back_btn};
        for (int button : buttons) {
            ShadowToast.reset();
            host.click(main, button);
            assertEquals(main.getString(R.string.stopvideo), toast());
        }
        // No intent with a component was started, so none of these buttons opened a screen; an
        // action-only intent is still allowed. Back did not finish the activity either.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next == null || next.getComponent() == null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backClosesTheControlScreen() throws Exception {
        main = host.controlScreen(false);
        host.click(main, R.id.back_btn);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMusicPickerPreviewsAndPicksATrackThatTheControlScreenShows() throws Exception {
        main = host.controlScreen(false);
        host.click(main, R.id.uav_douying);
        DouYingActivity picker = host.follow(main);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerview);
        // The picker lists 15 tracks, and the first row shows 00:27 as its time.
        assertEquals(15, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        assertEquals("00:27", ((TextView) item.findViewById(R.id.tv_music_time)).getText().toString());
        View play = item.findViewById(R.id.uav_music_play);
        // Clicking play swaps to the uav_music_play_n image and starts the most recently created
        // player.
        play.performClick();
        assertEquals(R.mipmap.uav_music_play_n, LauncherTest.background(play));
        assertTrue(players.get(players.size() - 1).isPlaying());
        // The list rebinds its rows to other holders (scrolling on a phone does the same).
        list.getAdapter().notifyDataSetChanged();
        // Scrolling makes the RecyclerView lay out again, so rows are rebound after
        // notifyDataSetChanged.
        list.scrollBy(1, 0);
        // Whichever holder now shows position 0 must still show the playing image and an
        // animation, so the playing state follows the position, not the row view.
        play = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.uav_music_play);
        assertEquals(R.mipmap.uav_music_play_n, LauncherTest.background(play));
        assertTrue(play.getAnimation() != null);
        // 2100 ms is past the 2000 ms every player reports, so playback has ended and the row
        // shows uav_music_play_f.
        host.later(2100);
        assertEquals(R.mipmap.uav_music_play_f, LauncherTest.background(play));

        // Using the fourth row finishes the picker and stores index 3 in isDouYingFlag. On resume
        // the control screen shows ll_douying with the track title "Always Online". Clicking
        // ll_douying hides it and sets the flag back to -1.
        list.getChildAt(3).findViewById(R.id.tv_use).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(3, DouYingActivity.isDouYingFlag);
        host.resume(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_douying).getVisibility());
        assertEquals("Always Online", ((TextView) main.findViewById(R.id.tv_douying)).getText().toString());
        host.click(main, R.id.ll_douying);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_douying).getVisibility());
        assertEquals(-1, DouYingActivity.isDouYingFlag);
    }

    @Test
    public void aRecordingWithATrackPlaysItAndStopsAtItsLength() throws Exception {
        // A pick set before the control screen opens is played when the next recording starts. The
        // track is written out as palyMusic.aac under Path_H264_Save.
        DouYingActivity.isDouYingFlag = 3;
        main = host.controlScreen(true);
        host.click(main, R.id.voide_btn);
        MediaPlayer track = players.get(players.size() - 1);
        assertTrue(track.isPlaying());
        assertTrue(new File(AppData.Path_H264_Save + "palyMusic.aac").length() > 0);
        host.later(3000);
        // recordTimeCount is a private static field of MainActivity, set to 26 by reflection to
        // move the recording timer forward. Code 6 then arrives, the pick is cleared to -1 and the
        // countdown is hidden.
        Class<?> type = MainActivity.class;
        java.lang.reflect.Field count = type.getDeclaredField("recordTimeCount");
        count.setAccessible(true);
        count.set(null, 26);
        host.waitFor("code 6", host.codeCame(6));
        assertEquals(-1, DouYingActivity.isDouYingFlag);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.countdown).getVisibility());
    }

    @Test
    public void aPickedStickerShowsOnTheControlScreenAndIsDrawnOverTheNextPhoto() throws Exception {
        main = host.controlScreen(true);
        host.click(main, R.id.uav_datoutie);
        DaTouTieActivity picker = host.follow(main);
        ListView grid = (ListView) picker.findViewById(R.id.lv_datoutie);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.ll_datoutie_bg_5).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(2).findViewById(R.id.ll_datoutie_bg_1).getVisibility());
        // The ll_datoutie_bg_3 cell of the first row finishes the picker. After resume the control
        // screen shows iv_photo_datoutie with the datoutie_3 image.
        grid.getChildAt(0).findViewById(R.id.ll_datoutie_bg_3).performClick();
        assertTrue(picker.isFinishing());
        host.resume(main);
        View shown = main.findViewById(R.id.iv_photo_datoutie);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(R.mipmap.datoutie_3, LauncherTest.background(shown));

        host.click(main, R.id.picture_btn);
        Bitmap photo = photo(saved(".jpg")[0]);
        // The pixel at (260, 240) of the 640 by 480 photo must be within 40 per channel of 0x39,
        // 0x49 and 0xAB. This shows the picked image was drawn into the saved photo.
        int pixel = photo.getPixel(260, 240);
        assertTrue(Math.abs(Color.red(pixel) - 0x39) < 40 && Math.abs(Color.green(pixel) - 0x49) < 40
                && Math.abs(Color.blue(pixel) - 0xAB) < 40);

        // Picking the same cell a second time clears the pick, and iv_photo_datoutie becomes GONE
        // after resume.
        host.click(main, R.id.uav_datoutie);
        DaTouTieActivity again = host.follow(main);
        ((ListView) again.findViewById(R.id.lv_datoutie)).getChildAt(0).findViewById(R.id.ll_datoutie_bg_3).performClick();
        assertTrue(again.isFinishing());
        host.resume(main);
        assertEquals(View.GONE, shown.getVisibility());
    }

    @Test
    public void theGalleryListsTheSavedPhotosAndVideos() throws Exception {
        main = host.controlScreen(true);
        host.click(main, R.id.picture_btn);
        // One photo and one recording are made first, with host.later(3000) passed between
        // starting and stopping the recording.
        host.click(main, R.id.voide_btn);
        host.later(3000);
        host.click(main, R.id.voide_btn);
        // An empty card.mp4 in the library AppData's FTP save folder makes a second video entry.
        // It is deleted at the end of the test.
        File card = new File(com.zennetor.hn_photovideo_ftp.data.AppData.Path_FTP_Photo_Video_Save, "card.mp4");
        card.getParentFile().mkdirs();
        card.createNewFile();
        host.click(main, R.id.voidepictrue_btn);
        PhotoVideoChooseActivity gallery = host.follow(main);
        ListView list = (ListView) gallery.findViewById(R.id.lv_files);
        // The photo list holds only the one jpg. The videos tab lists two entries, the mjpeg and
        // card.mp4, in an order the test does not fix. tv_back finishes the gallery.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(saved(".jpg")[0].getName(), list.getAdapter().getItem(0));
        host.click(gallery, R.id.tv_videos);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).equals(saved(".mjpeg")[0].getName()) || list.getAdapter().getItem(1).equals(saved(".mjpeg")[0].getName()));
        host.click(gallery, R.id.tv_back);
        assertTrue(gallery.isFinishing());
        card.delete();
    }
}
