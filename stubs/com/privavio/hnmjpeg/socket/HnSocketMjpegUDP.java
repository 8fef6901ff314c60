// Stand-in for the drone camera SDK (com.privavio.hnmjpeg), which no registry serves: see README.
package com.privavio.hnmjpeg.socket;

import android.util.Log;

import com.privavio.hnmjpeg.Listener.HNMjpegListener;
import com.privavio.hnmjpeg.ai.AiThread;
import com.privavio.hnmjpeg.voice.AudioDecoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The link to the device, at the address of the setting "hornet.device" (host:port, by default
 * 192.168.1.1:5013), over TCP. Both ways each message is an int tag, an int length and that many
 * bytes. From the device: FRAME carries a JPEG frame, STATE its resolution mode and whether a TF
 * card is in (one byte each), any tag of 0 or more is a code for the app. To the device: a code,
 * with no bytes. A link that can't be made or breaks is tried again every second.
 */
public class HnSocketMjpegUDP {
    public static final String DEVICE_SETTING = "hornet.device";
    public static final int FRAME = -1;
    public static final int STATE = -2;
    private static final String TAG = "HnSocketMjpegUDP";

    public interface FrameSink {
        void onFrame(byte[] jpeg);
    }

    public AiThread aiThread;
    public volatile boolean aiThreadFlag;
    /** Set while a recording has a track playing. */
    public boolean isVoice;
    public volatile int sizeMode;
    public volatile boolean tfCard;
    private AudioDecoder audioDecoder;
    private final HNMjpegListener listener;
    private final FrameSink sink;
    private volatile boolean running = true;
    private volatile Socket socket;
    private DataOutputStream out;

    public HnSocketMjpegUDP(HNMjpegListener listener, FrameSink sink) {
        this.listener = listener;
        this.sink = sink;
    }

    /** Starts linking to the device. */
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    link();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, TAG).start();
    }

    private void link() {
        String[] device = System.getProperty(DEVICE_SETTING, "192.168.1.1:5013").split(":");
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(device[0], Integer.parseInt(device[1])), 1000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            synchronized (this) {
                socket = s;
                out = new DataOutputStream(s.getOutputStream());
            }
            if (!running) {
                return;
            }
            byte[] address = s.getInetAddress().getAddress();
            listener.createHNTCPSusscced(((address[0] & 0xff) << 24) | ((address[1] & 0xff) << 16)
                    | ((address[2] & 0xff) << 8) | (address[3] & 0xff));
            while (running) {
                int tag = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (tag == FRAME) {
                    sink.onFrame(data);
                } else if (tag == STATE) {
                    sizeMode = data[0];
                    tfCard = data[1] != 0;
                } else {
                    listener.revDataHNSocketTCP(tag);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "link: " + e);
        } finally {
            synchronized (this) {
                socket = null;
                out = null;
            }
            try {
                s.close();
            } catch (IOException e) {
                Log.d(TAG, "close: " + e);
            }
        }
    }

    /**
     * Sends a code to the device; dropped while there is no link.
     */
    public synchronized boolean send(int code) {
        if (out == null) {
            Log.d(TAG, "send " + code + ": no link");
            return false;
        }
        try {
            out.writeInt(code);
            out.writeInt(0);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.d(TAG, "send " + code + ": " + e);
            return false;
        }
    }

    public void decodePlayAudioAAC(String path) {
        releaseDecodeAudioAAC();
        audioDecoder = new AudioDecoder(path);
        audioDecoder.isVoicePlay = true;
        audioDecoder.start();
    }

    public void releaseDecodeAudioAAC() {
        if (audioDecoder != null) {
            audioDecoder.stop();
            audioDecoder = null;
        }
    }

    public void close() {
        running = false;
        releaseDecodeAudioAAC();
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.d(TAG, "close: " + e);
            }
        }
    }
}
