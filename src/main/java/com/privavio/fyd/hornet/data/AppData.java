/*
 * Holds app-wide constants: message and storage key strings, shared-preferences names, save
 * directories under external storage, Wi-Fi name prefixes and a ten-entry array of mipmap resource
 * ids. Every member is static, so nothing needs an instance.
 */
package com.privavio.fyd.hornet.data;

import android.os.Environment;

import com.privavio.fyd.hornet.R;

public class AppData {
    public final static String MSG_Back_Login_Main_Close = "MSG_Back_Login_Main_Close";

    public static final String HN_SERVER_P2P_LIST = "deviceInfo";
    public static final String AccountInfoList = "Panor_AccoutInfo";


    /**
     * The path constants below are built once, when the class loads, so reassigning DIR_SD later
     * does not change them.
     */
    public static String DIR_SD = Environment.getExternalStorageDirectory() + "";
    public static final String Path_Photo_Video_Save = DIR_SD + "/shoX hornet/PhotoVideo";
    public static final String Path_H264_Save = DIR_SD + "/shoX hornet/H264/";
    public static final String Path_Temp_H264_ACC_Save = DIR_SD + "/shoX hornet/H264/";
    public final static String[] WIFI_NAME_PRE_SKR = {"SKR", "IPCAM"};

    public static final int[] datoutieList = {
            R.mipmap.datoutie_1, R.mipmap.datoutie_2, R.mipmap.datoutie_3, R.mipmap.datoutie_4,
            R.mipmap.datoutie_5, R.mipmap.datoutie_6, R.mipmap.datoutie_7, R.mipmap.datoutie_8,
            R.mipmap.datoutie_9, R.mipmap.datoutie_10
    };


    public static final String SP_SAVE_NAME = "SP_SAVE_NAME";
    public static final String SP_SAVE_DINGGAO = "SP_SAVE_DINGGAO";

}
