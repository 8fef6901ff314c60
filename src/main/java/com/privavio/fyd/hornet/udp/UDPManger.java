/*
 * Singleton that exchanges UDP datagrams with the device over one DatagramSocket. initUDP starts a
 * receive thread; the socket is created inside that thread, and the sender threads that SendData
 * starts reuse it. Received frames starting 0x66 0x3e go to hnMjpegListener. A Wi-Fi multicast
 * lock is held around each receive and send. stop ends the loop, closes the socket and drops the
 * singleton, so the next getUdpManger returns a fresh instance.
 */
package com.privavio.fyd.hornet.udp;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.privavio.fyd.hornet.utils.UIUtils;
import com.privavio.hnmjpeg.Listener.HNMjpegListener;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class UDPManger {

    public HNMjpegListener hnMjpegListener;
    private static SendUdp mysend_udp;
    private DatagramSocket socket = null;
    private InetAddress serverAddress;
    /**
     * The receive socket binds this port. Sends go to the device's address, the setting
     * "hornet.device" (host:port), by default 192.168.1.1 on this same port.
     */
    int port = 5013;
    public int isMjpeg = 0;//0 jpeg 1 mjpeg
    private WifiManager.MulticastLock lock;
    private Runnable mreceive;
    private boolean isRun = true;
    private static UDPManger udpManger;
    private int pos;
    private int leijiaflag;

    /**
     * Lazily creates the instance on first call, and again after stop has cleared it.
     */
    public static UDPManger getUdpManger() {
        if (udpManger == null) {
            udpManger = new UDPManger();
        }
        return udpManger;
    }

    /**
     * Must run before SendData. Until the thread has bound the socket, sends find it null and are
     * dropped with a log line. Each call starts another receive thread, which tries to bind the
     * same port.
     */
    public void initUDP(Activity activity) {

        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock = wifiManager.createMulticastLock("test wifi");
        //以下为接收
        mreceive = new Runnable() {
            @Override
            public void run() {
                // Datagrams longer than 9 bytes are cut to 9. The same buffer is reused on every
                // pass, so only the bytes received this time are read from it.
                byte[] receData = new byte[9];
                DatagramPacket recePacket = null;
                try {
                    // If binding fails, socket stays null, and the loop's first pass returns,
                    // which ends the thread.
                    socket = new DatagramSocket(port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recePacket = new DatagramPacket(receData, receData.length);


                while (isRun) {
                    try {
                        // Acquired on every pass and released in finally, including on the early
                        // return, so acquire and release stay paired.
                        lock.acquire();
                        if (socket == null) {
                            return;
                        }
                        socket.receive(recePacket);
                        byte[] data = Arrays.copyOf(recePacket.getData(), recePacket.getLength());
                        Log.d("aaa", "rev: buf: " + UIUtils.byte2hex(data));
                        // A datagram shorter than 8 bytes that starts with 0x66 makes this index
                        // throw. The exception is caught and logged, and the loop carries on with
                        // the next datagram.
                        if ((data[0] & 0xff) == 0x66 && (data[7] & 0xff) == 0x99) { //接收的UDP验证
                            byte cmd = data[2];
                        }
                        // Only the bytes of this datagram, copied above, reach the listener, so
                        // bytes left from an earlier longer datagram are never passed on.
                        if ((data[0] & 0xff) == 0x66 && (data[1] & 0xff) == 0x3e) { //解析遥控接收过来的数据
                            if (hnMjpegListener != null) {
                                hnMjpegListener.revDataHNSocketUDP(data, data.length);
                            }
                            byte cmd = data[2];
                            byte value = data[8];
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        lock.release();
                    }
                }
            }
        };

        new Thread(mreceive).start();
    }

    /*
     * 发送UDP
     */
    public void SendData(byte[] data) {

        // Each call starts a separate thread, so sends made close together may go out in any
        // order.
        mysend_udp = new SendUdp(data);
        mysend_udp.start();
    }


    /**
     * Produces the same two-digit, space-separated hex text as CarProtocol.Getdata. For example,
     * {0x66,0x0a} becomes "66 0a". Empty input gives a zero-length array.
     */
    public byte[] Getdata(byte[] data) {

        String String_Hex = "";
        for (int i = 0; i < data.length; i++) {
            String buffer;
            if (data[i] <= 15 && data[i] >= 0)
                buffer = "0" + String.format("%x", data[i]);
            else
                buffer = String.format("%x", data[i]);
            if (i == 0)
                String_Hex = buffer;
            else
                String_Hex = String_Hex + " " + buffer;
        }
        Log.d("senddata", String_Hex);
        try {
            return String_Hex.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    public class SendUdp extends Thread {
        byte[] sendData;

        SendUdp(byte[] data) {
            sendData = data;
        }

        @Override
        public void run() {
            super.run();
            try {
                if (socket == null) {
                    Log.e("UDPManger", "SendUdp: socket=null");
                    return;
                }
                // A malformed setting, such as one with no colon or a non-numeric port, throws
                // here; the catch below logs it and nothing is sent.
                String[] device = System.getProperty("hornet.device", "192.168.1.1:" + port).split(":");
                InetAddress serverAddress = InetAddress.getByName(device[0]);
                DatagramPacket packet = new DatagramPacket(sendData, sendData.length, serverAddress, Integer.parseInt(device[1]));

                lock.acquire();
                try {
                    socket.send(packet);
                } finally {
                    lock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing the socket makes a blocked receive throw. The loop catches that, sees isRun false
     * and exits.
     */
    public void stop() {
        isRun = false;
        udpManger = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
