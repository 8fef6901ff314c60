// Stand-in for the drone, a device that is not rebuilt: see README. It serves the camera link that
// the SDK stand-in (com.privavio.hnmjpeg.socket.HnSocketMjpegUDP) speaks, and takes the app's UDP
// control frames, on the address of the setting "hornet.device" (host:port, TCP and UDP).
package devicestandin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Streams JPEG frames of a plain picture that changes from frame to frame, logs each code and
 * control frame it gets, switches its resolution on codes 1 (VGA) and 2 (720P) and answers 5,
 * and sends the app each code typed on its input.
 */
public class DeviceStandIn {
    static final int FRAME = -1;
    static final int STATE = -2;
    static final long FRAME_MS = 100;

    private final ServerSocket server;
    private final DatagramSocket udp;
    private volatile boolean running = true;
    private volatile Socket client;
    private DataOutputStream out;
    private volatile int mode = 1;
    private int frameNo;
    /** Every code the app sent, in order. */
    public final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
    /** The last control frame the app sent, and how many came. */
    public volatile byte[] lastControl;
    public volatile int controlFrames;

    public DeviceStandIn(String address) throws IOException {
        String[] device = address.split(":");
        InetAddress host = InetAddress.getByName(device[0]);
        int port = Integer.parseInt(device[1]);
        server = new ServerSocket(port, 1, host);
        udp = new DatagramSocket(port, host);
        start(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
        start(new Runnable() {
            @Override
            public void run() {
                stream();
            }
        });
        start(new Runnable() {
            @Override
            public void run() {
                control();
            }
        });
        log("listening on " + address);
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "DeviceStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    static void log(String line) {
        System.out.println("device: " + line);
    }

    private void accept() {
        while (running) {
            try {
                final Socket s = server.accept();
                Socket old = client;
                synchronized (this) {
                    client = s;
                    out = new DataOutputStream(s.getOutputStream());
                }
                if (old != null) {
                    old.close();
                }
                log("app linked from " + s.getInetAddress().getHostAddress());
                sendState();
                start(new Runnable() {
                    @Override
                    public void run() {
                        read(s);
                    }
                });
            } catch (IOException e) {
                if (running) {
                    log("accept: " + e);
                }
            }
        }
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (running) {
                int code = in.readInt();
                in.readFully(new byte[in.readInt()]);
                codes.add(code);
                log("code " + code);
                if (code == 1 || code == 2) {
                    mode = code;
                    sendState();
                    sendCode(5);
                }
            }
        } catch (IOException e) {
            log("link closed");
        }
    }

    private synchronized void send(int tag, byte[] data) {
        if (out == null) {
            return;
        }
        try {
            out.writeInt(tag);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            out = null;
        }
    }

    private void sendState() {
        send(STATE, new byte[]{(byte) mode, 1});
    }

    /**
     * Sends a code to the linked app.
     */
    public void sendCode(int code) {
        log("sends code " + code);
        send(code, new byte[0]);
    }

    private void stream() {
        while (running) {
            if (out != null) {
                send(FRAME, picture());
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * A JPEG picture at the current resolution: its colour and a bar move from frame to frame.
     */
    byte[] picture() {
        int width = mode == 1 ? 640 : 1280;
        int height = mode == 1 ? 480 : 720;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((frameNo % 60) / 60f, 0.5f, 0.7f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect((frameNo * 16) % width, 0, width / 20, height);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height / 12));
        g.drawString("frame " + frameNo + (mode == 1 ? " VGA" : " 720P"), width / 20, height / 6);
        g.dispose();
        frameNo++;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return jpeg.toByteArray();
    }

    private void control() {
        byte[] buffer = new byte[64];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] frame = new byte[packet.getLength()];
            System.arraycopy(buffer, 0, frame, 0, frame.length);
            lastControl = frame;
            controlFrames++;
            StringBuilder hex = new StringBuilder();
            for (byte b : frame) {
                hex.append(String.format(" %02x", b & 0xff));
            }
            log("control" + hex);
        }
    }

    public void close() {
        running = false;
        udp.close();
        try {
            server.close();
            Socket s = client;
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            log("close: " + e);
        }
    }

    /**
     * Runs on the address of the setting "hornet.device" (default 127.0.0.1:5014); each number
     * typed on the input is sent to the app as a code.
     */
    public static void main(String[] args) throws IOException {
        DeviceStandIn device = new DeviceStandIn(System.getProperty("hornet.device", "127.0.0.1:5014"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                device.sendCode(Integer.parseInt(line.trim()));
            } catch (NumberFormatException e) {
                log("type a code, such as 18 (photo) or 3 (record)");
            }
        }
        device.close();
    }
}
