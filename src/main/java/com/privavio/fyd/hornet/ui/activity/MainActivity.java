/*
 * Shows the live video stream from a flying device and turns on-screen sticks, trim bars, phone
 * tilt and button taps into a control frame that goes out over UDP every 60 ms. onCreate builds
 * the HnDevice, the AI thread and the UDP manager. onResume starts the send timer and registers
 * the broadcast receiver, and onPause and onDestroy undo these. Touches move the rocker views,
 * timersendTask reads them into the shared mCarprotocol frame, and sendData ships that frame
 * unless ison is set. Button taps set flag bytes in the same frame, and delayed runnables clear
 * many of them. Recording state is shared by switchRecording, the clock timer, the TCP listener
 * and the receiver.
 */
package com.privavio.fyd.hornet.ui.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.privavio.fyd.hornet.R;
import com.privavio.fyd.hornet.data.AppData;
import com.privavio.fyd.hornet.udp.CarProtocol;
import com.privavio.fyd.hornet.udp.UDPManger;
import com.privavio.fyd.hornet.ui.adapter.DaTouTieAdapter;
import com.privavio.fyd.hornet.ui.adapter.HueAdapter;
import com.privavio.fyd.hornet.ui.view.DarwView;
import com.privavio.fyd.hornet.ui.view.Myctrlbar;
import com.privavio.fyd.hornet.ui.view.RockerButton;
import com.privavio.fyd.hornet.ui.view.VerticalSeekBar;
import com.privavio.fyd.hornet.ui.view.VideoZoomUtils;
import com.privavio.fyd.hornet.utils.SharedPreferencesUtil;
import com.privavio.fyd.hornet.utils.UIUtils;
import com.privavio.hnmjpeg.Listener.HNMjpegListener;
import com.privavio.hnmjpeg.ai.AiThread;
import com.privavio.hnmjpeg.device.HnDevice;
import com.privavio.hnmjpeg.opengl.OpenGLUtils;
import com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView;
import com.privavio.hnmjpeg.socket.Constants;

import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles the draw-path callbacks (onSelected, onmyStop) and every button click in one switch. All
 * mutable control state lives in fields that the UI thread reads and writes.
 */
public class MainActivity extends BaseActivity implements DarwView.Listener, View.OnClickListener {
    /**
     * Created with the activity on the main thread, so the runnables posted here run on the UI
     * thread in post order. These are the delayed flag clears, the 5 s flip disarm and the body of
     * each send tick.
     */
    Handler mHandler = new Handler();
    /**
     * Main-thread handler used only by the recording clock, so its ticks touch mCountdown on the
     * UI thread.
     */
    Handler mCountHandler = new Handler();
    /**
     * Replaced on each timersendTask call. The old timer is cancelled first, so only one send
     * timer runs at a time.
     */
    public Timer mSendTimer;
    public Timer mCountTimeTask;
    ImageButton mBackbtn, mPicturebtn, mVideobtn, mGallerybtn, mStopbtn, mListstart;
    TextView mSpeedbtn, mOnorOff, mrevbtn, textViewlog;
    /**
     * ison true means the flight controls are hidden, touches are swallowed and sendData is
     * skipped. isstart true means the settings list is open. isnohead true means the next tap
     * engages b5. isTilt tracks whether the orientation listener is registered.
     */
    boolean ison = false, isstart = false, isnohead = true, isTilt = false;
    /**
     * Index 0, 1 or 2. It picks the 30%, 60% or 100% label and the 0.3, 0.6 or 1.0 factor that
     * scales only the right stick in the send tick.
     */
    int speed = 0;
    ImageView mNoheadbtn, mCalibratebtn, mVRbtn, mTuoluobtn;
    private boolean isRecording = false;
    /**
     * The single control frame. Click handlers, delayed runnables and the send tick all write it
     * on the main thread, and the tick serialises it through sendData.
     */
    CarProtocol mCarprotocol = new CarProtocol();
    /**
     * Static display scale set by getWindDisplay on each resume: 0.8 below 300 dpi, otherwise 1.
     */
    public static float scale = 1;
    /**
     * isfirst guards the one-time setup in onWindowFocusChanged. mFlipArmed is set by the roll
     * button and cleared after 5 s or when a flip starts. mFlipping stays true for the 300 ms a
     * flip is held.
     */
    boolean isfirst = true, isDrawMode = false, misspker = false, isRotated = false, mFlipArmed = false, mFlipping = false;
    /**
     * 0 means no flip. 1 to 4 are right, left, forward and back, as chosen in the send tick from
     * the right stick's float values.
     */
    int flipDirection = 0;
    private HnDevice hnDevice;
    private HNListener hnListener;
    private ImageButton mBtnImageDarwBtn;
    private ImageButton mBtnImageVoiceBtn;
    DarwView mydarw;
    TextView mtitle;
    ImageView mBg;
    private HsnImgVideoView mplay;
    ImageView mtopbtn1;
    ImageView mtopbtn2;
    ImageView mleftbtn1;
    ImageView mleftbtn2;
    ImageView mrightbtn1;
    ImageView mrightbtn2;
    MySensorEventListener mySensorEventListener;
    Sensor mOrientation;
    private SensorManager mSensorManager;
    ImageButton mroolbtn;
    ImageButton mdinggao;
    LinearLayout mLineear;
    RelativeLayout mRelayout1;
    RelativeLayout mRelayout2;
    RelativeLayout mMainRelayout;
    LinearLayout mMidlayout;
    LinearLayout mFootlayout;
    RockerButton mLeftRockerBtn;
    RockerButton mRightRockerBtn;
    LinearLayout mToplayout;
    ImageButton mupbtn, mDownbtn, mvrbtn, mvrbtn2;
    private TextView modesize;
    private RelativeLayout ll_rockerbutton_left, ll_rockerbutton_right;
    private Myctrlbar mtrl_left;
    Myctrlbar mleftctrl1, mRighttctrl1, mRightctrl2;
    private LinearLayout leftbtn;

    private TextView mCountdown;

    private ImageButton uav_datoutie;
    private ImageButton uav_douying;
    public ImageView iv_photo;
    ImageView iv_photo_datoutie;
    private TextView tv_douying;
    LinearLayout ll_douying;

    LinearLayout ll_top_2;
    TextView btn_ll_top_2;
    ImageButton uav_hue;

    private RecyclerView recyclerview_hue;
    LinearLayout ll_hue;
    private RelativeLayout rl_zoom;
    ImageView iv_zoom_point;
    private VerticalSeekBar vertical_Seekbar;
    private TextView tv_zoom;

