/*
 * Application subclass that, in onCreate, stores itself for static access, records the default
 * display's width and height in pixels, and initialises SharedPreferencesUtil with
 * AppData.SP_SAVE_NAME before any activity runs.
 */
package com.privavio.fyd.hornet.data;

import android.app.Application;
import android.os.Handler;
import android.view.WindowManager;

import com.privavio.fyd.hornet.utils.SharedPreferencesUtil;

public class MyApplication extends Application {
    String TAG = "MyApplication";
    private static MyApplication myApplication;
    public static Handler handler = new Handler();
    public int Swidth;
    public int Sheight;

    @Override
    public void onCreate() {
        super.onCreate();
        // getMyApplication returns null until this assignment has run.
        myApplication = this;

        WindowManager manager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Swidth = manager.getDefaultDisplay().getWidth();
        Sheight = manager.getDefaultDisplay().getHeight();

        //初始化SP
        SharedPreferencesUtil.getInstance(this, AppData.SP_SAVE_NAME);
    }

    public static MyApplication getMyApplication() {
        return myApplication;
    }

}
