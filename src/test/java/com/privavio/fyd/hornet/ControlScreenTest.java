/*
 * Opens the control screen the way the launcher does, with the device reached over loopback, and
 * checks what reaches it: 13-byte control frames whose slots are named by the constants below, and
 * the codes the device logs. Touches, clicks and sensor events go in through AppHost, which runs
 * the main thread. frame() and frameByte() wait for three new frames, so the value they return
 * already reflects the step before. Some tests also read views, private fields and pixels of the
 * screen.
 */
package com.privavio.fyd.hornet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.fyd.hornet.ui.activity.LauncherActivity;
import com.privavio.fyd.hornet.ui.activity.MainActivity;
import com.privavio.fyd.hornet.ui.view.Myctrlbar;
import com.privavio.fyd.hornet.ui.view.RockerButton;
import com.privavio.fyd.hornet.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;


/**
 * The control screen, opened from the launcher, with the device stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {
    /**
     * Byte indexes into the control frame, as the assertions use them.
     */
    static final int AIL = 1, ELE = 2, THR = 3, RUDD = 4, FLAGS = 5, SERVO = 9;
    final AppHost host = new AppHost();
    MainActivity main;

    @After
    public void tearDown() {
        host.close();
    }

    View view(int id) {
        return main.findViewById(id);
    }

    /** Pushes a stick by its own touch: x and y from -1 to 1 of its travel, from the view's centre. */
    void push(int stick, int action, float x, float y) {
        // 36 px is full travel; y is subtracted because screen y grows downward, so push(..., 0,
        // 1) presses the stick up by 36 px.
        host.touch(view(stick), action, view(stick).getWidth() / 2f + 36 * x, view(stick).getHeight() / 2f - 36 * y);
    }

    @Test
    public void sticksTrimsSpeedAndServoShapeTheFrame() throws Exception {
        main = host.controlScreen(true);
        byte[] frame = host.frame();
        // Every axis starts at 128 and the servo at 50 before anything is touched.
        assertEquals(13, frame.length);
        assertEquals(0x66, frame[0] & 0xff);
        assertEquals(128, frame[AIL] & 0xff);
        assertEquals(128, frame[ELE] & 0xff);
        assertEquals(128, frame[THR] & 0xff);
        assertEquals(50, frame[SERVO] & 0xff);

        push(R.id.m_rightrockerbutton, MotionEvent.ACTION_DOWN, 0, 0);
        byte[] centre = host.frame();
        assertEquals(128, centre[AIL] & 0xff);
        assertEquals(128, centre[ELE] & 0xff);
        push(R.id.m_rightrockerbutton, MotionEvent.ACTION_MOVE, 1, 0);
        // Full right gives 37 above centre; once the farm button reads 60% the same push gives 74
        // above, twice as far.
        assertEquals(165, host.frameByte(AIL));
        host.click(main, R.id.farm);
        assertEquals("60%", ((TextView) view(R.id.farm)).getText().toString());
        assertEquals(202, host.frameByte(AIL));
        push(R.id.m_rightrockerbutton, MotionEvent.ACTION_UP, 1, 0);
        // Lifting, and the cancel below, must recentre; a fresh press at full right jumps straight
        // to 202.
        assertEquals(128, host.frameByte(AIL));
        push(R.id.m_rightrockerbutton, MotionEvent.ACTION_DOWN, 1, 0);
        assertEquals(202, host.frameByte(AIL));
        push(R.id.m_rightrockerbutton, MotionEvent.ACTION_CANCEL, 1, 0);
        assertEquals(128, host.frameByte(AIL));

        host.click(main, R.id.right_c);
        // One right-trim step moves bar mtrl3 from 10 to 11 and the aileron by 9, from 128 to 137.
        assertEquals(11, ((Myctrlbar) view(R.id.mtrl3)).getcutnum());
        assertEquals(137, host.frameByte(AIL));
        host.click(main, R.id.up_c);
        // An up-trim step takes the elevator 9 below centre, 128 to 119.
        assertEquals(119, host.frameByte(ELE));

        // Touched at x 0 the bar reads 0, and the servo byte is expected at 100, against 50 with
        // the bar at its default 10.
        host.touch(view(R.id.mtrl_left), MotionEvent.ACTION_DOWN, 0, 10);
        assertEquals(0, ((Myctrlbar) view(R.id.mtrl_left)).getcutnum());
        assertEquals(100, host.frameByte(SERVO));
    }

    /** The control screen, opened after a switch is flipped on the settings screen. */
    MainActivity afterSetting(int settingSwitch, boolean withDevice) throws Exception {
        // Settings are opened from the launcher and one switch flipped before the launcher is
        // started again for the control screen.
        LauncherActivity launcher = host.launch();
        host.click(launcher, R.id.jc_setttings);
        host.click(host.follow(launcher), settingSwitch);
        return host.controlScreen(withDevice);
    }

    @Test
    public void rightHandModeSwapsTheStickAreas() throws Exception {
        main = afterSetting(R.id.swtichbtn3, false);
        float leftX = view(R.id.ll_rockerbutton_left).getX();
        float rightX = view(R.id.ll_rockerbutton_right).getX();
        // The swap is checked only after 500 ms of the app's clock, so it may be applied late; the
        // two areas must trade x positions exactly.
        host.later(500);
        assertEquals(rightX, view(R.id.ll_rockerbutton_left).getX(), 0);
        assertEquals(leftX, view(R.id.ll_rockerbutton_right).getX(), 0);
    }

    @Test
    public void aTouchInAStickAreaBringsTheStickThereAndALiftHidesIt() throws Exception {
        main = host.controlScreen(true);
        RockerButton stick = (RockerButton) view(R.id.m_leftrockerbutton);
        View area = view(R.id.ll_rockerbutton_left);
        // The stick is expected centred on the touch: 260 - 64 = 196 and 210 - 64 = 146 for the
        // left and top margins.
        host.touch(area, MotionEvent.ACTION_DOWN, 260, 210);
        // 20 ms for the new margins to reach layout, which getLeft confirms.
        host.later(20);
        RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) stick.getLayoutParams();
        assertEquals(196, margin.leftMargin);
        assertEquals(146, margin.topMargin);
        assertEquals(196, stick.getLeft());
        host.touch(area, MotionEvent.ACTION_MOVE, 260, 170);
        // A 40 px drag up, more than the 36 px of travel, is expected to give throttle 252.
        assertEquals(252, host.frameByte(THR));
        host.touch(area, MotionEvent.ACTION_UP, 260, 170);
        assertEquals(View.INVISIBLE, stick.getVisibility());
        // After the lift both left-stick axes, throttle and rudder, are back at 128.
        byte[] frame = host.frame();
        assertEquals(128, frame[THR] & 0xff);
        assertEquals(128, frame[RUDD] & 0xff);
    }

    @Test
    public void withSaveSettingsOnAndNoTrimsSavedTheFirstFrameCarriesCentredTrims() throws Exception {
        // swtichbtn is flipped with nothing saved yet; the trims must still start centred, and the
        // value under "left1" is 10, the middle of the bar's 0 to 20.
        main = afterSetting(R.id.swtichbtn, true);
        byte[] frame = host.frame();
        assertEquals(128, frame[AIL] & 0xff);
        assertEquals(128, frame[ELE] & 0xff);
        assertEquals(128, frame[RUDD] & 0xff);
        assertEquals(10, SharedPreferencesUtil.getData("left1", 0));
    }

    @Test
    public void flightButtonsSetAndClearTheirFlagBitsOnTime() throws Exception {
        main = host.controlScreen(true);
        int[] buttons = {R.id.up_btn, R.id.down_btn, R.id.ai_stop};
        // Flag bits set by each button, each expected to clear within 1000 ms of the app's clock.
        int[] bits = {1, 2, 4};
        for (int i = 0; i < buttons.length; i++) {
            host.click(main, buttons[i]);
            assertEquals(bits[i], host.frameByte(FLAGS));
            host.later(1000);
            assertEquals(0, host.frameByte(FLAGS));
        }
        host.click(main, R.id.ai_nohead);
        // Unlike the others, bit 16 is still set after 2000 ms and is cleared only by a second
        // click.
        host.later(2000);
        assertEquals(16, host.frameByte(FLAGS));
        host.click(main, R.id.ai_nohead);
        assertEquals(0, host.frameByte(FLAGS));

        host.click(main, R.id.right_c);
        host.click(main, R.id.tuoluo1);
        // After a right-trim step, tuoluo1 sets bit 128 for less than 3000 ms and brings bar mtrl3
        // back from 11 to 10.
        assertEquals(128, host.frameByte(FLAGS));
        host.later(3000);
        assertEquals(0, host.frameByte(FLAGS));
        assertEquals(10, ((Myctrlbar) view(R.id.mtrl3)).getcutnum());

        host.click(main, R.id.roolcbtn);
        assertEquals(R.mipmap.roolc1, LauncherTest.background(view(R.id.roolcbtn)));
        push(R.id.m_rightrockerbutton, MotionEvent.ACTION_DOWN, 0, 1);
        // frameWith waits for a flags byte of exactly 72 (8 | 64) and that frame's elevator must
        // be a full 255.
        assertEquals(255, host.frameWith(FLAGS, 8 | 64)[ELE] & 0xff);
        push(R.id.m_rightrockerbutton, MotionEvent.ACTION_UP, 0, 0);
        host.later(300);
        // 300 ms after the stick is released the flags are 0 and the button shows roolc2 again.
        assertEquals(0, host.frameByte(FLAGS));
        assertEquals(R.mipmap.roolc2, LauncherTest.background(view(R.id.roolcbtn)));
    }

    @Test
    public void controlsOffHideTheControlsStopFramesAndTellTheDevice() throws Exception {
        main = host.controlScreen(true);
        host.click(main, R.id.onoroff_btn);
        assertEquals("OFF", ((TextView) view(R.id.onoroff_btn)).getText().toString());
        assertEquals(View.GONE, view(R.id.m_leftrockerbutton).getVisibility());
        assertEquals(View.GONE, view(R.id.foot_layout).getVisibility());
        // Code 24 must reach the device once controls go off.
        host.waitFor("code 24", host.codeCame(24));
        host.idle();
        // Frames are counted, then 400 ms of real time pass with a main-thread run between; the
        // count must not grow.
        int count = host.device.controlFrames;
        Thread.sleep(300);
        host.idle();
        Thread.sleep(100);
        assertEquals(count, host.device.controlFrames);
        host.click(main, R.id.onoroff_btn);
        assertEquals(View.VISIBLE, view(R.id.m_leftrockerbutton).getVisibility());
        host.waitFor("code 23", host.codeCame(23));
        // After code 23, frame() waits for three new frames, which fails the test if frames stay
        // stopped.
        host.frame();
    }

    @Test
    public void tiltDrivesTheRightStickAndOffRestoresIt() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // The orientation sensor is added before the screen opens so the app can register a
        // listener on it.
        shadowOf(sensors).addSensor(orientation);
        main = host.controlScreen(true);
        host.click(main, R.id.gurty2);
        assertFalse(view(R.id.m_rightrockerbutton).isEnabled());
        // values[1] of -30 is expected to lean the aileron to 144, 16 above centre, while the
        // right stick is disabled.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{0, -30, 0}).build());
        assertEquals(144, host.frameByte(AIL));
        host.click(main, R.id.gurty2);
        // The second click must unregister the listener held in mySensorEventListener and recentre
        // the aileron.
        assertFalse(shadowOf(sensors).hasListener((android.hardware.SensorEventListener) AppHost.field(main, "mySensorEventListener")));
        assertEquals(128, host.frameByte(AIL));
    }

    @Test
    public void aDrawnPathLeansTheRightStickTheWayItGoesThenRecentres() throws Exception {
        main = host.controlScreen(true);
        host.click(main, R.id.darwline);
        View pad = view(R.id.Darwbg);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // The path runs from (100, 200) in eight 10 px steps right to (180, 200), then eight steps
        // up to (180, 120); the lift repeats the last point.
        host.touch(pad, MotionEvent.ACTION_DOWN, 100, 200);
        for (int i = 1; i <= 8; i++) {
            host.touch(pad, MotionEvent.ACTION_MOVE, 100 + 10 * i, 200);
        }
        for (int i = 1; i <= 8; i++) {
            host.touch(pad, MotionEvent.ACTION_MOVE, 180, 200 - 10 * i);
        }
        host.touch(pad, MotionEvent.ACTION_UP, 180, 120);
        // DarwView sends atan2(-dy, -dx): a right step (10, 0) gives pi, expected as aileron 137
        // with elevator 128; an up step (0, -10) gives pi/2, elevator 137 with aileron 128; the
        // repeated last point adds no angle, and the end recentres both.
        assertEquals(128, host.frameWith(AIL, 137)[ELE] & 0xff);
        assertEquals(128, host.frameWith(ELE, 137)[AIL] & 0xff);
        assertEquals(128, host.frameWith(ELE, 128)[AIL] & 0xff);
    }

    int pixel(View view, int x, int y) {
        // Draws the view into a bitmap of its own size so one pixel can be read.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void cameraViewShowsTheFramesInVrZoomedAndTurned() throws Exception {
        main = host.controlScreen(true);
        View mplay = view(R.id.mplay);
        // Once frames have arrived, the pixel at (700, 400) is expected to be anything but
        // 0xFF263238.
        assertNotEquals(0xFF263238, pixel(mplay, 700, 400));
        host.click(main, R.id.vr_btn);
        assertEquals(View.GONE, view(R.id.mainlayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.vr_btn1).getVisibility());
        // Read from the video view's private field, as rotate and filter are in later tests.
        assertEquals(true, AppHost.field(mplay, "isVR"));
        host.click(main, R.id.vr_btn2);
        assertEquals(View.VISIBLE, view(R.id.mainlayout).getVisibility());
        assertEquals(View.GONE, view(R.id.vr_btn1).getVisibility());
        assertEquals(false, AppHost.field(mplay, "isVR"));

        ((android.widget.SeekBar) view(R.id.vertical_Seekbar)).setProgress(10);
        // Zoom progress 10 shows as "11" and sets the renderer's zoom to 2.
        assertEquals("11", ((TextView) view(R.id.tv_zoom)).getText().toString());
        com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView video = (com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView) mplay;
        assertEquals(2, video.getHsnRender().zoom, 0);
        host.click(main, R.id.recbtn);
        // recbtn is expected to turn the picture to 180.
        assertEquals(180, AppHost.field(mplay, "rotate"));
    }

    @Test
    public void aDragOnTheZoomedVideoPansWithinTheZoomsBounds() throws Exception {
        main = host.controlScreen(true);
        com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView video = (com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView) view(R.id.mplay);
        ((android.widget.SeekBar) view(R.id.vertical_Seekbar)).setProgress(10);
        host.touch(video, MotionEvent.ACTION_DOWN, 400, 240);
        host.touch(video, MotionEvent.ACTION_MOVE, 500, 240);
        // At zoom 2 each pixel of drag moves the picture by 1/800: 100 px gives 0.125, 150 px
        // gives 0.1875.
        assertEquals(0.125f, video.getHsnRender().xyz_move[0], 0.001f);
        host.touch(video, MotionEvent.ACTION_MOVE, 550, 240);
        assertEquals(0.1875f, video.getHsnRender().xyz_move[0], 0.001f);
        host.touch(video, MotionEvent.ACTION_MOVE, 790, 40);
        // A drag far toward the corner is held within 0.25 on each axis.
        assertTrue(Math.abs(video.getHsnRender().xyz_move[0]) <= 0.25f);
        assertTrue(Math.abs(video.getHsnRender().xyz_move[1]) <= 0.25f);
        ((android.widget.SeekBar) view(R.id.vertical_Seekbar)).setProgress(20);
        // Progress 20 is expected to put the pan back to 0.
        assertEquals(0, video.getHsnRender().xyz_move[0], 0);
    }

    @Test
    public void aTappedFilterIsMarkedAndHandedToTheDevice() throws Exception {
        main = host.controlScreen(true);
        host.click(main, R.id.uav_hue);
        assertEquals(View.VISIBLE, view(R.id.ll_hue).getVisibility());
        // Opening the filter panel hides the right stick and sends code 24; closing it below
        // reverses both and sends code 23.
        assertEquals(View.GONE, view(R.id.m_rightrockerbutton).getVisibility());
        host.waitFor("code 24", host.codeCame(24));
        host.later(20);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view(R.id.recyclerview_hue);
        // The fourth row's background is tapped; afterwards only that row shows its mark and the
        // video view's filter becomes 3.
        list.getChildAt(3).findViewById(R.id.iv_hue_bg).performClick();
        host.later(20);
        assertEquals(3, AppHost.field(view(R.id.mplay), "filter"));
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.iv_hue_choose).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_hue_choose).getVisibility());
        host.click(main, R.id.ll_hue);
        assertEquals(View.GONE, view(R.id.ll_hue).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.m_rightrockerbutton).getVisibility());
        host.waitFor("code 23", host.codeCame(23));
    }

    @Test
    public void theResolutionButtonAsksTheDeviceAndItsReplyRelabels() throws Exception {
        main = host.controlScreen(true);
        final TextView modesize = (TextView) view(R.id.modesize);
        host.click(main, R.id.modesize);
        host.waitFor("720P", new AppHost.Check() {
            @Override
            public boolean ok() {
                return modesize.getText().toString().equals("720P");
            }
        });
        // The code logged just before 16 must be 2.
        assertEquals(2, (int) host.device.codes.get(host.device.codes.indexOf(16) - 1));
        host.click(main, R.id.modesize);
        host.waitFor("VGA", new AppHost.Check() {
            @Override
            public boolean ok() {
                return modesize.getText().toString().equals("VGA");
            }
        });
        // The second click goes back to VGA, and code 1 must appear in the log.
        assertTrue(host.device.codes.contains(1));
    }

    @Test
    public void gestureModeStartsTheAiThreadWithTheStreamAndOffStopsIt() throws Exception {
        main = host.controlScreen(true);
        host.click(main, R.id.dinggao);
        assertEquals(R.mipmap.uav_shoushi_n, LauncherTest.background(view(R.id.dinggao)));
        final com.privavio.hnmjpeg.ai.AiThread ai = (com.privavio.hnmjpeg.ai.AiThread) AppHost.field(main, "aiThread");
        host.waitFor("frames handed to the AI thread", new AppHost.Check() {
            @Override
            public boolean ok() {
                return ai.framesTaken > 0;
            }
        });
        // Taken before turning off, so the test can wait for that thread to end.
        Thread worker = (Thread) AppHost.field(ai, "worker");
        host.click(main, R.id.dinggao);
        worker.join(1000);
        // Turning gesture mode off must end the worker within a second and restore the icon.
        assertFalse(worker.isAlive());
        assertEquals(R.mipmap.uav_shoushi_f, LauncherTest.background(view(R.id.dinggao)));
    }

    @Test
    public void aRemoteDatagramReachesTheListener() throws Exception {
        main = host.controlScreen(true);
        final byte[][] got = new byte[1][];
        com.privavio.fyd.hornet.udp.UDPManger.getUdpManger().hnMjpegListener = new com.privavio.hnmjpeg.Listener.HNMjpegListener() {
            public void videoDecodeSuccssed() {
            }

            public void revDataHNSocketTCP(int cmdCode) {
            }

            public void decodeYuvSusscced(byte[] yuv, int w, int h) {
            }

            public void revDataHNSocketUDP(byte[] data, int length) {
                // Copied at once so the check does not depend on what happens to the passed array
                // afterwards.
                got[0] = data.clone();
            }

            public void takePhotoSuccssed(Bitmap photo) {
            }

            public void createHNTCPSusscced(int currentIP) {
            }
        };
        java.net.DatagramSocket socket = new java.net.DatagramSocket();
        byte[] data = {0x66, 0x3e, 1, 2, 3, 4, 5, (byte) 0x99, 9};
        // Nine bytes to local port 5013 from an unbound socket; the listener must see them with
        // byte 1 at 0x3e and byte 8 at 9.
        socket.send(new java.net.DatagramPacket(data, data.length, java.net.InetAddress.getLoopbackAddress(), 5013));
        socket.close();
        host.waitFor("the datagram", new AppHost.Check() {
            @Override
            public boolean ok() {
                return got[0] != null;
            }
        });
        assertEquals(0x3e, got[0][1]);
        assertEquals(9, got[0][8]);
    }
}
