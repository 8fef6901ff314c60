/*
 * Defines two save-folder paths for photos and videos under one folder on external storage; both
 * are fixed when the class loads.
 */
package com.zennetor.hn_photovideo_ftp.data;

import android.os.Environment;

public class AppData {
    public static String DIR_SD = "" + Environment.getExternalStorageDirectory();

    public static final String Path_Photo_Video_Save = DIR_SD+"/shoX hornet/PhotoVideo";
    public static final String Path_FTP_Photo_Video_Save = DIR_SD+"/shoX hornet/FtpPhotoVideo";

}
