package com.privavio.fyd.hornet.utils;

import android.content.Context;
import android.media.MediaActionSound;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class UIUtils {

    /**
     * Hex text of data, two digits a byte, separated by spaces: {0x66, 0x3e} gives "66 3e".
     */
    public static String byte2hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", data[i] & 0xff));
        }
        return sb.toString();
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Writes length bytes of data from offset to path, making the missing folders first.
     */
    public static void write(String path, byte[] data, int offset, int length) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data, offset, length);
            out.close();
        } catch (Exception e) {
            Log.e("UIUtils", "write " + path, e);
        }
    }

    /**
     * The shutter sound after a photo.
     */
    public static void shootSound(Context context) {
        new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * The short sound when recording starts.
     */
    public static void startAlarm(Context context) {
        new MediaActionSound().play(MediaActionSound.START_VIDEO_RECORDING);
    }
}
