// Stand-in for the drone camera SDK (com.privavio.hnmjpeg), which no registry serves: see README.
package com.privavio.hnmjpeg.device;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.privavio.hnmjpeg.Listener.HNMjpegListener;
import com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView;
import com.privavio.hnmjpeg.socket.HnSocketMjpegUDP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The drone's WiFi camera: shows its frames, takes photos and records from them, and carries the
 * app's codes to it.
 */
public class HnDevice implements HnSocketMjpegUDP.FrameSink {
    private static final String TAG = "HnDevice";
    /** Photo widths for the photo sizes 0 to 5 that the device selects; others keep the frame's. */
    static final int[] PHOTO_WIDTHS = {640, 1280, 1920, 2560, 3200, 4096};

    /** 1: the device sends MJPEG, and the control frame is sent raw. */
    public int isMjpeg = 1;
    public HnSocketMjpegUDP hnSocketMjpegUDP;
    private HsnImgVideoView view;
    private HNMjpegListener listener;
    private String savePath;
    private volatile Bitmap lastFrame;
    private volatile boolean display = true;
    private int photoSize = -1;
    private Bitmap daTouTie;
    private FileOutputStream recording;
    private int videoType;
    private int bufferNum;

    public HnDevice(Activity activity) {
    }

    public void startJLVideo(int type) {
        videoType = type;
    }

    public void setBufferNum(int bufferNum) {
        this.bufferNum = bufferNum;
    }

    public void start(HsnImgVideoView view, HNMjpegListener listener) {
        this.view = view;
        this.listener = listener;
        Log.d(TAG, "start: video type " + videoType + ", buffer " + bufferNum);
        hnSocketMjpegUDP = new HnSocketMjpegUDP(listener, this);
        hnSocketMjpegUDP.connect();
    }

    @Override
    public void onFrame(byte[] jpeg) {
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (frame == null) {
            return;
        }
        lastFrame = frame;
        synchronized (this) {
            if (recording != null) {
                try {
                    recording.write(jpeg);
                } catch (IOException e) {
                    Log.e(TAG, "recording", e);
                }
            }
        }
        if (display) {
            view.setFrame(frame);
        }
        listener.videoDecodeSuccssed();
        if (hnSocketMjpegUDP.aiThreadFlag && hnSocketMjpegUDP.aiThread != null) {
            hnSocketMjpegUDP.aiThread.handFrame(frame);
        }
    }

    public void setSaveMediaPath(String path) {
        savePath = path;
    }

    public void setSurfaceBg(Resources resources, int id) {
        view.setBackground(BitmapFactory.decodeResource(resources, id));
    }

    public boolean getTFCardStatus() {
        return hnSocketMjpegUDP.tfCard;
    }

    public int getWifiSizeMode() {
        return hnSocketMjpegUDP.sizeMode;
    }

    public void hnTcpSend(int code) {
        hnSocketMjpegUDP.send(code);
    }

    public void setRotate(int angle, int x, int y, int z) {
        view.addRotate(angle);
    }

    public void setIsVR(boolean isVR) {
        view.setVR(isVR);
    }

    public void setFilter(int filter) {
        view.setFilter(filter);
    }

    public void setIsTalkPhotoSize(int size) {
        photoSize = size;
    }

    /**
     * While set, photos get the bitmap drawn over their middle.
     */
    public void isTalkPhotoDaTouTie(boolean isDaTouTie, Bitmap bitmap) {
        daTouTie = isDaTouTie ? bitmap : null;
    }

    private String newFile(String prefix, String suffix) {
        new File(savePath).mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return savePath + "/" + prefix + time + suffix;
    }

    /**
     * Writes the current frame as a JPEG into the save path; false while no frame has come.
     */
    public boolean talkPhoto(boolean save) {
        Bitmap frame = lastFrame;
        if (frame == null || !save) {
            return false;
        }
        int width = photoSize >= 0 && photoSize < PHOTO_WIDTHS.length ? PHOTO_WIDTHS[photoSize] : frame.getWidth();
        int height = width * frame.getHeight() / frame.getWidth();
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawBitmap(frame, null, new Rect(0, 0, width, height), null);
        Bitmap sticker = daTouTie;
        if (sticker != null) {
            int side = height / 3;
            int w = side * sticker.getWidth() / sticker.getHeight();
            canvas.drawBitmap(sticker, null, new Rect((width - w) / 2, (height - side) / 2,
                    (width + w) / 2, (height + side) / 2), null);
        }
        try {
            FileOutputStream out = new FileOutputStream(newFile("IMG_", ".jpg"));
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "talkPhoto", e);
            return false;
        }
        listener.takePhotoSuccssed(photo);
        return true;
    }

    /**
     * true starts writing every frame that comes to a new MJPEG file in the save path (false while
     * no frame has come); false closes it.
     */
    public synchronized boolean startStopRecording(boolean start) {
        if (start) {
            if (lastFrame == null || recording != null) {
                return false;
            }
            try {
                recording = new FileOutputStream(newFile("VID_", ".mjpeg"));
            } catch (IOException e) {
                Log.e(TAG, "startStopRecording", e);
                return false;
            }
            return true;
        }
        if (recording != null) {
            try {
                recording.close();
            } catch (IOException e) {
                Log.e(TAG, "startStopRecording", e);
            }
            recording = null;
        }
        return true;
    }

    public void Resume() {
        display = true;
    }

    public void Pause() {
        display = false;
    }

    public void release() {
        startStopRecording(false);
        hnSocketMjpegUDP.close();
    }
}