    private VideoZoomUtils videoZoomUtils;
    /**
     * Steps run in a fixed order. The saved flags load before InitView because InitView reads
     * isSave for speed. InitView finds mplay before the device starts rendering into it. The UDP
     * manager gets isMjpeg and the listener before initUDP.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Both flags default to false when nothing is stored, which turns off persistence and the
        // rocker swap.
        isRight = (boolean) SharedPreferencesUtil.getData("isRight", false);
        isSave = (boolean) SharedPreferencesUtil.getData("isSave", false);
        InitView();
        iv_photo = findViewById(R.id.iv_photo);
        hnListener = new HNListener();
        hnDevice = new HnDevice(this);
        hnDevice.startJLVideo(2);
        // Buffer count comes from the launching intent, 0 when the extra is absent.
        hnDevice.setBufferNum(getIntent().getIntExtra("bufferNum", 0));

        // Rendering goes into the HsnImgVideoView that InitView found, and device events come back
        // through hnListener.
        hnDevice.start(mplay, hnListener);
        hnDevice.setSaveMediaPath(AppData.Path_Photo_Video_Save);
        hnDevice.setSurfaceBg(getResources(), R.mipmap.aibg);
        // The classifier is set up here, but the thread is not started. The dinggao button starts
        // and stops it.
        aiThread = new AiThread(MainActivity.this);
        aiThread.initClassifier();

        // The UDP manager is a shared singleton. It must know the stream type and listener before
        // initUDP so that frames built by Getdata and device replies match this device.
        UDPManger.getUdpManger().isMjpeg = hnDevice.isMjpeg;
        UDPManger.getUdpManger().hnMjpegListener = hnListener;
        UDPManger.getUdpManger().initUDP(this);

        LinearLayoutManager ms = new LinearLayoutManager(this);
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为横向显示
        recyclerview_hue.setLayoutManager(ms);
        // The hue strip is horizontal and its adapter holds hnDevice, so picking a hue acts on the
        // device directly.
        hueAdapter = new HueAdapter(this, hnDevice);
        recyclerview_hue.setAdapter(hueAdapter);
        videoZoomUtils = new VideoZoomUtils(this, vertical_Seekbar, tv_zoom);
        videoZoomUtils.startTranslateM(mplay);

        SharedPreferences preferences = getSharedPreferences("video_param", MODE_PRIVATE);
        int contrast = preferences.getInt("contrast", 50);
        int brightness = preferences.getInt("brightness", 50);
        // Stored values map linearly. The default 50 gives contrast 1.0 and brightness 0.0, and
        // 100 would give contrast 2.0 and brightness 1.0.
        Constants.contrast = contrast * 0.02f;
        Constants.brightness = brightness * 0.02f - 1;
    }

    /**
     * When true, speed and the three trim values are written to shared preferences and restored on
     * the next launch.
     */
    boolean isSave;
    /**
     * When true, onWindowFocusChanged swaps the two rocker areas and the two button groups, and
     * the list button hides leftbtn instead of the top bar.
     */
    boolean isRight;
    /**
     * Finds every view and routes most taps to this activity's onClick. Both rocker areas share
     * one OnTouch, and the draw button gets its own listener. It then restores speed and reads the
     * altitude-hold setting.
     */
    private void InitView() {
        mBtnImageDarwBtn = findViewById(R.id.darwline);
        mBtnImageVoiceBtn = findViewById(R.id.voicebtn);
        mydarw = findViewById(R.id.Darwbg);
        mydarw.setListener(this);

        mtitle = findViewById(R.id.title);
        mBg = findViewById(R.id.iv_beijing);

        mplay = findViewById(R.id.mplay);
        mtopbtn1 = findViewById(R.id.up_c);
        mtopbtn2 = findViewById(R.id.down_c);
        mleftbtn1 = findViewById(R.id.left_c);
        mleftbtn2 = findViewById(R.id.leftd_c);
        mrightbtn1 = findViewById(R.id.right_c);
        mrightbtn2 = findViewById(R.id.rightd_c);
        // The listener is only built here. It is registered when tilt is toggled on, using the
        // sensor that onResume looks up.
        mySensorEventListener = new MySensorEventListener();


        mroolbtn = findViewById(R.id.roolcbtn);
        mdinggao = findViewById(R.id.dinggao);

        mrevbtn = findViewById(R.id.recbtn);
        mLineear = findViewById(R.id.btnvir);
        mRelayout1 = findViewById(R.id.layoutsrv1);
        mRelayout2 = findViewById(R.id.layoutsrv2);
        mMainRelayout = findViewById(R.id.mainlayout);
        mMidlayout = findViewById(R.id.mid_layout);
        mFootlayout = findViewById(R.id.foot_layout);
        mLeftRockerBtn = findViewById(R.id.m_leftrockerbutton);
        mRightRockerBtn = findViewById(R.id.m_rightrockerbutton);
        mToplayout = findViewById(R.id.topbtn);

        mBackbtn = findViewById(R.id.back_btn);
        mPicturebtn = findViewById(R.id.picture_btn);
        mVideobtn = findViewById(R.id.voide_btn);
        mGallerybtn = findViewById(R.id.voidepictrue_btn);
        mSpeedbtn = findViewById(R.id.farm);
        mOnorOff = findViewById(R.id.onoroff_btn);

        mListstart = findViewById(R.id.list_btn);
        mupbtn = findViewById(R.id.up_btn);
        mVRbtn = findViewById(R.id.vr_btn);
        mNoheadbtn = findViewById(R.id.ai_nohead);
        mStopbtn = findViewById(R.id.ai_stop);
        mTuoluobtn = findViewById(R.id.gurty2);
        mCalibratebtn = findViewById(R.id.tuoluo1);
        mDownbtn = findViewById(R.id.down_btn);
        mvrbtn = findViewById(R.id.vr_btn1);
        mvrbtn2 = findViewById(R.id.vr_btn2);
        uav_hue = findViewById(R.id.uav_hue);
        textViewlog = findViewById(R.id.logtext);

        mleftctrl1 = findViewById(R.id.mtrl2);
        mRighttctrl1 = findViewById(R.id.mtrl);
        mRightctrl2 = findViewById(R.id.mtrl3);

        mCountdown = findViewById(R.id.countdown);
        modesize = findViewById(R.id.modesize);
        ll_rockerbutton_left = findViewById(R.id.ll_rockerbutton_left);
        ll_rockerbutton_right = findViewById(R.id.ll_rockerbutton_right);
        // One instance serves both areas and tells them apart by comparing the touched view.
        OnTouch onTouch = new OnTouch();
        ll_rockerbutton_left.setOnTouchListener(onTouch);
        ll_rockerbutton_right.setOnTouchListener(onTouch);
        leftbtn = findViewById(R.id.leftbtn);

        mtrl_left = findViewById(R.id.mtrl_left);

        uav_datoutie = findViewById(R.id.uav_datoutie);
        uav_douying = findViewById(R.id.uav_douying);
        iv_photo_datoutie = findViewById(R.id.iv_photo_datoutie);
        tv_douying = findViewById(R.id.tv_douying);
        ll_douying = findViewById(R.id.ll_douying);

        ll_top_2 = findViewById(R.id.ll_top_2);
        btn_ll_top_2 = findViewById(R.id.btn_ll_top_2);

        recyclerview_hue = findViewById(R.id.recyclerview_hue);
        ll_hue = findViewById(R.id.ll_hue);

        rl_zoom = findViewById(R.id.rl_zoom);
        iv_zoom_point = findViewById(R.id.iv_zoom_point);
        vertical_Seekbar = findViewById(R.id.vertical_Seekbar);
        tv_zoom = findViewById(R.id.tv_zoom);

        mBackbtn.setOnClickListener(this);
        mPicturebtn.setOnClickListener(this);
        mVideobtn.setOnClickListener(this);
        mGallerybtn.setOnClickListener(this);
        mSpeedbtn.setOnClickListener(this);
        mOnorOff.setOnClickListener(this);
        mListstart.setOnClickListener(this);
        mupbtn.setOnClickListener(this);
        mVRbtn.setOnClickListener(this);
        mNoheadbtn.setOnClickListener(this);
        mStopbtn.setOnClickListener(this);
        mTuoluobtn.setOnClickListener(this);
        mCalibratebtn.setOnClickListener(this);
        mDownbtn.setOnClickListener(this);
        mvrbtn.setOnClickListener(this);
        mvrbtn2.setOnClickListener(this);
        mrevbtn.setOnClickListener(this);
        mroolbtn.setOnClickListener(this);
        mdinggao.setOnClickListener(this);
        mtopbtn1.setOnClickListener(this);
        mtopbtn2.setOnClickListener(this);
        mleftbtn1.setOnClickListener(this);
        mleftbtn2.setOnClickListener(this);
        mrightbtn1.setOnClickListener(this);
        mrightbtn2.setOnClickListener(this);

        modesize.setOnClickListener(this);
        uav_douying.setOnClickListener(this);
        uav_datoutie.setOnClickListener(this);
        ll_douying.setOnClickListener(this);

        btn_ll_top_2.setOnClickListener(this);

        uav_hue.setOnClickListener(this);
        ll_hue.setOnClickListener(this);

        tv_zoom.setOnClickListener(this);
        // Without saving, speed keeps its initial 0 (30%). With saving and no stored value it
        // becomes 2 (100%).
        if (isSave) {
            speed = (int) SharedPreferencesUtil.getData("speed", 2);

        }
        if (speed == 0) {
            mSpeedbtn.setText("30%");
        } else if (speed == 1) {
            mSpeedbtn.setText("60%");
        }else if (speed == 2) {
            mSpeedbtn.setText("100%");
        }
        // Static flag, default true when not stored. The send tick, touch release and first focus
        // read it to choose throttle handling.
        LauncherActivity.isDinggao = (boolean) SharedPreferencesUtil.getData(AppData.SP_SAVE_DINGGAO,true);
        // Drawing can only be toggled while the controls are shown. Entering draw mode clears the
        // old path and makes the right rocker transparent, though it stays VISIBLE, so the
        // DarwView callbacks keep driving ail and ele. Leaving stops DarwView's timer and
        // recentres the stick.
        mBtnImageDarwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ison) {
                    isDrawMode = !isDrawMode;
                    if (isDrawMode) {
                        mydarw.setVisibility(View.VISIBLE);
                        mydarw.mMypointList.clear();
                        mRightRockerBtn.setAlpha(0.0f);
                        mBtnImageDarwBtn.setBackgroundResource(R.mipmap.draw2);
                    } else {
                        mydarw.setVisibility(View.INVISIBLE);
                        mydarw.cancelSendTimerTask();
                        mRightRockerBtn.setAlpha(1.0f);
                        mRightRockerBtn.setmOffsetx(0);
                        mRightRockerBtn.setmOffsety(0);
                        mBtnImageDarwBtn.setBackgroundResource(R.mipmap.draw1);
                    }
                }
            }
        });
    }

    /**
     * DarwView reports the path angle here. Setting it on the right rocker is how a drawn path
     * reaches ail and ele in the next send tick.
     */
    @Override
    public void onSelected(double val) {
        mRightRockerBtn.setAngle(val);
    }

    /**
     * A finished path recentres the right rocker so the following ticks send neutral ail and ele.
     */
    @Override
    public void onmyStop() {
        mRightRockerBtn.setmOffsetx(0);
        mRightRockerBtn.setmOffsety(0);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_btn:
                if (isRecording) {
                    showToastShort(getString(R.string.stopvideo));
                } else {
                    finish();
                }
                break;
            case R.id.voidepictrue_btn:
                if (isRecording) {
                    showToastShort(getString(R.string.stopvideo));
                } else {
                    Intent intent = new Intent(this, PhotoVideoChooseActivity.class);
                    // The gallery screen gets the TF-card status so it can tell whether card media
                    // exists.
                    intent.putExtra("isTF",hnDevice.getTFCardStatus());
                    startActivity(intent);
                }
                break;
            case R.id.picture_btn:
                // The device's talkPhoto result gates the rest. On true it sends 4, shows a toast
                // and plays the shutter sound. On false it shows only the connection message.
                if (hnDevice.talkPhoto(true)) {
                    hnDevice.hnTcpSend(4);
                    showToastShort(getResources().getString(R.string.takephoto));
                    UIUtils.shootSound(this);
                } else {
                    showToastShort(getResources().getString(R.string.connectinformation));
                }

                break;
            case R.id.voide_btn:
                switchRecording();
                break;
            case R.id.recbtn:
                // Each tap applies the same setRotate(180,0,0,1) call and flips isRotated.
                hnDevice.setRotate(180,0,0,1);
                isRotated = !isRotated;
                break;
            case R.id.farm:
                // Cycles 0 to 1 to 2 and back to 0. For example, a tap at 2 gives 3, which wraps
                // to 0 and shows "30%".
                speed++;
                if (speed > 2) {
                    speed = 0;
                }
                if (speed == 0) {
                    mSpeedbtn.setText("30%");
                } else if (speed == 1) {
                    mSpeedbtn.setText("60%");
                }else if (speed == 2) {
                    mSpeedbtn.setText("100%");
                }
                if (isSave) {
                    SharedPreferencesUtil.putData("speed",speed);
                }

                break;
            case R.id.onoroff_btn:
                // Branches on the old ison, which is flipped at the end. Hidden controls are shown
                // again with code 23 sent. Shown controls are hidden with code 24 sent, and draw
                // mode is also cancelled and the right stick recentred.
                Log.d("ccc", "onClick: onoroff_btn");
                if (ison) {
                    mOnorOff.setText("ON");
                    mLeftRockerBtn.setVisibility(View.VISIBLE);
                    mRightRockerBtn.setVisibility(View.VISIBLE);
                    mFootlayout.setVisibility(View.VISIBLE);
                    mleftctrl1.setVisibility(View.VISIBLE);
                    mRighttctrl1.setVisibility(View.VISIBLE);
                    mRightctrl2.setVisibility(View.VISIBLE);
                    mtopbtn1.setVisibility(View.VISIBLE);
                    mtopbtn2.setVisibility(View.VISIBLE);
                    mrightbtn1.setVisibility(View.VISIBLE);
                    mrightbtn2.setVisibility(View.VISIBLE);
                    mleftbtn1.setVisibility(View.VISIBLE);
                    mleftbtn2.setVisibility(View.VISIBLE);
                    mroolbtn.setVisibility(View.VISIBLE);
                    mBtnImageVoiceBtn.setVisibility(View.VISIBLE);
                    mBtnImageDarwBtn.setVisibility(View.VISIBLE);
                    // The top bar is restored only when the settings list is closed, because
                    // opening the list may have hidden it.
                    if (!isstart) {
                        mToplayout.setVisibility(View.VISIBLE);
                    }
                    hnDevice.hnTcpSend(23);
                } else {
                    mOnorOff.setText("OFF");
                    mLeftRockerBtn.setVisibility(View.GONE);
                    mRightRockerBtn.setVisibility(View.GONE);
                    mFootlayout.setVisibility(View.GONE);
                    mleftctrl1.setVisibility(View.GONE);
                    mRightctrl2.setVisibility(View.GONE);
                    mtopbtn1.setVisibility(View.GONE);
                    mtopbtn2.setVisibility(View.GONE);
                    mrightbtn1.setVisibility(View.GONE);
                    mrightbtn2.setVisibility(View.GONE);
                    mleftbtn1.setVisibility(View.GONE);
                    mleftbtn2.setVisibility(View.GONE);
                    if (leftbtn.getVisibility() == View.VISIBLE) {
                        leftbtn.setVisibility(View.GONE);
                    }
                    mtitle.setVisibility(View.GONE);


                    mBtnImageVoiceBtn.setBackgroundResource(R.mipmap.mic);
                    mydarw.setVisibility(View.INVISIBLE);
                    mydarw.cancelSendTimerTask();
                    mRightRockerBtn.setAlpha(1.0f);
                    mRightRockerBtn.setmOffsetx(0);
                    mRightRockerBtn.setmOffsety(0);
                    mBtnImageDarwBtn.setBackgroundResource(R.mipmap.draw1);
                    if (!isstart) {
                        mToplayout.setVisibility(View.INVISIBLE);
                    }

                    hnDevice.hnTcpSend(24);
                }
                ison = !ison;
                break;
            case R.id.list_btn:
                Log.d("ccc", "onClick: list_btn");
                // Opening the list hides leftbtn when the layout is swapped, otherwise the top
                // bar. Closing brings the top bar back only in the unswapped layout with the
                // controls shown.
                if (!isstart) {
                    mLineear.setVisibility(View.VISIBLE);
                    mListstart.setBackground(ContextCompat.getDrawable(this, R.mipmap.dinggaosettings2));

                    if (isRight) {
                        leftbtn.setVisibility(View.GONE);
                    } else {
                        mToplayout.setVisibility(View.GONE);
                    }
                } else {
                    mLineear.setVisibility(View.GONE);
                    mListstart.setBackground(ContextCompat.getDrawable(this, R.mipmap.dinggaosettings));

                    if (!isRight && !ison) {
                        mToplayout.setVisibility(View.VISIBLE);
                    }
                }
                isstart = !isstart;
                break;
            case R.id.up_btn:
                // b1 holds v1 for 1 s, about 16 frames at the 60 ms send rate. Each tap posts its
                // own clear, so the first clear to expire ends the pulse.
                mCarprotocol.b1 = CarProtocol.v1;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCarprotocol.b1 = 0;
                    }
                }, 1000);

                break;
            case R.id.dinggao:
                // Toggles the AI gesture mode. Turning it off stops the thread, cancels the
                // repeating runnableAi and clears the socket flag. Turning it on sets the flag,
                // starts the thread and begins runnableAi.
                if (isAi) {
                    isAi = false;
                    mdinggao.setBackgroundResource(R.mipmap.uav_shoushi_f);
                    aiThread.stopRunning();
                    handler.removeCallbacks(runnableAi);
                    hnDevice.hnSocketMjpegUDP.aiThreadFlag = false;


                } else {
                    isAi = true;
                    hnDevice.hnSocketMjpegUDP.aiThreadFlag = true;
                    mdinggao.setBackgroundResource(R.mipmap.uav_shoushi_n);
                    aiThread.start();

                    handler.post(runnableAi);
                }

                break;
            case R.id.roolcbtn:
                // Arming works only while the controls are shown. An armed state lasts 5 s unless
                // the send tick sees a strong right-stick push first. Disarming by tap removes the
                // pending runnable and clears flipDirection.
                if (!ison) {

                    mFlipArmed = !mFlipArmed;
                    if (mFlipArmed) {
                        mroolbtn.setBackgroundResource(R.mipmap.roolc1);
                        // A fresh runnable is built on each arm and kept in the field, so a later
                        // tap or a flip start can remove that exact instance.
                        rotatingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mFlipArmed = false;
                                mroolbtn.setBackgroundResource(R.mipmap.roolc2);
                                flipDirection = 0;
                            }
                        };
                        mHandler.postDelayed(rotatingRunnable, 5000);
                    } else {
                        mHandler.removeCallbacks(rotatingRunnable);
                        mroolbtn.setBackgroundResource(R.mipmap.roolc2);
                        flipDirection = 0;
                    }
                }

                break;
            case R.id.gurty2:
                // Tilt on registers the orientation sensor at game rate and disables the right
                // rocker. Tilt off unregisters it, re-enables the rocker and zeroes its offsets.
                // mSensorManager comes from onResume, which has run before any tap.
                if (isTilt) {
                    mSensorManager.unregisterListener(mySensorEventListener);
                    mRightRockerBtn.setEnabled(true);
                    mTuoluobtn.setBackgroundResource(R.mipmap.gurty2);
                    mRightRockerBtn.setmOffsetx(0);
                    mRightRockerBtn.setmOffsety(0);

                } else {
                    mSensorManager.registerListener(mySensorEventListener, mOrientation, SensorManager.SENSOR_DELAY_GAME);
                    mRightRockerBtn.setEnabled(false);
                    mTuoluobtn.setBackgroundResource(R.mipmap.gurty1);
                }
                isTilt = !isTilt;
                break;
            case R.id.tuoluo1:
                // b8 holds v8 for 3 s while the icon shows the busy state. Afterwards the icon
                // resets and all three trim bars return to centre value 10.
                mCarprotocol.b8 = CarProtocol.v8;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCarprotocol.b8 = 0;
                        mCalibratebtn.setBackgroundResource(R.mipmap.tuoluo1);
                        mleftctrl1.setcutnum(10);
                        mRighttctrl1.setcutnum(10);
                        mRightctrl2.setcutnum(10);
                    }
                }, 3000);
                mCalibratebtn.setBackgroundResource(R.mipmap.tuoluo);
                break;
            case R.id.down_btn:
                // Same 1 s pulse pattern as the up button, but on b2 and v2.
                mCarprotocol.b2 = CarProtocol.v2;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCarprotocol.b2 = 0;
                    }
                }, 1000);

                break;
            case R.id.vr_btn:
                // VR mode hides the main layout and the floating buttons and shows two exit
                // buttons. vr_btn1 and vr_btn2 run the same restore.
                mFootlayout.setVisibility(View.GONE);
                mMainRelayout.setVisibility(View.GONE);
                mroolbtn.setVisibility(View.INVISIBLE);
                mBtnImageVoiceBtn.setVisibility(View.INVISIBLE);
                mBtnImageDarwBtn.setVisibility(View.INVISIBLE);
                hnDevice.setIsVR(true);
                mvrbtn.setVisibility(View.VISIBLE);
                mvrbtn2.setVisibility(View.VISIBLE);
                break;
            case R.id.vr_btn1:
                hnDevice.setIsVR(false);
                mvrbtn.setVisibility(View.GONE);
                mvrbtn2.setVisibility(View.GONE);
                mMainRelayout.setVisibility(View.VISIBLE);
                // The roll, voice, draw and foot views come back only when the controls are shown,
                // so VR exit does not undo a hidden state.
                if (!ison) {
                    mroolbtn.setVisibility(View.VISIBLE);
                    mBtnImageVoiceBtn.setVisibility(View.VISIBLE);
                    mBtnImageDarwBtn.setVisibility(View.VISIBLE);
                    mFootlayout.setVisibility(View.VISIBLE);
                }


                break;
            case R.id.vr_btn2:
                hnDevice.setIsVR(false);
                mMainRelayout.setVisibility(View.VISIBLE);
                mvrbtn.setVisibility(View.GONE);
                mvrbtn2.setVisibility(View.GONE);
                if (!ison) {
                    mroolbtn.setVisibility(View.VISIBLE);
                    mBtnImageVoiceBtn.setVisibility(View.VISIBLE);
                    mBtnImageDarwBtn.setVisibility(View.VISIBLE);
                    mFootlayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.ai_nohead:
                // Latched, not timed: b5 keeps v5 until the next tap.
                if (isnohead) {
                    mNoheadbtn.setBackgroundResource(R.mipmap.nohead2);
                    mCarprotocol.b5 = CarProtocol.v5;
                } else {
                    mNoheadbtn.setBackgroundResource(R.mipmap.nohead1);
                    mCarprotocol.b5 = 0;
                }

                isnohead = !isnohead;
                break;
            case R.id.ai_stop:
                // Stop is a 1 s pulse of v3 on b3, cleared by its own delayed runnable.
                mCarprotocol.b3 = CarProtocol.v3;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCarprotocol.b3 = 0;
                    }
                }, 1000);

                break;
            case R.id.modesize:
                // Sends 2 when the device reports mode 1 and 1 otherwise, then sends 16. The label
                // changes later, when the device answers with code 5.
                if (hnDevice.getWifiSizeMode() == 1)
                    hnDevice.hnTcpSend(2);
                else
                    hnDevice.hnTcpSend(1);
                hnDevice.hnTcpSend(16);
                break;
            case R.id.right_c:
                // The six arrow buttons nudge the trim bars. right_c and rightd_c move the aileron
                // bar, up_c and down_c the elevator bar, left_c and leftd_c the rudder bar.
                mRightctrl2.setLeftorRight(true);
                break;
            case R.id.rightd_c:
                mRightctrl2.setLeftorRight(false);
                break;
            case R.id.up_c:
                mRighttctrl1.setUporDown(true);
                break;
            case R.id.down_c:
                mRighttctrl1.setUporDown(false);
                break;
            case R.id.left_c:
                mleftctrl1.setLeftorRight(true);
                break;
            case R.id.leftd_c:
                mleftctrl1.setLeftorRight(false);
                break;
            // Opens the track picker only when not recording, so a running recording never loses
            // its chosen track from here.
            case R.id.uav_douying:
                if (isRecording) {
                    showToastShort(getString(R.string.stopvideo));
                } else {
                    startActivity(new Intent(this, DouYingActivity.class));
                }

                break;
            case R.id.uav_datoutie:
                if (isRecording) {
                    showToastShort(getString(R.string.stopvideo));
                } else {
                    startActivity(new Intent(this, DaTouTieActivity.class));
                }

                break;
            case R.id.ll_douying:
                // Tapping the banner clears the track choice by setting the flag to -1. The clock
                // and switchRecording then skip music handling. A tap while recording does
                // nothing.
                if (!isRecording) {
                    ll_douying.setVisibility(View.INVISIBLE);
                    DouYingActivity.isDouYingFlag = -1;
                }

                break;
            case R.id.btn_ll_top_2:
                // isTop_2 mirrors the visibility of the second top row and its button icon.
                if (isTop_2) {
                    isTop_2 = false;
                    ll_top_2.setVisibility(View.GONE);
                    btn_ll_top_2.setBackgroundResource(R.mipmap.more_f);
                } else {
                    isTop_2 = true;
                    ll_top_2.setVisibility(View.VISIBLE);
                    btn_ll_top_2.setBackgroundResource(R.mipmap.more_n);
                }

                break;
            case R.id.ll_hue:
                // Tapping the open filter panel closes it and brings the controls back. It sets
                // ison false and sends 23, matching the show path of the on/off button. A tap
                // while the panel is hidden does nothing.
                if (ll_hue.getVisibility() == View.VISIBLE) {
                    ll_hue.setVisibility(View.GONE);
                    uav_hue.setBackgroundResource(R.mipmap.uav_lvjing_f);

                    ison = false;
                    mOnorOff.setText("ON");
                    mLeftRockerBtn.setVisibility(View.VISIBLE);
                    mRightRockerBtn.setVisibility(View.VISIBLE);
                    mFootlayout.setVisibility(View.VISIBLE);
                    mleftctrl1.setVisibility(View.VISIBLE);
                    mRighttctrl1.setVisibility(View.VISIBLE);
                    mRightctrl2.setVisibility(View.VISIBLE);
                    mtopbtn1.setVisibility(View.VISIBLE);
                    mtopbtn2.setVisibility(View.VISIBLE);
                    mrightbtn1.setVisibility(View.VISIBLE);
                    mrightbtn2.setVisibility(View.VISIBLE);
                    mleftbtn1.setVisibility(View.VISIBLE);
                    mleftbtn2.setVisibility(View.VISIBLE);
                    mroolbtn.setVisibility(View.VISIBLE);
                    mBtnImageVoiceBtn.setVisibility(View.VISIBLE);
                    mBtnImageDarwBtn.setVisibility(View.VISIBLE);
                    if (!isstart) {
                        mToplayout.setVisibility(View.VISIBLE);
                    }
                    hnDevice.hnTcpSend(23);
                }
                break;
            case R.id.uav_hue:
                // Toggles the filter panel, and opening it also starts zoom. Either way the rest
                // of this case hides the controls, sets ison true and sends 24, so sending pauses
                // and touches are swallowed until the controls are shown again.
                if (ll_hue.getVisibility() == View.VISIBLE) {
                    ll_hue.setVisibility(View.GONE);
                } else {
                    ll_hue.setVisibility(View.VISIBLE);
                    videoZoomUtils.startZoom();
                    uav_hue.setBackgroundResource(R.mipmap.uav_lvjing_n);
                }

                mOnorOff.setText("OFF");
                mLeftRockerBtn.setVisibility(View.GONE);
                mRightRockerBtn.setVisibility(View.GONE);
                mFootlayout.setVisibility(View.GONE);
                mleftctrl1.setVisibility(View.GONE);
                mRightctrl2.setVisibility(View.GONE);
                mtopbtn1.setVisibility(View.GONE);
                mtopbtn2.setVisibility(View.GONE);
                mrightbtn1.setVisibility(View.GONE);
                mrightbtn2.setVisibility(View.GONE);
                mleftbtn1.setVisibility(View.GONE);
                mleftbtn2.setVisibility(View.GONE);
                if (leftbtn.getVisibility() == View.VISIBLE) {
                    leftbtn.setVisibility(View.GONE);
                }
                mtitle.setVisibility(View.GONE);


                mBtnImageVoiceBtn.setBackgroundResource(R.mipmap.mic);
                mydarw.setVisibility(View.INVISIBLE);
                mydarw.cancelSendTimerTask();
                mRightRockerBtn.setAlpha(1.0f);
                mRightRockerBtn.setmOffsetx(0);
                mRightRockerBtn.setmOffsety(0);
                mBtnImageDarwBtn.setBackgroundResource(R.mipmap.draw1);
                if (!isstart) {
                    mToplayout.setVisibility(View.INVISIBLE);
                }

                hnDevice.hnTcpSend(24);
                ison = true;
                break;

            default:
                break;
        }
    }

    /**
     * Receives device events. Work that touches views or dialogs is posted through handler to the
     * main thread. Photo-size changes run directly on the calling thread.
     */
    private class HNListener implements HNMjpegListener {

        @Override
        public void videoDecodeSuccssed() {
            Log.d("TAG", "videoDecodeSuccssed: ");
        }

        @Override
        public void revDataHNSocketTCP(final int cmdCode) {
            // Code 1 opens dialog 5, and either button of that dialog ends the app.
            if (cmdCode == 1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNormalDialog(5);
                    }
                });
            } else if (cmdCode == 5) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Mode 1 is labelled VGA and every other mode 720P. The mode-4 check below
                        // runs outside the post and sets photo size 6.
                        if (hnDevice.getWifiSizeMode() == 1) {
                            modesize.setText("VGA");
                        } else {
                            modesize.setText("720P");
                        }
                    }
                });
                if (hnDevice.getWifiSizeMode() == 4)
                    hnDevice.setIsTalkPhotoSize(6);
            } else if (cmdCode == 3) {
                // Code 3 toggles recording through the same path as the video button, including
                // the 3 s stop guard.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switchRecording();
                    }
                });
            } else if (cmdCode == 16) {//TF卡禁止访问
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNormalDialog(6);
                    }
                });
            } else if (cmdCode == 17) { //储存空间不足
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNormalDialog(7);
                    }
                });
            } else if (cmdCode == 18) {
                // Code 18 takes a photo with the chosen sticker, if any, applied first. It ignores
                // talkPhoto's result, unlike the picture button.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (DaTouTieAdapter.chooseNum > -1) {
                            hnDevice.isTalkPhotoDaTouTie(DaTouTieAdapter.chooseNum > -1, OpenGLUtils.getBitmapFromResource(getResources(), AppData.datoutieList[DaTouTieAdapter.chooseNum]));
                        }

                        hnDevice.talkPhoto(true);
                        hnDevice.hnTcpSend(4);
                        showToastShort(getResources().getString(R.string.takephoto));
                        UIUtils.shootSound(MainActivity.this);
                    }
                });
            } else if (cmdCode == 20) { //格式化
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNormalDialog(8);
                    }
                });
            } else if (cmdCode >= 21 && cmdCode <= 26) {
                // Codes 21 to 26 map to photo sizes 0 to 5, so 23 selects size 2.
                hnDevice.setIsTalkPhotoSize(cmdCode - 21);
            }
        }

        @Override
        public void decodeYuvSusscced(byte[] yuv, int w, int h) {

        }

        @Override
        public void revDataHNSocketUDP(byte[] h264, int bytestart) {

        }

        @Override
        public void takePhotoSuccssed(Bitmap photo) {
        }

        /**
         * Once the TCP link is up, it sends 8 and then 10 in that order.
         */
        @Override
        public void createHNTCPSusscced(int currentIP) {
            hnDevice.hnTcpSend(8);
            hnDevice.hnTcpSend(10);

        }
    }

    /**
     * Reposts itself every second. Each run reattaches aiThread to the UDP socket object and sets
     * the flag again. dinggao off and onDestroy remove it.
     */
    Runnable runnableAi = new Runnable() {
        @Override
        public void run() {
            if (hnDevice != null) {
                hnDevice.hnSocketMjpegUDP.aiThread = aiThread;
                hnDevice.hnSocketMjpegUDP.aiThreadFlag = true;
            }
            handler.postDelayed(runnableAi, 1000);
        }
    };
    private boolean isAi = false, isTop_2 = false;
    int send_ison_flag = 0;
    /**
     * Tilt values in -1..1, written by the sensor listener and read by the send tick when the
     * right rocker is hidden.
     */
    float sensorX = 0, sensorY = 0;

    class MySensorEventListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        /**
         * For the orientation sensor, values[1] is pitch and values[2] is roll in degrees.
         * Dividing by 90 and then 0.75 maps 67.5 degrees to 1, so a roll of 30 gives about 0.44.
         * Values above 0.9 snap to 1 and values at or below -0.9 snap to -1. Readings with pitch
         * past ±85 are dropped and the old values kept.
         */
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float pitch = sensorEvent.values[1];
            float roll = sensorEvent.values[2];

            if (pitch > -85 && pitch < 85) {
                sensorX = roll / 90f / 0.75f;
                sensorY = -pitch / 90f / 0.75f;
                if (sensorY > 0.9) {
                    sensorY = 1;
                }
                if (sensorY <= -0.9) {
                    sensorY = -1;
                }

                if (sensorX > 0.9) {
                    sensorX = 1;
                }
                if (sensorX <= -0.9) {
                    sensorX = -1;
                }
                // Axes are assigned crosswise: roll-derived sensorX goes to the rocker's y offset
                // and pitch-derived sensorY to its x offset.
                mRightRockerBtn.setmOffsety(sensorX);
                mRightRockerBtn.setmOffsetx(sensorY);
            }

        }
    }

    /**
     * Cancels any earlier timer, then runs every 60 ms after a 500 ms delay. Each tick posts its
     * work to mHandler, so it runs on the main thread beside the click handlers. A tick saves
     * trims, derives trim offsets, scales and clamps the sticks, handles flips, fills mCarprotocol
     * and sends it.
     */
    public void timersendTask() {
        cancelSendTimerTask();
        mSendTimer = new Timer();
        mSendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With saving on, the three trim values are written on every tick, so the
                        // stored values follow the bars.
                        if (isSave) {
                            SharedPreferencesUtil.putData("left1",mleftctrl1.getcutnum());
                            SharedPreferencesUtil.putData("right1",mRighttctrl1.getcutnum());
                            SharedPreferencesUtil.putData("right2",mRightctrl2.getcutnum());
                        }

                        // Trim offsets grow by 5 for the first step and 4 for each step after.
                        // cutnum 10 gives 0, 11 gives 5, 12 gives 9 and 13 gives 13. Below centre
                        // the signs flip, so 9 gives -5 and 8 gives -9.
                        int rudderTrim;//左
                        if (mleftctrl1.getcutnum() != 9 && mleftctrl1.getcutnum() != 11) {
                            if (mleftctrl1.getcutnum() == 10) {
                                rudderTrim = 0;
                            } else if (mleftctrl1.getcutnum() > 10) {
                                rudderTrim = (mleftctrl1.getcutnum() - 10) * 4 + 1;
                            } else {
                                rudderTrim = (mleftctrl1.getcutnum() - 10) * 4 - 1;
                            }
                        } else
                            rudderTrim = (mleftctrl1.getcutnum() - 10) * 5;
                        // Elevator uses the reversed sign: cutnum 12 gives -9 and 8 gives +9.
                        int elevatorTrim;//上下
                        if (mRighttctrl1.getcutnum() != 9 && mRighttctrl1.getcutnum() != 11) {
                            if (mRighttctrl1.getcutnum() == 10) {
                                elevatorTrim = 0;
                            } else if (mRighttctrl1.getcutnum() > 10) {
                                elevatorTrim = (10 - mRighttctrl1.getcutnum()) * 4 - 1;
                            } else {
                                elevatorTrim = (10 - mRighttctrl1.getcutnum()) * 4 + 1;
                            }
                        } else {
                            elevatorTrim = (10 - mRighttctrl1.getcutnum()) * 5;
                        }

                        int aileronTrim;//副翼
                        if (mRightctrl2.getcutnum() != 9 && mRightctrl2.getcutnum() != 11) {
                            if (mRightctrl2.getcutnum() == 10) {
                                aileronTrim = 0;
                            } else if (mRightctrl2.getcutnum() > 10) {
                                aileronTrim = (mRightctrl2.getcutnum() - 10) * 4 + 1;
                            } else {
                                aileronTrim = (mRightctrl2.getcutnum() - 10) * 4 - 1;
                            }
                        } else {
                            aileronTrim = (mRightctrl2.getcutnum() - 10) * 5;
                        }


                        // The factor scales only the right stick. Throttle and rudder pass through
                        // unscaled. At speed 0, an aileron offset of 228 gives (100 × 0.3) + 128 =
                        // 158 before trim.
                        float speedFactor = 1f;
                        if (speed == 0) {
                            speedFactor = 0.3f;
                        } else if (speed == 1) {
                            speedFactor = 0.6f;
                        }
                        //油门
                        int thr = (mLeftRockerBtn.getmOffsety() - 128) * 1 + 128;
                        //y方向舵
                        int rudd = (mLeftRockerBtn.getmOffsetx() - 128) * 1 + 128 + rudderTrim;
                        //副翼
                        int ail = (int) ((mRightRockerBtn.getmOffsetx() - 128) * speedFactor + 128 + aileronTrim);
                        //x方向升降
                        int ele = (int) ((mRightRockerBtn.getmOffsety() - 128) * speedFactor + 128 + elevatorTrim);
                        // rudd, ail and ele are clamped to 0..255, but thr is not. For example,
                        // rudd 250 with rudder trim 9 becomes 259 and is cut to 255.
                        if (rudd > 255) {
                            rudd = 255;
                        }
                        if (rudd < 0) {
                            rudd = 0;
                        }

                        if (ail > 255) {
                            ail = 255;
                        }
                        if (ail < 0) {
                            ail = 0;
                        }

                        if (ele > 255) {
                            ele = 255;
                        }
                        if (ele < 0) {
                            ele = 0;
                        }
                        // Flips are detected only while armed and with the right rocker visible,
                        // that is, during a touch. A push of 0.75 or more on either axis starts
                        // one.
                        if (mFlipArmed && mRightRockerBtn.getVisibility() == View.VISIBLE) {
                            Log.d("mainactivity", "mFlipArmed=" + mFlipArmed + " x=" + mRightRockerBtn.getXFloatValue() + " y=" + mRightRockerBtn.getYFloatValue());
                            // Later checks overwrite flipDirection, so when both axes pass 0.75 the y
                            // direction wins.
                            if (mRightRockerBtn.getXFloatValue() >= 0.75) {//右
                                flipDirection = 1;
                                mFlipping = true;
                            }
                            if (mRightRockerBtn.getXFloatValue() <= -0.75) {//左
                                flipDirection = 2;
                                mFlipping = true;
                            }
                            if (mRightRockerBtn.getYFloatValue() >= 0.75) {//前
                                flipDirection = 3;
                                mFlipping = true;
                            }

                            if (mRightRockerBtn.getYFloatValue() <= -0.75) {//后
                                flipDirection = 4;
                                mFlipping = true;
                            }
                            // b4 and b7 are held for 300 ms, about 5 frames at the 60 ms rate.
                            if (mFlipping) {
                                Log.d("mainactivity", "开始翻滚");
                                mFlipArmed = false;
                                mCarprotocol.b4 = CarProtocol.v4;
                                mCarprotocol.b7 = CarProtocol.v7;
                                // Cancelling the 5 s disarm keeps it from zeroing flipDirection in the
                                // middle of the flip. The 300 ms runnable does the reset instead.
                                mHandler.removeCallbacks(rotatingRunnable);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("mainactivity", "结束翻滚");
                                        mCarprotocol.b4 = 0;
                                        mCarprotocol.b7 = 0;
                                        mFlipping = false;
                                        flipDirection = 0;
                                        mroolbtn.setBackgroundResource(R.mipmap.roolc2);
                                    }
                                }, 300);
                            }
                        }

                        // While mFlipping is set, the chosen axis is forced to 0 or 255 and the
                        // second trim step below is skipped.
                        if (mFlipping) {
                            // The flip overrides only the chosen axis. The other stick value is
                            // kept as already computed and clamped.
                            if (flipDirection == 1) {
                                //右
                                ail = 255;
                            }
                            if (flipDirection == 2) {
                                ail = 0;
                            }
                            if (flipDirection == 3) {//⬆️
                                ele = 255;
                            }
                            if (flipDirection == 4) {
                                ele = 0;
                            }
                            // Throttle and rudder come from the left stick only while it is
                            // visible. Otherwise both sit at centre 128.
                            if (mLeftRockerBtn.getVisibility() == View.VISIBLE) {
                                // Casting to byte keeps the low 8 bits, so 200 is stored as -56.
                                // The later & 0xff reads it back as 200.
                                mCarprotocol.thr = (byte) thr;
                                mCarprotocol.rudd = (byte) rudd;
                            } else {
                                mCarprotocol.thr = (byte) 128;
                                mCarprotocol.rudd = (byte) 128;
                            }
                            mCarprotocol.ail = (byte) ail;
                            mCarprotocol.ele = (byte) ele;

                        } else {
                            if (mLeftRockerBtn.getVisibility() == View.VISIBLE) {
                                mCarprotocol.thr = (byte) thr;
                                mCarprotocol.rudd = (byte) rudd;
                            } else {
                                mCarprotocol.thr = (byte) 128;
                                mCarprotocol.rudd = (byte) 128;
                            }
                            // Without altitude hold, the left stick keeps its offset after
                            // release, so its throttle is sent even while the stick is hidden.
                            if(!LauncherActivity.isDinggao)
                                mCarprotocol.thr = (byte) thr;

                            if (mRightRockerBtn.getVisibility() == View.VISIBLE) {
                                mCarprotocol.ail = (byte) ail;
                                mCarprotocol.ele = (byte) ele;
                            } else {
                                // Tilt drives ail and ele only when the right rocker is hidden.
                                // For example, sensorY 0.5 gives ail (byte) 191. A full negative
                                // tilt of -1 gives 1, which the checks below move to 0 so the
                                // range reaches the bottom end.
                                if (isTilt) {
                                    mCarprotocol.ail = (byte) (sensorY * 127 + 128);
                                    mCarprotocol.ele = (byte) (128 - sensorX * 127);
                                    if(mCarprotocol.ail==1)
                                        mCarprotocol.ail=0;
                                    if(mCarprotocol.ele==1)
                                        mCarprotocol.ele=0;
                                } else {
                                    mCarprotocol.ail = (byte) 128;
                                    mCarprotocol.ele = (byte) 128;
                                }
                            }


                            // & 0xff reads the signed byte as 0..255 before the sum. This adds
                            // (cutnum - 10) * 4 on top of the trim offset already folded in
                            // above. For example, at cutnum 12 a centred rudd becomes 128 + 9 + 8
                            // = 145.
                            if ((mCarprotocol.rudd & 0xff) + (mleftctrl1.getcutnum() - 10) * 4 > 255) {
                                mCarprotocol.rudd = (byte) 255;
                            } else if ((mCarprotocol.rudd & 0xff) + (mleftctrl1.getcutnum() - 10) * 4 < 0) {
                                mCarprotocol.rudd = (byte) 0;
                            } else {
                                mCarprotocol.rudd = (byte) (mCarprotocol.rudd + (mleftctrl1.getcutnum() - 10) * 4);
                            }

                            if ((mCarprotocol.ail & 0xff) + (mRightctrl2.getcutnum() - 10) * 4 > 255) {
                                mCarprotocol.ail = (byte) 255;
                            } else if ((mCarprotocol.ail & 0xff) + (mRightctrl2.getcutnum() - 10) * 4 < 0) {
                                mCarprotocol.ail = (byte) 0;
                            } else {
                                mCarprotocol.ail = (byte) (mCarprotocol.ail + (mRightctrl2.getcutnum() - 10) * 4);
                            }

                            // Elevator trim is subtracted, matching the reversed sign used for
                            // elevatorTrim.
                            if ((mCarprotocol.ele & 0xff) - (mRighttctrl1.getcutnum() - 10) * 4 > 255) {
                                mCarprotocol.ele = (byte) 255;
                            } else if ((mCarprotocol.ele & 0xff) - (mRighttctrl1.getcutnum() - 10) * 4 < 0) {
                                mCarprotocol.ele = (byte) 0;
                            } else {
                                mCarprotocol.ele = (byte) (mCarprotocol.ele - (mRighttctrl1.getcutnum() - 10) * 4);
                            }
                        }
                        // The left bar maps inversely to duoji. cutnum 10 gives 50, 0 gives 100
                        // and 20 gives 0.
                        mCarprotocol.duoji = (byte) ((20 - mtrl_left.getcutnum()) * 5);

                        // The frame is rebuilt on every tick but sent only while the controls are
                        // shown.
                        if (!ison) {
                            sendData();
                        }
                    }
                });
            }
        }, 500, 60);
    }

    /**
     * Timer.cancel stops further ticks and can be called again without harm. The field is not
     * cleared.
     */
    public void cancelSendTimerTask() {
        if (mSendTimer != null)
            mSendTimer.cancel();
    }

    /**
     * Recording clock: adds 1 every second after a 1 s delay, on the main thread through
     * mCountHandler.
     */
    public void timercountTask() {
        cancelCountTimerTask();
        mCountTimeTask = new Timer();
        mCountTimeTask.schedule(new TimerTask() {
            @Override
            public void run() {
                mCountHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count runs on the main thread, so formatTime, the display and the
                        // track-length check all see the same value.
                        recordTimeCount++;

                        mCountdown.setText(formatTime(recordTimeCount) + "");

                        // With a DouYing track chosen, recording stops when the second counter
                        // reaches that track's musicTime. During the first 3 s switchRecording ignores
                        // the stop, so it is retried on each later tick.
                        if (DouYingActivity.isDouYingFlag >= 0) {
                            // musicTime is indexed by the chosen track, so the flag must be a
                            // valid index when it is 0 or more.
                            final int douyinMaxTime = DouYingActivity.musicTime[DouYingActivity.isDouYingFlag];
                            if (recordTimeCount >= douyinMaxTime) {
                                switchRecording();
                            }
                        }
                    }
                });

            }
        }, 1000, 1000);
    }

    /**
     * Same pattern as cancelSendTimerTask. Called on stop, before a new clock starts and in
     * onDestroy.
     */
    public void cancelCountTimerTask() {
        if (mCountTimeTask != null)
            mCountTimeTask.cancel();
    }

    /**
     * Builds the bytes from the current frame, with the device's stream type passed through, and
     * hands them to the shared UDP manager.
     */
    public void sendData() {
        UDPManger.getUdpManger().SendData(mCarprotocol.Getdata(hnDevice.isMjpeg));
    }

    /**
     * Changes the locale on the app Resources configuration in place. Only views inflated
     * afterwards pick up the new language.
     */
    private void setLanguage(Locale locale) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();

        DisplayMetrics metrics = resources.getDisplayMetrics();

        configuration.locale = locale;

        resources.updateConfiguration(configuration, metrics);

    }

    /**
     * Refreshes state that other screens may have changed. That covers the sticker overlay, the
     * track banner and the device's sticker setting. It then resumes the device, looks up the
     * orientation sensor, restarts the send timer and registers the AI receiver.
     */
    @Override
    protected void onResume() {
        getWindDisplay();

        if (DaTouTieAdapter.chooseNum > -1) {
            iv_photo_datoutie.setVisibility(View.VISIBLE);
            // The sticker index must be valid for datoutieList whenever it is above -1.
            iv_photo_datoutie.setBackgroundResource(AppData.datoutieList[DaTouTieAdapter.chooseNum]);
        } else {
            iv_photo_datoutie.setVisibility(View.GONE);
        }

        if (DouYingActivity.isDouYingFlag >= 0) {
            ll_douying.setVisibility(View.VISIBLE);
            tv_douying.setText(DouYingActivity.musicName[DouYingActivity.isDouYingFlag]);
        }

        if (DaTouTieAdapter.chooseNum > -1) {
            // The sticker bitmap is decoded again on each resume and handed to the device for
            // photos. With no choice, the device is told to take plain photos.
            hnDevice.isTalkPhotoDaTouTie(DaTouTieAdapter.chooseNum > -1, OpenGLUtils.getBitmapFromResource(getResources(), AppData.datoutieList[DaTouTieAdapter.chooseNum]));
        } else {
            hnDevice.isTalkPhotoDaTouTie(false, null);
        }

        if(hnDevice!=null)hnDevice.Resume();
        super.onResume();

        // The sensor is looked up here rather than in onCreate, so the tilt button depends on
        // onResume having run.
        mSensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        timersendTask();
        IntentFilter intentFilter = new IntentFilter("com.privavio.shift.ai.photo");
        intentFilter.addAction("com.privavio.shift.ai.video");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        // The receiver registered in onResume is unregistered here. The send timer keeps running
        // while paused and is only replaced in the next onResume or cancelled in onDestroy.
        if(hnDevice!=null)hnDevice.Pause();
        super.onPause();
        unregisterReceiver(broadcastReceiver);
        // Tilt stops updating while paused; isTilt keeps its value.
        mSensorManager.unregisterListener(mySensorEventListener);
    }

    @Override
    protected void onDestroy() {
        // Timers stop first so no tick uses the device after release. AI teardown runs only if the
        // thread exists, and the UDP manager stops last.
        cancelSendTimerTask();
        cancelCountTimerTask();
        if (aiThread != null) {
            aiThread.stopRunning();
            handler.removeCallbacks(runnableAi);
            hnDevice.hnSocketMjpegUDP.aiThreadFlag = false;
        }
        if(hnDevice!=null)hnDevice.release();
        super.onDestroy();

        UDPManger.getUdpManger().stop();
    }

    /**
     * Sets the static scale from screen density. For example, 240 dpi gives 0.8, while 480 or 640
     * dpi gives 1.
     */
    public void getWindDisplay() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        if (densityDpi < 300) {
            scale = 0.8f;
        } else if (densityDpi < 500 && densityDpi >= 300) {
            scale = 1;
        } else {
            scale = 1;
        }
    }

    private Runnable rotatingRunnable;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("ccc", "onWindowFocusChanged: ");
        if (isfirst) {
            isfirst = false;
            if(!LauncherActivity.isDinggao){
                // Without altitude hold, the left stick switches type and its real y offset is
                // reset to 0.
                mLeftRockerBtn.setVtype(true);
                mLeftRockerBtn.setRealOffsety(0);
            }


            // A missing saved trim restores centre 10.
            if (isSave) {
                int left1 = (int) SharedPreferencesUtil.getData("left1",10);
                mleftctrl1.setcutnum(left1);

                 int right1 = (int) SharedPreferencesUtil.getData("right1",10);
                mRighttctrl1.setcutnum(right1);

                 int right2 = (int) SharedPreferencesUtil.getData("right2",10);
                mRightctrl2.setcutnum(right2);
            }

            // Altitude hold shows the up, down and stop buttons. Otherwise they are hidden,
            // because throttle then comes straight from the left stick.
            if(LauncherActivity.isDinggao){
                mupbtn .setVisibility(View.VISIBLE);
                mDownbtn .setVisibility(View.VISIBLE);
                mStopbtn.setVisibility(View.VISIBLE);
                mLeftRockerBtn.setVtype(false);
            }else{
                mupbtn .setVisibility(View.GONE);
                mDownbtn .setVisibility(View.GONE);
                mStopbtn.setVisibility(View.GONE);
                mLeftRockerBtn.setVtype(true);
            }

            // The swap waits 500 ms for positions to settle. It exchanges the rocker areas' X and
            // Y, moves leftbtn to the top bar's X and moves the top bar to leftbtn's old left
            // edge.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRight) {
                        int x1 = (int) ll_rockerbutton_left.getX();
                        int y1 = (int) ll_rockerbutton_left.getY();
                        int x2 = (int) ll_rockerbutton_right.getX();
                        int y2 = (int) ll_rockerbutton_right.getY();

                        ll_rockerbutton_left.setX(x2);
                        ll_rockerbutton_left.setY(y2);

                        ll_rockerbutton_right.setX(x1);
                        ll_rockerbutton_right.setY(y1);

                        int left = leftbtn.getLeft();

                        leftbtn.setX(mToplayout.getX());
                        mToplayout.setX(left);
                        Log.d("mToplayout", "run: x1=" + x1 + " x2=" + x2 + " mToplayout.getX()=" + mToplayout.getX() + " left=" + left);
                    }
                }
            }, 500);

        }
    }

    /**
     * One Toast object is reused, so repeated messages replace the text instead of queuing new
     * toasts.
     */
    private Toast mToastShort;

    public void showToastShort(String message) {

        if (mToastShort != null) {
            mToastShort.setText(message);
        } else {
            mToastShort = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        mToastShort.show();
    }

    /**
     * Resets the count before the clock's first tick, so the display starts at 00:01.
     */
    private void showRecordingUI() {
        recordTimeCount = 0;
        mCountdown.setVisibility(View.VISIBLE);
    }

    /**
     * Shows "00:00" and hides the counter, so it reads zero the next time it appears.
     */
    private void hideRecordingUI() {
        recordTimeCount = 0;
        mCountdown.setText("00:00");
        mCountdown.setVisibility(View.INVISIBLE);
    }

    /**
     * Under the hour check, 75 seconds formats as "01:15" and 3725 as "01:02:05". Exactly 3600
     * takes the short branch and shows "60:00".
     */
    private String formatTime(int secTime) {
        String timeStr;
        int hour;
        int minute;
        int second;

        if (secTime > 3600) {
            hour = secTime / 3600;
            minute = (secTime % 3600) / 60;
            second = secTime % 60;

            timeStr = String.format("%02d:%02d:%02d", hour, minute, second);

        } else {
            minute = secTime / 60;
            second = secTime % 60;

            timeStr = String.format("%02d:%02d", minute, second);
        }
        return timeStr;
    }

    /**
     * Static, so the count is shared by every instance; both showRecordingUI and hideRecordingUI
     * reset it to 0.
     */
    private static int recordTimeCount;
    /**
     * Created and initialised in onCreate. Stopped by the dinggao button and in onDestroy.
     */
    private AiThread aiThread;

    private HueAdapter hueAdapter;
    /**
     * Main-thread handler for listener callbacks, the AI runnable, the 3 s recording guard and the
     * layout swap.
     */
    private Handler handler = new Handler();
    /**
     * Set 3 s after recording starts and cleared on stop. switchRecording ignores stop requests
     * while it is false.
     */
    private boolean isRecordingDelay = false;

    /**
     * Flags 5 to 8 choose the message, and any other flag builds a dialog without one. Flag 5 ends
     * the app from either button. Flags 6 and 7 only dismiss. For flag 8, OK sends 21 and cancel
     * sends 22 before dismissing.
     */
    private void showNormalDialog(final int flag) {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        if (flag == 5) {
            normalDialog.setMessage(getString(R.string.zhanyong));
        } else if (flag == 6) {
            normalDialog.setMessage(getString(R.string.sdcarderror));
        } else if (flag == 7) {
            normalDialog.setMessage(getString(R.string.sdcardfull));
        } else if (flag == 8) {
            normalDialog.setMessage(getString(R.string.format_sd));
        }

        normalDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag == 5) {
                            // Closes this task's activities, asks ActivityManager to restart the
                            // package and then ends the process, so nothing after System.exit
                            // runs.
                            finishAffinity();
                            ActivityManager mActivityMgr = (ActivityManager) MainActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                            mActivityMgr.restartPackage(getPackageName());
                            System.exit(0);
                        } else if (flag == 6 | flag == 7) {
                            dialog.dismiss();
                        } else if (flag == 8) {
                            hnDevice.hnTcpSend(21);
                            dialog.dismiss();
                        }
                    }
                });
        normalDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag == 5) {
                            finishAffinity();
                            ActivityManager mActivityMgr = (ActivityManager) MainActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                            mActivityMgr.restartPackage(getPackageName());
                            System.exit(0);
                        } else if (flag == 6 | flag == 7) {
                            dialog.dismiss();
                        } else if (flag == 8) {
                            hnDevice.hnTcpSend(22);
                            dialog.dismiss();
                        }
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Active only between onResume and onPause. The photo action does what device code 18 does,
     * minus the shutter sound. The video action toggles recording.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.privavio.shift.ai.photo":
                    if (DaTouTieAdapter.chooseNum > -1) {
                        hnDevice.isTalkPhotoDaTouTie(DaTouTieAdapter.chooseNum > -1, OpenGLUtils.getBitmapFromResource(getResources(), AppData.datoutieList[DaTouTieAdapter.chooseNum]));
                    }

                    hnDevice.talkPhoto(true);
                    hnDevice.hnTcpSend(4);
                    showToastShort(getResources().getString(R.string.takephoto));
                    break;
                case "com.privavio.shift.ai.video":
                    switchRecording();
                    break;
            }

        }
    };

    /**
     * Toggles recording. On start, isVoice is set and any chosen track starts playing before
     * recording begins, and 5 is sent on success. A stop is honoured only once isRecordingDelay is
     * set, 3 s after the start; an earlier stop request does nothing.
     */
    private void switchRecording() {
        if (!isRecording) {

            // The chosen track starts playing before recording, and isVoice tells the socket layer
            // whether to include audio.
            if (DouYingActivity.isDouYingFlag >= 0) {
                playMusic(DouYingActivity.isDouYingFlag);
                hnDevice.hnSocketMjpegUDP.isVoice = true;
            } else {
                hnDevice.hnSocketMjpegUDP.isVoice = false;
            }

            // The device's result decides whether any recording state changes. A failure leaves
            // isRecording false and shows the connection toast.
            boolean isSuccess = hnDevice.startStopRecording(true);
            if (isSuccess) {
                isRecording = true;
                UIUtils.startAlarm(this);

                showRecordingUI();
                mVideobtn.setBackgroundResource(R.mipmap.voide_ic2);
                timercountTask();

                // recording can only be stopped after this delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRecordingDelay = true;
                    }
                }, 3000);

                hnDevice.hnTcpSend(5);
            } else {
                showToastShort(getResources().getString(R.string.connectinformation));
            }
        } else {
            // For example, a stop request 2 s after the start does nothing. One at 4 s stops the
            // music and recording, resets the clock and flags and sends 6.
            if (isRecordingDelay) {
                if (DouYingActivity.isDouYingFlag >= 0) {
                    stopMusic(DouYingActivity.isDouYingFlag);
                    ll_douying.setVisibility(View.INVISIBLE);
                    DouYingActivity.isDouYingFlag = -1;
                }

                hnDevice.startStopRecording(false);

                hideRecordingUI();
                mVideobtn.setBackgroundResource(R.mipmap.voide_ic);
                cancelCountTimerTask();
                isRecording = false;
                isRecordingDelay = false;

                hnDevice.hnTcpSend(6);
            }
        }
    }

    /**
     * 播放音乐
     */
    private void playMusic(int douYinPosition) {
        // Scale 1 returns the whole raw resource. The old file is deleted before writing, so the
        // decoder plays only the new track's bytes.
        byte[] bytes = getFromRaw(DouYingActivity.musicRaw[douYinPosition], 1);
        UIUtils.deleteFile(AppData.Path_H264_Save + "palyMusic.aac");
        UIUtils.write(AppData.Path_H264_Save + "palyMusic.aac", bytes, 0, bytes.length);
        Log.d("ccc", "playMusic: bytes.length=" + bytes.length);
        hnDevice.hnSocketMjpegUDP.decodePlayAudioAAC(AppData.Path_H264_Save + "palyMusic.aac");
    }

    /**
     * 停止播放音乐
     */
    private void stopMusic(int douYinPosition) {
        // Releases the AAC decoder. The position argument is not used.
        hnDevice.hnSocketMjpegUDP.releaseDecodeAudioAAC();
    }

    /**
     * Reads the stream's available() bytes in one call. A scale below 1 keeps only a prefix, so
     * 1000 bytes at 0.5 returns the first 500. Any exception prints and returns null.
     */
    public byte[] getFromRaw(int id, float scale) {
        try {
            InputStream in = getResources().openRawResource(id);

            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();

            if (scale >= 1) {
                return buffer;
            }
            int size = (int) (length * scale);
            byte[] buffers = new byte[size];

            System.arraycopy(buffer, 0, buffers, 0, size);
            return buffers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * While ison is set, every touch is consumed and no stick moves. Down centres the rocker under
     * the finger. Move maps the finger to rocker-local coordinates. Up or cancel recentres and
     * hides the rocker.
     */
    class OnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (ison) {
                return true;
            }
            float x, y;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (view == ll_rockerbutton_left) {
                        mLeftRockerBtn.setVisibility(View.VISIBLE);
                        // Margins place the rocker's centre at the touch point. getWidth() / 2 is
                        // integer division, so a 201-pixel rocker uses 100.
                        int posX = (int) (event.getX() - mLeftRockerBtn.getWidth() / 2);
                        int posY = (int) (event.getY() - mLeftRockerBtn.getHeight() / 2);

                        RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) mLeftRockerBtn.getLayoutParams();
                        margin.leftMargin = posX;
                        margin.topMargin = posY;
                        mLeftRockerBtn.setLayoutParams(margin);
                    } else if (view == ll_rockerbutton_right) {
                        mRightRockerBtn.setVisibility(View.VISIBLE);
                        int posX = (int) (event.getX() - mRightRockerBtn.getWidth() / 2);
                        int posY = (int) (event.getY() - mRightRockerBtn.getHeight() / 2);

                        RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) mRightRockerBtn.getLayoutParams();
                        margin.leftMargin = posX;
                        margin.topMargin = posY;
                        mRightRockerBtn.setLayoutParams(margin);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    x = event.getX();
                    y = event.getY();
                    if (view == ll_rockerbutton_left) {
                        // Positions are clamped to the rocker's bounds. With left at 100 and width
                        // 200, x 150 becomes 50, and x 350, past the right edge at 300, becomes
                        // 200.
                        if (x <= mLeftRockerBtn.getLeft()) {
                            x = 0;
                        } else if (x >= mLeftRockerBtn.getRight()) {
                            x = mLeftRockerBtn.getWidth();
                        } else {
                            x = x - mLeftRockerBtn.getLeft();
                        }
                        if (y <= mLeftRockerBtn.getTop()) {
                            y = 0;
                        } else if (y >= mLeftRockerBtn.getBottom()) {
                            y = mLeftRockerBtn.getHeight();
                        } else {
                            y = y - mLeftRockerBtn.getTop();
                        }
                        mLeftRockerBtn.setXY(x, y);
                    } else if (view == ll_rockerbutton_right) {
                        if (x <= mRightRockerBtn.getLeft()) {
                            x = 0;
                        } else if (x >= mRightRockerBtn.getRight()) {
                            x = mRightRockerBtn.getWidth();
                        } else {
                            x = x - mRightRockerBtn.getLeft();
                        }
                        if (y <= mRightRockerBtn.getTop()) {
                            y = 0;
                        } else if (y >= mRightRockerBtn.getBottom()) {
                            y = mRightRockerBtn.getHeight();
                        } else {
                            y = y - mRightRockerBtn.getTop();
                        }
                        mRightRockerBtn.setXY(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (view == ll_rockerbutton_left) {
                        // The left stick is zeroed only under altitude hold, so otherwise its
                        // throttle stays where the finger left it. Hiding it makes the send tick
                        // fall back to 128 for rudder.
                        if(LauncherActivity.isDinggao){
                            mLeftRockerBtn.setmOffsetx(0);
                            mLeftRockerBtn.setmOffsety(0);
                        }
                        mLeftRockerBtn.setVisibility(View.INVISIBLE);
                    } else if (view == ll_rockerbutton_right) {
                        // The right stick always springs back. Offsets are zeroed and its knob is
                        // set to the centre before hiding, so the next ticks send neutral ail and
                        // ele.
                        mRightRockerBtn.setmOffsetx(0);
                        mRightRockerBtn.setmOffsety(0);
                        mRightRockerBtn.setXY(mRightRockerBtn.getWidth() / 2, mRightRockerBtn.getHeight() / 2);
                        mRightRockerBtn.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
            return true;
        }
    }

}
