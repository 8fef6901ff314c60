// Stand-in for the drone camera SDK (com.privavio.hnmjpeg), which no registry serves: see README.
package com.privavio.hnmjpeg.Listener;

import android.graphics.Bitmap;

/**
 * What the device link reports to the app. Called on the link's own thread.
 */
public interface HNMjpegListener {
    void videoDecodeSuccssed();

    void revDataHNSocketTCP(int cmdCode);

    void decodeYuvSusscced(byte[] yuv, int w, int h);

    void revDataHNSocketUDP(byte[] data, int length);

    void takePhotoSuccssed(Bitmap photo);

    void createHNTCPSusscced(int currentIP);
}
