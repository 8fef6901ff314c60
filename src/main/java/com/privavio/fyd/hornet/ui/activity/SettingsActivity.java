/*
 * Settings screen with two on/off switches, a reset button and contrast and brightness sliders,
 * shown in full screen. The switches flip the static isSave and isRight flags and store them
 * through SharedPreferencesUtil, and their saved values and images are restored on the first
 * window focus. The sliders write into Constants.contrast and Constants.brightness as they move.
 * Their positions are restored from the "video_param" preferences in onCreate and written back
 * there in onPause.
 */
package com.privavio.fyd.hornet.ui.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privavio.fyd.hornet.R;
import com.privavio.fyd.hornet.utils.SharedPreferencesUtil;
import com.privavio.hnmjpeg.socket.Constants;

public class SettingsActivity extends AppCompatActivity {
    RelativeLayout mSaveSwitch, mRightSwitch;
    ImageView mback;
    Button mbutton;
    boolean isfirst = true;
    int movewith = 0;
    int heiht = 0;
    /**
     * Static, so the values persist in the process after this activity finishes. LauncherActivity
     * also loads isRight at start-up.
     */
    public static boolean isSave;
    public static boolean isRight;
    SeekBar sb_contrast;
    SeekBar sb_brightness;
    TextView tv_contrast;
    TextView tv_brightness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mback = findViewById(R.id.settings_back);
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hideBottomUIMenu();
        mSaveSwitch = findViewById(R.id.swtichbtn);
        mRightSwitch = findViewById(R.id.swtichbtn3);
        mbutton = findViewById(R.id.surebtn);

        mSaveSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, then the image and the stored value follow the new
                // state.
                isSave = !isSave;
                if (isSave) {
                    mSaveSwitch.setBackgroundResource(R.mipmap.setting_sw_open);
                    SharedPreferencesUtil.putData("isSave", isSave);
                } else {
                    mSaveSwitch.setBackgroundResource(R.mipmap.setting_sw_close);
                    SharedPreferencesUtil.putData("isSave", isSave);
                }
            }
        });
        mRightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRight) {
                    isRight = false;
                    mRightSwitch.setBackgroundResource(R.mipmap.setting_sw_close);
                    SharedPreferencesUtil.putData("isRight", isRight);
                } else {
                    isRight = true;
                    mRightSwitch.setBackgroundResource(R.mipmap.setting_sw_open);
                    SharedPreferencesUtil.putData("isRight", isRight);
                }
            }
        });
        // The slider fields are assigned further down in onCreate. This works because the handler
        // runs only on a tap, after onCreate has finished.
        mbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.putData("left1", 10);
                SharedPreferencesUtil.putData("right1", 10);
                SharedPreferencesUtil.putData("right2", 10);
                // Setting both sliders to 50 fires their change listeners whenever the value
                // differs, which puts contrast back to 1.0 and brightness to 0.0.
                sb_contrast.setProgress(50);
                sb_brightness.setProgress(50);
                Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.reset), Toast.LENGTH_SHORT).show();
            }
        });
        tv_contrast = findViewById(R.id.tv_contrast);
        tv_brightness = findViewById(R.id.tv_brightness);
        sb_contrast = findViewById(R.id.sb_contrast);
        sb_brightness = findViewById(R.id.sb_brightness);
        sb_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress linearly to a gain: 0 gives 0.0, 50 gives 1.0 and 100 gives 2.0.
                Constants.contrast = progress * .02f;
                tv_contrast.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Centres brightness on zero: 0 gives -1.0, 50 gives 0.0 and 100 gives 1.0.
                Constants.brightness = progress * .02f -1f;
                tv_brightness.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The defaults of 50 give a neutral contrast of 1.0 and brightness of 0.0 when nothing has
        // been saved yet.
        SharedPreferences settings = getSharedPreferences("video_param", MODE_PRIVATE);
        int st_contrast = settings.getInt("contrast", 50);
        int st_brightness = settings.getInt("brightness", 50);
        sb_contrast.setProgress(st_contrast);
        // Set directly as well, because setProgress does not call the listener when the new value
        // equals the current progress. Without this, a stored value matching the slider's starting
        // position would leave Constants unchanged.
        Constants.contrast = st_contrast * .02f;
        sb_brightness.setProgress(st_brightness);
        Constants.brightness = st_brightness * .02f -1f;

    }

    /**
     * Hides the navigation and status bars. API levels 12 to 18 get the plain hide flags, KitKat
     * and later get sticky immersive mode plus a translucent navigation bar, and older levels are
     * left unchanged.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain restores the switches; later focus changes keep the in-memory
        // flags.
        if (isfirst) {
            movewith = mRightSwitch.getWidth();
            heiht = mRightSwitch.getWidth();
            isfirst = false;

            // Both flags are reloaded from storage with a default of false, overwriting whatever
            // the static fields held.
            isRight = (boolean) SharedPreferencesUtil.getData("isRight", false);
            if (isRight) {
                mRightSwitch.setBackgroundResource(R.mipmap.setting_sw_open);
            } else {
                mRightSwitch.setBackgroundResource(R.mipmap.setting_sw_close);
            }

            isSave = (boolean) SharedPreferencesUtil.getData("isSave", false);
            if (isSave) {
                mSaveSwitch.setBackgroundResource(R.mipmap.setting_sw_open);
            } else {
                mSaveSwitch.setBackgroundResource(R.mipmap.setting_sw_close);
            }

        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Saves the slider positions on every pause, using apply so the write happens in the
        // background. onCreate reads the same keys.
        SharedPreferences settings = getSharedPreferences("video_param", MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putInt("contrast",sb_contrast.getProgress());
        settingsEditor.putInt("brightness",sb_brightness.getProgress());
        settingsEditor.apply();

    }


}
