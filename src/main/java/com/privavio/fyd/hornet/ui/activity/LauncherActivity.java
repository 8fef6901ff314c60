/*
 * Start screen that restores two saved switches, shows the app version, asks for storage, location
 * and audio permissions and makes sure the photo and video folder exists. Its buttons open the
 * help, settings or main screens. isDinggao is loaded from preferences in onCreate, toggled by the
 * switch layout and saved on each tap, and its image is redrawn in onResume and on the first
 * window focus. isStart is raised in onResume and dropped when the start button fires, so the main
 * screen is launched at most once per visit.
 */
package com.privavio.fyd.hornet.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.fyd.hornet.R;
import com.privavio.fyd.hornet.ble.BleHelper;
import com.privavio.fyd.hornet.data.AppData;
import com.privavio.fyd.hornet.utils.SharedPreferencesUtil;

import java.io.File;

public class LauncherActivity extends BaseActivity {
    RelativeLayout mRedinggao;
    Handler handler = new Handler();
    boolean isfirst = true;
    /**
     * Public and static, so it can be read without an instance. It is loaded with a default of
     * true when nothing has been saved.
     */
    public static boolean isDinggao;
    public boolean isStart = false;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Checked one by one in verifyStoragePermissions; the whole array is requested together as
     * soon as any entry is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO
    };
    private BleHelper bleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        mRedinggao = findViewById(R.id.swtichbtn);
        isDinggao = (boolean) SharedPreferencesUtil.getData(AppData.SP_SAVE_DINGGAO, true);
        // Loads the settings screen's right switch here as well, so its saved value is in place
        // before SettingsActivity is opened.
        SettingsActivity.isRight = (boolean) SharedPreferencesUtil.getData("isRight", false);
        TextView verso_name = findViewById(R.id.verso_name);
        String verName = getVerName();
        verso_name.setText("V " + verName);
        verifyStoragePermissions(LauncherActivity.this);
        mRedinggao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDinggao = !isDinggao;
                if (isDinggao) {
                    mRedinggao.setBackgroundResource(R.mipmap.aiswtichopen);
                    SharedPreferencesUtil.putData(AppData.SP_SAVE_DINGGAO, true);
                } else {
                    mRedinggao.setBackgroundResource(R.mipmap.aiswtichoclose);
                    SharedPreferencesUtil.putData(AppData.SP_SAVE_DINGGAO, false);
                }
            }
        });
        Button jc_help = findViewById(R.id.jc_help);
        Button jc_start = findViewById(R.id.jc_start);
        jc_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
        jc_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against repeated taps: after the first tap isStart stays false until
                // onResume runs again when the user comes back to this screen.
                if (isStart) {
                    isStart = false;
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            }
        });
        Button jc_setttings = findViewById(R.id.jc_setttings);
        jc_setttings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });
        createPath();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStart = true;
        // Redraws the switch on every return, since isDinggao is a public static field that can
        // change while this screen is hidden.
        if (isDinggao) {
            mRedinggao.setBackgroundResource(R.mipmap.aiswtichopen);
        } else {
            mRedinggao.setBackgroundResource(R.mipmap.aiswtichoclose);
        }
    }

    @Override
    protected void onDestroy() {
        isStart = false;
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus change; isfirst keeps later focus changes from redrawing
        // the switch.
        if (isfirst) {
            isfirst = false;
            if (isDinggao) {
                mRedinggao.setBackgroundResource(R.mipmap.aiswtichopen);
            } else {
                mRedinggao.setBackgroundResource(R.mipmap.aiswtichoclose);
            }
        }
    }

    /**
     * Returns the versionName from the package manager, or an empty string if this package's info
     * cannot be found.
     */
    public String getVerName() {
        String verName = "";
        try {
            verName = this.getPackageManager().
                    getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Request all permissions as soon as one of them is missing
        try {
            // Stops at the first permission not granted, requests all four with code
            // REQUEST_EXTERNAL_STORAGE and returns. If every one is already granted, nothing is
            // requested.
            for (int i = 0; i < PERMISSIONS_STORAGE.length; i++) {
                int permission = ActivityCompat.checkSelfPermission(activity, PERMISSIONS_STORAGE[i]);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE);
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else {
        }
    }

    private void createPath() {
        // mkdirs also creates any missing parent folders, and the call is skipped when the folder
        // already exists.
        File Path_Photo_Video_Save = new File(AppData.Path_Photo_Video_Save);
        if (!Path_Photo_Video_Save.exists()) {
            Path_Photo_Video_Save.mkdirs();
        }
    }

}
