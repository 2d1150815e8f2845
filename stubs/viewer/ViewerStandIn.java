/*
 * ViewerStandIn - a stand-in for the signage viewer device ("the viewer") that the editor app
 * drives. It exists for local runs and tests only; it is not the real device.
 *
 * It answers discovery datagrams (port 2098 by default) from loopback senders only, listens for
 * TCP on 127.0.0.1 and speaks the protocol written down in /work/shared/viewer-protocol.md:
 * handshake, keep-alive, transfer connections and the requests on the main connection. What the
 * editor uploads (slides with their resources, frames, playlists, schedule, fonts, pictures,
 * videos, YouTube info, settings, connected-wall mapping) is kept under the data folder and
 * served back on later requests. It never sends anything outside 127.0.0.0/8.
 *
 * Command line (Java source-file mode):
 *   java stubs/viewer/ViewerStandIn.java <tcpPort> <dataFolder> [--version=2.01.0101] [--first=1]
 *        [--password=PW] [--password-query=Q] [--device-id=ID] [--udp-port=2098]
 *   --first: first answer on each connection (1 go on, 0 another editor connected,
 *   4 ask for the password, 3 password known); --udp-port=0 picks a free port, -1 turns discovery off.
 * In-process (tests add stubs/ as a test source root):
 *   ViewerStandIn v = new ViewerStandIn(0, folder).setFirstAnswer(4).setPassword("1234");
 *   v.start(); ... v.getPort(), v.getFolder(), v.getReceived() ...; v.stop();
 *
 * Data folder layout: slides/<id>/{Template.xml,Thumbnail.png,resource/}, preview/<id>/,
 * frames/Frame_<type>.xml, fonts/, pictures/, videos/ (sub-folders are video folders),
 * playlists/<id>.xml, updates/, schedule.xml, youtube.xml, cw_mapping.xml,
 * TemplateDownloadList.xml and TemplateTagUpload.xml (as uploaded), viewer.properties (settings).
 * The file list (0x40002) names pictures and videos by their paths on the viewer, /YouFrame/pictures/...
 * and /YouFrame/videos/..., and gives each video's length, read from its MP4 header, in file_info_01.
 */
package stubs.viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ViewerStandIn {

    static final int FOURCC = 0x53475932; // "SGY2"
    /** App -> viewer commands that carry the 24-byte item header after the 12-byte header. */
    static final Set<Integer> ITEM_CMDS = Set.of(0x20001, 0x20003, 0x30001, 0x30004, 0x30007, 0x40005,
            0x40009, 0x40013, 0x41113, 0x40015, 0x50019, 0x5001D, 0x80005, 0xF0001, 0xF0003);
    static final String NO_ID = "00000000000000";
    static final String IMAGE_TID = "20000101000001", VIDEO_TID = "20000101000002";
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /** Where the viewer's pictures and videos sit in its paths; the app takes a video path with "/YouFrame/" for one. */
    static final String VIEWER_PREFIX = "/YouFrame/";

    private final int requestedPort;
    private final File root;
    private String version = "2.01.0101";
    private int firstAnswer = 1;
    private String password;
    private String passwordQuery = "";
    private String deviceId = "ViewerStandIn";
    private int udpPortSetting = 2098;
    private boolean verbose;

    private ServerSocket server;
    private DatagramSocket udp;
    private volatile boolean running;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
    private final Properties state = new Properties();

    public ViewerStandIn(int port, File folder) {
        this.requestedPort = port;
        this.root = folder;
    }

    public ViewerStandIn setVersion(String v) { version = v; return this; }
    /** 1 go on, 0 another editor connected, 4 ask for the password, 3 password known. */
    public ViewerStandIn setFirstAnswer(int a) { firstAnswer = a; return this; }
    /** null accepts any password. */
    public ViewerStandIn setPassword(String p) { password = p; return this; }
    public ViewerStandIn setPasswordQuery(String q) { passwordQuery = q; return this; }
    public ViewerStandIn setDeviceId(String id) { deviceId = id; return this; }
    /** 2098 by default; 0 picks a free port, -1 turns discovery off. */
    public ViewerStandIn setUdpPort(int p) { udpPortSetting = p; return this; }

    public int getPort() { return server == null ? requestedPort : server.getLocalPort(); }
    public int getUdpPort() { return udp == null ? -1 : udp.getLocalPort(); }
    public File getFolder() { return root; }
    /** Every command id received so far, on all connections, in arrival order. */
    public List<Integer> getReceived() { synchronized (received) { return new ArrayList<>(received); } }

    public synchronized void start() throws IOException {
        if (running) return;
        for (String d : new String[] {"slides", "preview", "frames", "fonts", "pictures", "videos", "playlists", "updates"})
            new File(root, d).mkdirs();
        File props = new File(root, "viewer.properties");
        if (props.isFile()) try (InputStream i = new FileInputStream(props)) { state.load(i); }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 50);
        if (udpPortSetting >= 0) {
            udp = new DatagramSocket(null);
            udp.setReuseAddress(true);
            // The wildcard address is the one that gets datagrams sent to 127.0.0.1 and to
            // 127.255.255.255; non-loopback senders are ignored in discoveryLoop.
            udp.bind(new InetSocketAddress(udpPortSetting));
        }
        running = true;
        daemon(this::acceptLoop, "viewer-accept");
        if (udp != null) daemon(this::discoveryLoop, "viewer-discovery");
        log("listening on 127.0.0.1:" + getPort() + (udp != null ? ", discovery on udp " + getUdpPort() : "")
                + ", version " + version + ", folder " + root);
    }

    public synchronized void stop() {
        running = false;
        closeQuietly(server);
        if (udp != null) udp.close();
        for (Socket s : sockets) closeQuietly(s);
        sockets.clear();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/viewer/ViewerStandIn.java <tcpPort> <dataFolder> [--version=V]"
                    + " [--first=1|0|4|3] [--password=PW] [--password-query=Q] [--device-id=ID] [--udp-port=2098]");
            System.exit(2);
        }
        ViewerStandIn v = new ViewerStandIn(Integer.parseInt(args[0]), new File(args[1]));
        v.verbose = true;
        for (int i = 2; i < args.length; i++) {
            String a = args[i];
            int eq = a.indexOf('=');
            String key = eq < 0 ? a : a.substring(0, eq), val = eq < 0 ? "" : a.substring(eq + 1);
            switch (key) {
                case "--version": v.setVersion(val); break;
                case "--first": v.setFirstAnswer(Integer.parseInt(val)); break;
                case "--password": v.setPassword(val); break;
                case "--password-query": v.setPasswordQuery(val); break;
                case "--device-id": v.setDeviceId(val); break;
                case "--udp-port": v.setUdpPort(Integer.parseInt(val)); break;
                default: System.err.println("unknown option " + a); System.exit(2);
            }
        }
        v.start();
        Runtime.getRuntime().addShutdownHook(new Thread(v::stop));
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- network loops

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                sockets.add(s);
                daemon(new Conn(s), "viewer-conn-" + s.getPort());
            } catch (IOException e) {
                if (running) log("accept: " + e);
            }
        }
    }

    private void discoveryLoop() {
        byte[] buf = new byte[512];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                // Replies go only to the sender, and only when the sender is on loopback.
                if (!p.getAddress().isLoopbackAddress() || p.getLength() < 12) continue;
                ByteBuffer b = ByteBuffer.wrap(buf, 0, 12);
                if (b.getInt() != FOURCC || b.getInt() != 0xA0001) continue;
                byte[] xml = discoveryXml().getBytes(StandardCharsets.UTF_8);
                byte[] head = ByteBuffer.allocate(12).putInt(FOURCC).putInt(0xA0002).putInt(xml.length).array();
                udp.send(new DatagramPacket(head, head.length, p.getSocketAddress()));
                udp.send(new DatagramPacket(xml, xml.length, p.getSocketAddress()));
                received.add(0xA0001);
                log("discovery from " + p.getSocketAddress());
            } catch (IOException e) {
                if (running) log("discovery: " + e);
            }
        }
    }

    private String discoveryXml() {
        return XML + "<YouFrame><IPAddress>127.0.0.1</IPAddress><Port>" + getPort() + "</Port><Device_ID>" + esc(deviceId)
                + "</Device_ID><Device_Type>0</Device_Type><Orientation>" + stateInt("orientation", 1)
                + "</Orientation><PortraitVideo>0</PortraitVideo><PasswordQuery>" + esc(passwordQuery)
                + "</PasswordQuery></YouFrame>";
    }

    /** One received packet; tid/item/sub/remain are set only for commands with an item header. */
    static final class Pkt {
        int cmd, size, item, sub, remain;
        String tid = "";
        byte[] data = new byte[0];

        String text() { return new String(data, StandardCharsets.UTF_8); }
        int intValue() { return data.length >= 4 ? ByteBuffer.wrap(data).getInt() : 0; }
    }

    /** The app gave up on the current exchange (0x11003). */
    static final class Abort extends Exception {
        private static final long serialVersionUID = 1L;

        Abort() { super(null, null, false, false); }
    }

    /** One thread per accepted connection; requests are handled one at a time, in order. */
    private final class Conn implements Runnable {
        private final Socket socket;
        private DataInputStream in;
        private DataOutputStream out;
        private File uploadTarget;                     // set by an accepted 0x70001 upload request
        private byte[] pendingFrame;                   // 0x2000A frame waiting for its slide's Template.xml
        private List<String> fontUploadNames = List.of(); // 0x50017 list, indexed by 0x50019's itemID

        Conn(Socket s) { socket = s; }

        @Override
        public void run() {
            try (Socket s = socket) {
                in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                sendInt(0xF0010, firstAnswer);
                out.flush();
                Pkt p;
                while (running && (p = read()) != null) {
                    try {
                        handle(p);
                    } catch (Abort a) {
                        log("exchange aborted by the editor");
                    }
                    out.flush();
                }
            } catch (IOException e) {
                if (running) log("connection " + socket.getPort() + ": " + e);
            } finally {
                sockets.remove(socket);
            }
        }

        private Pkt read() throws IOException {
            byte[] h = new byte[12];
            int n = in.readNBytes(h, 0, 12);
            if (n == 0) return null;
            if (n < 12) throw new EOFException("short header");
            ByteBuffer b = ByteBuffer.wrap(h);
            if (b.getInt() != FOURCC) throw new IOException("bad FourCC");
            Pkt p = new Pkt();
            p.cmd = b.getInt();
            p.size = b.getInt();
            if (p.size < 0) throw new IOException("bad size " + p.size);
            received.add(p.cmd);
            log(String.format("<- 0x%05X size %d", p.cmd, p.size));
            if (p.cmd == 0x70003) return p; // file body: streamed by upload()
            byte[] body = in.readNBytes(p.size);
            if (body.length < p.size) throw new EOFException("short payload");
            if (ITEM_CMDS.contains(p.cmd) && p.size >= 24) {
                ByteBuffer ib = ByteBuffer.wrap(body);
                p.tid = new String(body, 0, 14, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
                ib.position(14);
                p.item = ib.getShort() & 0xFFFF;
                p.sub = ib.getShort() & 0xFFFF;
                ib.getShort(); // dataSeq
                p.remain = ib.getInt();
                p.data = Arrays.copyOfRange(body, 24, body.length);
            } else {
                p.data = body;
            }
            return p;
        }

        /** Reads the app's answer inside a multi-packet exchange. */
        private Pkt expect(int cmd) throws IOException, Abort {
            out.flush();
            Pkt p = read();
            if (p == null) throw new EOFException("closed while waiting for " + Integer.toHexString(cmd));
            if (p.cmd == 0x11003) throw new Abort();
            if (p.cmd != cmd) throw new IOException(String.format("expected 0x%X, got 0x%X", cmd, p.cmd));
            return p;
        }

        private void send(int cmd, byte[] data) throws IOException {
            out.writeInt(FOURCC);
            out.writeInt(cmd);
            out.writeInt(data.length);
            out.write(data);
            log(String.format("-> 0x%05X size %d", cmd, data.length));
        }

        private void send(int cmd) throws IOException { send(cmd, new byte[0]); }
        private void sendInt(int cmd, int v) throws IOException { send(cmd, ByteBuffer.allocate(4).putInt(v).array()); }
        private void sendText(int cmd, String s) throws IOException { send(cmd, s.getBytes(StandardCharsets.UTF_8)); }

        /** Viewer -> app packet with the 24-byte item header (dataSeq 0, remain = data length). */
        private void sendItem(int cmd, String tid, int item, int sub, byte[] data) throws IOException {
            out.writeInt(FOURCC);
            out.writeInt(cmd);
            out.writeInt(24 + data.length);
            String id = tid == null || tid.isEmpty() ? NO_ID : tid;
            out.write(Arrays.copyOf((id + NO_ID).getBytes(StandardCharsets.ISO_8859_1), 14));
            out.writeShort(item);
            out.writeShort(sub);
            out.writeShort(0);
            out.writeInt(data.length);
            out.write(data);
            log(String.format("-> 0x%05X item header, %d bytes", cmd, data.length));
        }

        private void sendFile(int cmd, File f) throws IOException {
            long len = f.length();
            out.writeInt(FOURCC);
            out.writeInt(cmd);
            out.writeInt((int) len);
            try (InputStream i = new FileInputStream(f)) {
                if (i.transferTo(out) != len) throw new IOException("file changed while sending: " + f);
            }
            log(String.format("-> 0x%05X file %s, %d bytes", cmd, f.getName(), len));
        }

        private void handle(Pkt p) throws IOException, Abort {
            int v = p.intValue();
            switch (p.cmd) {
                // handshake and session
                case 0x10001: case 0x10101: sendText(0x10002, version); break;
                case 0x10021: sendInt(0xF0010, password == null || password.equals(p.text()) ? 1 : 4); break;
                case 0xF0011: send(0xF0012); break;
                case 0x50010: setClock(p.text()); sendInt(0x50011, 1); break;
                case 0x50006: sendText(0x50007, templateTypeXml()); break;
                case 0x50004: sendText(0x50005, resourceListXml()); break;
                case 0x50022: send(0x50023); break;
                case 0x11003: break; // the editor aborts; nothing is pending here
                // settings
                case 0x10003: sendInt(0x10004, stateInt("orientation", 1)); break;
                case 0x10005: set("slide_effect", v); sendInt(0x10006, v); break;
                case 0x10007: set("video_src", v); sendInt(0x10008, v); break;
                case 0x10009: set("video_continuous", v); sendInt(0x1000A, v); break;
                case 0x1000B:
                    if (v == 0xFFFF) sendInt(0x1000C, stateInt("video_volume", 10));
                    else set("video_volume", v);
                    break;
                case 0x1000D: sendText(0x1000E, settingsText()); break;
                case 0x1000F: set("slide_effect", v); break;
                case 0x10020: set("show_widget", v); break;
                case 0x10022: set("auto_update", v); break;
                case 0x10023: set("gmt_offset", v); break;
                case 0x10025: set("multi_vision", v); break;
                case 0x10024: setClock(p.text()); break;
                // slides over the main connection (viewers below 1.65.1111)
                case 0x20001: case 0x20003: {
                    File d = slideDir(p.tid, p.cmd == 0x20003);
                    put(new File(d, "Template.xml"), p.data);
                    if (pendingFrame != null) {
                        int type = num(tag(p.text(), "template_type"), -1);
                        if (type >= 0) put(new File(root, "frames/Frame_" + type + ".xml"), pendingFrame);
                        pendingFrame = null;
                    }
                    sendInt(p.cmd + 1, 1);
                    break;
                }
                case 0x2000A: pendingFrame = p.data; sendInt(0x2000B, 1); break;
                case 0x30001: case 0x30004: storeResource(p, p.cmd == 0x30004); sendInt(p.cmd + 1, 1); break;
                case 0xF0001: case 0xF0003: case 0xF0008: send(p.cmd + 1); break;
                case 0x30007: deleteTree(slideDir(p.tid, true)); sendInt(0x30008, 1); break;
                case 0x20006: downloadSlides(p.text()); break;
                // lists and thumbnails
                case 0x40001: sendText(0x40002, downloadListXml()); break;
                case 0x40003: thumbnails(p.text()); break;
                case 0x40111: case 0x40011: sendText(0x40012, removeSlides(p.text())); break;
                case 0x40020: sendText(0x40021, sectionXml()); break;
                // playlists and playing state
                case 0x40005: put(playlistFile(p.tid), p.data); sendInt(0x40006, 1); break;
                case 0x40007: sendText(0x40008, playlistListXml()); break;
                case 0x40009: {
                    byte[] x = bytes(playlistFile(p.tid));
                    sendText(0x40010, x != null ? new String(x, StandardCharsets.UTF_8)
                            : XML + "<playlist><playlist_id>" + esc(p.tid) + "</playlist_id></playlist>");
                    break;
                }
                case 0x40013: case 0x41113: {
                    boolean ok = playlistFile(p.tid).isFile();
                    if (ok) set("playing", p.tid);
                    // The app reads this reply with an item header (receiveCommand/receivePayload).
                    sendItem(0x40014, p.tid, 0, 0, ByteBuffer.allocate(4).putInt(ok ? 1 : 0).array());
                    break;
                }
                case 0x40015: set("playing", ""); sendItem(0x40016, p.tid, 0, 0, ByteBuffer.allocate(4).putInt(1).array()); break;
                case 0x40017: sendText(0x40018, removePlaylists(p.text())); break;
                case 0x4000A: case 0x4100A: sendText(0x4000B, playingState()); break;
                case 0x4000C: set("presentation_index", 0); sendInt(0x4000F, 0); break;
                case 0x4000E: set("presentation_index", v); sendInt(0x4000F, v); break;
                case 0x4000D: break;
                // schedule
                case 0x60001: put(new File(root, "schedule.xml"), p.data); sendInt(0x60002, 1); break;
                case 0x60003: {
                    byte[] x = bytes(new File(root, "schedule.xml"));
                    send(0x60004, x != null ? x : (XML + "<YouFrame version=\"0.1\"></YouFrame>").getBytes(StandardCharsets.UTF_8));
                    break;
                }
                // fonts
                case 0x5001B: sendText(0x5001C, fontInfoXml()); break;
                case 0x5001D: {
                    List<String> names = tags(p.text(), "font_name");
                    for (int i = 0; i < names.size(); i++) {
                        byte[] png = fontThumbnail(names.get(i));
                        sendItem(0x5001E, NO_ID, i, 0, png != null ? png : new byte[0]);
                    }
                    send(0x5001F);
                    break;
                }
                case 0x50020: sendText(0x50021, removeFonts(p.text())); break;
                case 0x50012: sendText(0x50013, fontListXml()); break;
                case 0x50014: {
                    List<String> names = tags(p.text(), "font_name");
                    for (int i = 0; i < names.size(); i++) {
                        byte[] f = bytes(font(names.get(i)));
                        if (f != null) sendItem(0x50015, NO_ID, i, 0, f);
                    }
                    send(0x50016);
                    break;
                }
                case 0x50017: fontUploadNames = tags(p.text(), "font_name"); send(0x50018); break;
                case 0x50019:
                    if (p.size >= 24 && p.item < fontUploadNames.size()) put(font(fontUploadNames.get(p.item)), p.data);
                    break;
                case 0x5001A: fontUploadNames = List.of(); break;
                // video folders
                case 0x51001: sendText(0x51002, videoFolderXml()); break;
                case 0x51003: set("video_folder", v); set("video_index", 0); sendInt(0x51004, 1); break;
                case 0x51005: sendText(0x51006, videoControl(v)); break;
                // files and YouTube
                case 0x70006: sendText(0x70007, removeFiles(p.text())); break;
                case 0x70008: youtube(p.text(), true); sendText(0x70009, "1"); break;
                case 0x7000A: youtube(p.text(), false); sendText(0x7000B, "1"); break;
                // transfer connections
                case 0x70001: transfer(p.text()); break;
                case 0x70003: upload(p); break;
                // connected wall
                case 0x80001: sendText(0x80002, wallXml()); break;
                case 0x80003: put(new File(root, "cw_mapping.xml"), p.data); sendInt(0x80004, 1); break;
                case 0x80005: sendInt(0x80006, 1); break;
                default: log(String.format("unknown command 0x%X, no answer", p.cmd));
            }
        }

        /** 0x20006: Template.xml, its resources and the completion packets, one slide at a time. */
        private void downloadSlides(String request) throws IOException, Abort {
            for (String id : tags(request, "template_id")) {
                File d = slideDir(id, false);
                byte[] xml = bytes(new File(d, "Template.xml"));
                if (xml == null) continue;
                sendItem(0x20007, id, 0, 0, xml);
                if (expect(0x20008).intValue() == 1) {
                    int count = num(tag(new String(xml, StandardCharsets.UTF_8), "template_download_resrc_cnt"), 0);
                    for (Res r : resources(d)) {
                        byte[] data = r.font ? null : bytes(inside(new File(d, "resource"), r.name));
                        if (data == null || count-- <= 0) continue;
                        sendItem(0x30010, id, r.item, r.sub, data);
                        expect(0x30011);
                    }
                }
                send(0xF000A);
                expect(0xF000B);
            }
            send(0xF000C);
            expect(0xF000D);
        }

        /** 0x40003: one 0x40004 per requested entry, in order; itemSubID is the entry index. */
        private void thumbnails(String request) throws IOException {
            Matcher m = Pattern.compile("<(template|image_file|video_file)>(.*?)</\\1>", Pattern.DOTALL).matcher(request);
            for (int i = 0; m.find(); i++) {
                String kind = m.group(1), body = m.group(2);
                String tid;
                byte[] png;
                if (kind.equals("template")) {
                    tid = nz(tag(body, "template_id"));
                    png = tid.isEmpty() ? null : bytes(new File(slideDir(tid, false), "Thumbnail.png"));
                } else if (kind.equals("image_file")) {
                    tid = IMAGE_TID;
                    png = bytes(pictureThumbnail(nz(tag(body, "file_thumbnail"))));
                } else {
                    tid = VIDEO_TID;
                    png = videoThumbnail(nz(tag(body, "file_thumbnail")));
                }
                sendItem(0x40004, tid, 0, i, png != null ? png : new byte[0]);
            }
        }

        /** 0x70001 on a transfer connection. */
        private void transfer(String x) throws IOException {
            boolean up = "1".equals(tag(x, "transfer"));
            int type = num(tag(x, "transfer_type"), 0), tmpltType = num(tag(x, "transfer_tmplt_type"), 0);
            String name = nz(tag(x, "transfer_filename")), id = nz(tag(x, "transfer_tmplt_id"));
            boolean preview = "1".equals(tag(x, "transfer_preview"));
            if (up) {
                File target;
                try {
                    target = uploadTarget(type, name, id, tmpltType, preview);
                } catch (IOException e) {
                    target = null;
                }
                if (target == null) { sendInt(0x70002, 2); return; }
                if (type == 15 && !preview) set("section." + id, num(tag(x, "is_section"), 0));
                uploadTarget = target;
                sendInt(0x70002, 1);
                return;
            }
            File f = null;
            byte[] generated = null;
            try {
                if (type == 13) f = new File(slideDir(name.isEmpty() ? id : name, false), "Template.xml");
                else if (type == 21) generated = videoThumbnail(name);
                else if (type == 22) generated = fontThumbnail(name);
                else f = downloadSource(type, name, id, tmpltType);
            } catch (IOException e) {
                f = null; // a name or path outside the data folder counts as missing
            }
            if (generated == null && (f == null || !f.isFile())) { sendInt(0x70002, 6); return; }
            sendInt(0x70002, 1);
            if (type == 13) sendText(0x70005, slideFileList(f.getParentFile()));
            else if (generated != null) send(0x70003, generated);
            else sendFile(0x70003, f);
        }

        /** 0x70003 after an accepted upload request: the file body, streamed to disk. */
        private void upload(Pkt p) throws IOException {
            File target = uploadTarget;
            uploadTarget = null;
            File tmp = target == null ? null : partFile(target);
            try (OutputStream o = tmp == null ? OutputStream.nullOutputStream() : new FileOutputStream(tmp)) {
                byte[] buf = new byte[64 * 1024];
                long left = p.size;
                while (left > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) throw new EOFException("upload cut short");
                    o.write(buf, 0, n);
                    left -= n;
                }
            } catch (IOException e) {
                if (tmp != null) tmp.delete();
                throw e;
            }
            if (tmp != null) commit(tmp, target);
            log("stored " + (target == null ? "nothing" : target));
            sendInt(0x70002, target == null ? 2 : 3);
        }
    }

    // ---------------------------------------------------------------- storage

    private File slideDir(String id, boolean preview) throws IOException {
        return inside(new File(root, preview ? "preview" : "slides"), id);
    }

    private File playlistFile(String id) throws IOException { return inside(new File(root, "playlists"), id + ".xml"); }
    private File font(String name) throws IOException { return inside(new File(root, "fonts"), name); }

    private File uploadTarget(int type, String name, String id, int tmpltType, boolean preview) throws IOException {
        switch (type) {
            case 1: return inside(new File(root, "pictures"), name);
            case 2: return inside(new File(root, "videos"), name);
            case 10: return new File(root, "TemplateDownloadList.xml");
            case 11: case 18: return font(name);
            case 14: return new File(root, "frames/Frame_" + tmpltType + ".xml");
            case 15: return new File(slideDir(id, preview), "Template.xml");
            case 16: return new File(slideDir(id, preview), "Thumbnail.png");
            case 17: return inside(new File(slideDir(id, preview), "resource"), name);
            case 23: case 25: return inside(new File(root, "updates"), name);
            case 24: return new File(root, "TemplateTagUpload.xml");
            default: return null;
        }
    }

    private File downloadSource(int type, String name, String id, int tmpltType) throws IOException {
        switch (type) {
            case 1: case 2: {
                File f = viewerPath(id + name);
                return f != null ? f : inside(new File(root, type == 1 ? "pictures" : "videos"), name);
            }
            case 10: return new File(root, "TemplateDownloadList.xml");
            case 11: case 18: return font(name);
            case 14: {
                Matcher m = Pattern.compile("Frame_(\\d+)\\.xml").matcher(name);
                return new File(root, "frames/Frame_" + (m.matches() ? m.group(1) : String.valueOf(tmpltType)) + ".xml");
            }
            case 15: return new File(slideDir(id, false), "Template.xml");
            case 16: case 19: return new File(slideDir(id, false), "Thumbnail.png");
            case 17: return inside(new File(slideDir(id, false), "resource"), name);
            case 20: return pictureThumbnail(name);
            case 23: case 25: return inside(new File(root, "updates"), name);
            case 24: return new File(root, "TemplateTagUpload.xml");
            default: return null;
        }
    }

    /** "/YouFrame/pictures/a.jpg" style path (file_folder + file_name) -> file under pictures/ or videos/. */
    private File viewerPath(String path) throws IOException {
        if (!path.startsWith(VIEWER_PREFIX)) return null;
        File f = inside(root, path.substring(VIEWER_PREFIX.length()));
        String c = f.getCanonicalPath();
        for (String d : new String[] {"pictures", "videos"})
            if (c.startsWith(new File(root, d).getCanonicalPath() + File.separator)) return f;
        return null;
    }

    /** The list a type-13 request gets: every file of the slide, named as the app expects. */
    private synchronized String slideFileList(File d) {
        StringBuilder b = new StringBuilder(XML + "<YouFrame>");
        List<String> names = new ArrayList<>();
        names.add("Template.xml");
        if (new File(d, "Thumbnail.png").isFile()) names.add("Thumbnail.png");
        for (File r : files(new File(d, "resource"))) names.add("resource/" + r.getName());
        String x = text(new File(d, "Template.xml"));
        int type = num(tag(x, "template_type"), -1);
        if (new File(root, "frames/Frame_" + type + ".xml").isFile()) names.add("Frame.xml_" + type);
        for (String f : new LinkedHashSet<>(tags(x, "font_type")))
            if (!f.isEmpty() && new File(root, "fonts/" + f).isFile() && !f.contains("/")) names.add("font/" + f);
        for (String n : names) b.append("<transfer_filename>").append(esc(n)).append("</transfer_filename>");
        return b.append("</YouFrame>").toString();
    }

    /** Resources of a slide as the app numbers them (itemID, itemSubID), read from its Template.xml. */
    record Res(int item, int sub, String name, boolean font) {}

    private List<Res> resources(File slide) {
        List<Res> out = new ArrayList<>();
        String x = text(new File(slide, "Template.xml"));
        for (String it : blocks(x, "item")) {
            int id = num(tag(it, "item_id"), -1);
            switch (nz(tag(it, "item_type"))) {
                case "Text": {
                    String src = nz(tag(it, "src_url")), font = nz(tag(it, "font_type"));
                    if (!src.isEmpty()) out.add(new Res(id, 0, src, false));
                    if (!font.isEmpty()) out.add(new Res(id, 1, font, true));
                    break;
                }
                case "Image": case "Border": {
                    List<String> urls = tags(it, "src_url");
                    for (int j = 0; j < urls.size(); j++)
                        if (!urls.get(j).isEmpty()) out.add(new Res(id, j, urls.get(j), false));
                    break;
                }
                case "News": case "Weather": case "ImageEx": {
                    int img = 0, txt = 0;
                    for (String si : blocks(it, "sub_image")) {
                        String src = nz(tag(si, "src_url"));
                        if (!src.isEmpty()) out.add(new Res(id, img++, src, false));
                    }
                    for (String st : blocks(it, "sub_text")) {
                        String font = nz(tag(st, "font_type"));
                        if (!font.isEmpty()) out.add(new Res(id, 0xFF01 + txt++, font, true));
                    }
                    break;
                }
                default: break;
            }
        }
        return out;
    }

    /** 0x30001/0x30004: a resource of a slide sent over the main connection. */
    private void storeResource(Pkt p, boolean preview) throws IOException {
        File d = slideDir(p.tid, preview);
        File f = null;
        if (p.item == 0xFFFF) f = new File(d, "Thumbnail.png");
        else for (Res r : resources(d))
            if (r.item == p.item && r.sub == p.sub)
                f = r.font ? font(r.name) : inside(new File(d, "resource"), r.name);
        if (f == null) f = new File(d, "resource/item_" + p.item + "_" + p.sub);
        put(f, p.data);
    }

    private synchronized String downloadListXml() {
        String uploaded = nz(text(new File(root, "TemplateDownloadList.xml")));
        StringBuilder b = new StringBuilder(XML + "<YouFrame version=\"0.1\">");
        for (String t : tags(uploaded, "custom_tag")) b.append("<custom_tag>").append(esc(t)).append("</custom_tag>");
        List<String> editorBlocks = blocks(uploaded, "template");
        for (File d : files(new File(root, "slides"))) {
            if (!d.isDirectory() || !new File(d, "Template.xml").isFile()) continue;
            String id = d.getName(), block = null;
            for (String e : editorBlocks) if (id.equals(tag(e, "template_id"))) block = e; // the editor's names and tags
            if (block == null) {
                String x = text(new File(d, "Template.xml"));
                block = "<template_id>" + esc(id) + "</template_id><template_update_date>"
                        + esc(nz(tag(x, "template_update_date"), id)) + "</template_update_date><template_type>"
                        + num(tag(x, "template_type"), 0) + "</template_type><template_name>" + esc(nz(tag(x, "template_name")))
                        + "</template_name><template_steps>" + num(tag(x, "template_steps"), 1) + "</template_steps>";
            }
            b.append("<template>").append(block).append("</template>");
        }
        for (File f : files(new File(root, "pictures"))) {
            if (f.isFile()) b.append("<image_file><file_name>").append(esc(f.getName())).append("</file_name><file_folder>")
                    .append(VIEWER_PREFIX).append("pictures/</file_folder><file_thumbnail>").append(esc(f.getName())).append("</file_thumbnail></image_file>");
        }
        for (File f : videos(new File(root, "videos"), new ArrayList<>())) {
            String folder = VIEWER_PREFIX + root.toPath().relativize(f.getParentFile().toPath()).toString().replace(File.separatorChar, '/') + "/";
            b.append("<video_file><file_name>").append(esc(f.getName())).append("</file_name><file_folder>").append(esc(folder))
                    .append("</file_folder><file_thumbnail>").append(esc(f.getName() + ".png")).append("</file_thumbnail><file_info_01>")
                    .append(videoLength(f)).append("</file_info_01></video_file>");
        }
        for (String y : blocks(nz(text(new File(root, "youtube.xml"))), "youtubeinfo"))
            b.append("<youtubeinfo>").append(y).append("</youtubeinfo>");
        return b.append("</YouFrame>").toString();
    }

    /** Template types the viewer can show: those of stored slides whose frame file it has. */
    private synchronized String templateTypeXml() {
        StringBuilder b = new StringBuilder(XML + "<YouFrame>");
        Set<String> seen = new LinkedHashSet<>();
        for (File d : files(new File(root, "slides"))) {
            String x = text(new File(d, "Template.xml"));
            int type = num(tag(x, "template_type"), -1), group = num(tag(x, "template_group"), 0);
            if (type < 0 || !new File(root, "frames/Frame_" + type + ".xml").isFile() || !seen.add(group + "/" + type)) continue;
            b.append("<item><template_type>").append(type).append("</template_type><template_group>").append(group)
                    .append("</template_group><template_file>Frame_").append(type).append(".xml</template_file><template_steps>")
                    .append(num(tag(x, "template_steps"), 1)).append("</template_steps></item>");
        }
        return b.append("</YouFrame>").toString();
    }

    private synchronized String resourceListXml() {
        StringBuilder b = new StringBuilder(XML + "<YouFrame><resource_list_id>1</resource_list_id>");
        for (File f : files(new File(root, "fonts")))
            b.append("<item><item_type>Font</item_type><src_url>").append(esc(f.getName())).append("</src_url></item>");
        return b.append("</YouFrame>").toString();
    }

    private synchronized String sectionXml() {
        StringBuilder b = new StringBuilder(XML + "<YouFrame>");
        java.util.Map<Integer, Integer> types = new java.util.TreeMap<>();
        for (File d : files(new File(root, "slides"))) {
            int type = num(tag(text(new File(d, "Template.xml")), "template_type"), -1);
            if (type >= 0) types.merge(type, stateInt("section." + d.getName(), 0), Math::max);
        }
        types.forEach((t, s) -> b.append("<item><tmplt_type>").append(t).append("</tmplt_type><is_section>").append(s)
                .append("</is_section></item>"));
        return b.append("</YouFrame>").toString();
    }

    private synchronized String removeSlides(String request) throws IOException {
        StringBuilder b = new StringBuilder(XML + "<YouFrame>");
        for (String id : tags(request, "template_id")) {
            File d = slideDir(id, false);
            boolean ok = d.isDirectory() && deleteTree(d);
            state.remove("section." + id);
            b.append("<template>\n<template_id>").append(esc(id)).append("</template_id><template_remove_ack>")
                    .append(ok ? 1 : 0).append("</template_remove_ack></template>");
        }
        saveState();
        return b.append("</YouFrame>").toString();
    }

    private synchronized String playlistListXml() {
        StringBuilder b = new StringBuilder(XML + "<YouFrame>");
        for (File f : files(new File(root, "playlists"))) {
            if (!f.getName().endsWith(".xml")) continue;
            String x = text(f), id = f.getName().substring(0, f.getName().length() - 4);
            b.append("<playlist><playlist_id>").append(esc(id)).append("</playlist_id><playlist_name>")
                    .append(esc(nz(tag(x, "playlist_name")))).append("</playlist_name><playlist_color>")
                    .append(esc(nz(tag(x, "playlist_color")))).append("</playlist_color><template_count>")
                    .append(blocks(x, "template").size()).append("</template_count></playlist>");
        }
        return b.append("</YouFrame>").toString();
    }

    private synchronized String removePlaylists(String request) throws IOException {
        StringBuilder b = new StringBuilder(XML + "<YouFrame>");
        for (String id : tags(request, "playlist_id")) {
            boolean ok = playlistFile(id).delete();
            if (id.equals(state.getProperty("playing"))) set("playing", "");
            b.append("<playlist>\n<playlist_id>").append(esc(id)).append("</playlist_id><playlist_remove_ack>")
                    .append(ok ? 1 : 0).append("</playlist_remove_ack></playlist>");
        }
        return b.append("</YouFrame>").toString();
    }

    /** 0x4000B text: [0] schedule flag, [1..14] playing id, [15] weekday (1 = Sunday), HH, mm, padding. */
    private synchronized String playingState() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        String id = state.getProperty("playing", "");
        boolean bySchedule = false;
        if (id.isEmpty()) {
            for (String s : blocks(nz(text(new File(root, "schedule.xml"))), "schedule")) {
                int start = num(tag(s, "start_min"), 0), end = num(tag(s, "end_min"), 0), min = c.get(Calendar.MINUTE);
                if (num(tag(s, "schedule_week"), -1) == c.get(Calendar.DAY_OF_WEEK)
                        && num(tag(s, "schedule_time"), -1) == c.get(Calendar.HOUR_OF_DAY)
                        && (end <= 0 || (min >= start && min < end)) && !nz(tag(s, "playlist_id")).isEmpty()) {
                    id = tag(s, "playlist_id");
                    bySchedule = true;
                    break;
                }
            }
        }
        id = id.isEmpty() ? NO_ID : (id + NO_ID).substring(0, 14);
        return (bySchedule ? "1" : "0") + id + c.get(Calendar.DAY_OF_WEEK)
                + String.format("%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) + "00";
    }

    private synchronized String settingsText() {
        return "<orientation>" + stateInt("orientation", 1) + "</orientation><slide_effect>" + stateInt("slide_effect", 0)
                + "</slide_effect><gmt_offset>" + stateInt("gmt_offset", 0) + "</gmt_offset><system_time>" + now()
                + "</system_time><video_volume>" + stateInt("video_volume", 10) + "</video_volume><show_widget>"
                + stateInt("show_widget", 0) + "</show_widget><auto_update>" + stateInt("auto_update", 0)
                + "</auto_update><multi_vision>" + stateInt("multi_vision", 0) + "</multi_vision>";
    }

    /** Epoch milliseconds, or yyyyMMddHHmmss from editors talking to viewers below 1.96.0217. */
    private void setClock(String text) {
        String s = text.trim();
        try {
            long t = s.length() == 14 ? new SimpleDateFormat("yyyyMMddHHmmss").parse(s).getTime() : Long.parseLong(s);
            set("clock_offset", t - System.currentTimeMillis());
        } catch (Exception e) {
            log("unreadable time " + s);
        }
    }

    private long now() { return System.currentTimeMillis() + Long.parseLong(state.getProperty("clock_offset", "0")); }

    private synchronized String fontInfoXml() {
        SimpleDateFormat id = new SimpleDateFormat("yyyyMMddHHmmss"), day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuilder b = new StringBuilder(XML + "<YouFrame><font_list_id>" + id.format(new Date(now())) + "</font_list_id>");
        for (File f : files(new File(root, "fonts"))) {
            String n = f.getName(), title = n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n;
            b.append("<item><font_name>").append(esc(n)).append("</font_name><font_title>").append(esc(title))
                    .append("</font_title><font_size>").append(f.length()).append("</font_size><font_date>")
                    .append(day.format(new Date(f.lastModified()))).append("</font_date></item>");
        }
        return b.append("</YouFrame>").toString();
    }

    private synchronized String fontListXml() {
        StringBuilder b = new StringBuilder(XML + "<YouFrame><font_list_id>"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + "</font_list_id>");
        List<File> fonts = files(new File(root, "fonts"));
        for (int i = 0; i < fonts.size(); i++)
            b.append("<item><font_id>").append(i).append("</font_id><font_name>").append(esc(fonts.get(i).getName()))
                    .append("</font_name></item>");
        return b.append("</YouFrame>").toString();
    }

    private synchronized String removeFonts(String request) throws IOException {
        StringBuilder b = new StringBuilder(XML + "<YouFrame>");
        for (String n : tags(request, "font_name"))
            b.append(removeAck(n, font(n).delete()));
        return b.append("</YouFrame>").toString();
    }

    /** 0x70006: font_name entries hold viewer paths of pictures and videos. */
    private synchronized String removeFiles(String request) throws IOException {
        StringBuilder b = new StringBuilder(XML + "<YouFrame>");
        for (String path : tags(request, "font_name")) {
            File f = viewerPath(path);
            b.append(removeAck(path, f != null && f.isFile() && f.delete()));
        }
        return b.append("</YouFrame>").toString();
    }

    private static String removeAck(String name, boolean ok) {
        return "<item>\n<font_name>" + esc(name) + "</font_name><font_remove_ack>" + (ok ? 1 : 0) + "</font_remove_ack></item>";
    }

    /** Adds (or replaces by youtube_id) or removes the youtubeinfo entries of the request. */
    private synchronized void youtube(String request, boolean add) throws IOException {
        File f = new File(root, "youtube.xml");
        List<String> kept = new ArrayList<>(blocks(nz(text(f)), "youtubeinfo"));
        for (String y : blocks(request, "youtubeinfo")) {
            String id = nz(tag(y, "youtube_id"));
            kept.removeIf(k -> id.equals(tag(k, "youtube_id")));
            if (add) kept.add(y);
        }
        StringBuilder b = new StringBuilder(XML + "<YouFrame>");
        for (String k : kept) b.append("<youtubeinfo>").append(k).append("</youtubeinfo>");
        put(f, b.append("</YouFrame>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Folder 0 is videos/ itself, then its sub-folders in name order. */
    private List<File> videoFolders() {
        List<File> l = new ArrayList<>();
        l.add(new File(root, "videos"));
        for (File d : files(new File(root, "videos"))) if (d.isDirectory()) l.add(d);
        return l;
    }

    private synchronized String videoFolderXml() {
        StringBuilder b = new StringBuilder(XML + "<YouFrame>");
        List<File> folders = videoFolders();
        int sel = stateInt("video_folder", 0);
        for (int i = 0; i < folders.size(); i++)
            b.append("<item><folder_index>").append(i).append("</folder_index><folder_name>")
                    .append(esc(i == 0 ? "Video" : folders.get(i).getName())).append("</folder_name><folder_depth>")
                    .append(i == 0 ? 0 : 1).append("</folder_depth><folder_selected>").append(i == sel ? 1 : 0)
                    .append("</folder_selected></item>");
        return b.append("</YouFrame>").toString();
    }

    /** 0x51005: 0 play/pause, 1 previous, 2 next, 3 volume up, 4 volume down, 5 mute, 0xFFFF status only. */
    private synchronized String videoControl(int cmd) {
        List<File> folders = videoFolders();
        File folder = folders.get(Math.min(Math.max(stateInt("video_folder", 0), 0), folders.size() - 1));
        List<File> vids = new ArrayList<>();
        for (File f : files(folder)) if (f.isFile()) vids.add(f);
        int status = vids.isEmpty() ? 0 : stateInt("video_status", 0), idx = stateInt("video_index", 0);
        int volume = stateInt("video_volume", 10), muted = stateInt("video_muted", 0);
        switch (cmd) {
            case 0: if (!vids.isEmpty()) status = status == 1 ? 2 : 1; break;
            case 1: idx--; break;
            case 2: idx++; break;
            case 3: volume = Math.min(15, volume + 1); break;
            case 4: volume = Math.max(0, volume - 1); break;
            case 5: muted = 1 - muted; break;
            default: break;
        }
        idx = vids.isEmpty() ? 0 : Math.floorMod(idx, vids.size());
        set("video_status", status);
        set("video_index", idx);
        set("video_volume", volume);
        set("video_muted", muted);
        return XML + "<YouFrame><vid_status>" + status + "</vid_status><vid_title>"
                + esc(vids.isEmpty() ? "" : vids.get(idx).getName()) + "</vid_title><vid_cur_time>0</vid_cur_time><vid_total_time>0"
                + "</vid_total_time><vid_volume>" + volume + "</vid_volume><vid_muted>" + muted + "</vid_muted></YouFrame>";
    }

    /** The mapping the editor last sent (0x80003), else this viewer alone as a 1920x1080 display. */
    private synchronized String wallXml() {
        String stored = text(new File(root, "cw_mapping.xml"));
        if (stored != null && stored.contains("<display>")) return stored;
        return XML + "<YouFrame><display><model_name>ViewerStandIn</model_name><model_id>0</model_id><res_w>1920</res_w>"
                + "<res_h>1080</res_h><actual_dp_w>1920</actual_dp_w><actual_dp_h>1080</actual_dp_h><actual_bz_l>0</actual_bz_l>"
                + "<actual_bz_r>0</actual_bz_r><actual_bz_t>0</actual_bz_t><actual_bz_b>0</actual_bz_b><device_id>" + esc(deviceId)
                + "</device_id><mac_addr>00:00:00:00:00:00</mac_addr><pos_x>0</pos_x><pos_y>0</pos_y><dp_angle>0</dp_angle>"
                + "<scene_l>0</scene_l><scene_t>0</scene_t><scene_w>1</scene_w><scene_h>1</scene_h><dp_l>0</dp_l><dp_t>0</dp_t>"
                + "<dp_w>1</dp_w><dp_h>1</dp_h></display></YouFrame>";
    }

    // ---------------------------------------------------------------- thumbnails

    /** A picture is its own thumbnail. */
    private File pictureThumbnail(String name) throws IOException {
        return name.isEmpty() ? null : inside(new File(root, "pictures"), name);
    }

    /** "<video>.png": a placeholder card (dark blue, white title) for a video the viewer has. */
    private byte[] videoThumbnail(String name) {
        String video = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        for (File f : videos(new File(root, "videos"), new ArrayList<>()))
            if (f.getName().equals(video)) return png(0x1F3A93, 0xFFFFFF, "VIDEO " + video, null);
        return null;
    }

    /** A white card with the font's name drawn in that font (name may lack the extension). */
    private byte[] fontThumbnail(String name) throws IOException {
        File f = font(name);
        if (!f.isFile()) {
            f = null;
            for (File c : files(new File(root, "fonts")))
                if (c.getName().startsWith(name + ".")) f = c;
            if (f == null) return null;
        }
        String n = f.getName();
        return png(0xFFFFFF, 0x000000, n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n, f);
    }

    private static byte[] png(int background, int foreground, String text, File fontFile) {
        BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(background));
        g.fillRect(0, 0, 320, 120);
        try {
            Font font = fontFile != null ? Font.createFont(Font.TRUETYPE_FONT, fontFile).deriveFont(30f)
                    : new Font(Font.SANS_SERIF, Font.BOLD, 24);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font);
            g.setColor(new Color(foreground));
            g.drawString(text, 12, 72);
        } catch (Exception | Error e) {
            // no usable font renderer here: the plain card stays
        }
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", o);
        } catch (IOException e) {
            return null;
        }
        return o.toByteArray();
    }

    // ---------------------------------------------------------------- files and state

    private static File inside(File base, String rel) throws IOException {
        File f = new File(base, rel);
        if (rel.isEmpty() || !f.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator))
            throw new IOException("not inside " + base + ": " + rel);
        return f;
    }

    /** Visible entries of a folder in name order (".part" files and other hidden names are skipped). */
    private static List<File> files(File dir) {
        File[] l = dir.listFiles(f -> !f.getName().startsWith("."));
        if (l == null) return new ArrayList<>();
        Arrays.sort(l);
        return new ArrayList<>(Arrays.asList(l));
    }

    /**
     * A video's length as HH:MM:SS, read from the file as a viewer does: an MP4's moov/mvhd duration over its
     * timescale (mvhd versions 0 and 1); 00:00:00 for a file it can't read.
     */
    static String videoLength(File f) {
        long s = 0;
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            long[] moov = box(r, 0, r.length(), "moov");
            long[] mvhd = moov == null ? null : box(r, moov[0], moov[1], "mvhd");
            if (mvhd != null && mvhd[1] - mvhd[0] >= 20) {
                r.seek(mvhd[0]);
                int version = r.readUnsignedByte();
                if (version <= 1 && mvhd[1] - mvhd[0] >= (version == 1 ? 32 : 20)) {
                    r.skipBytes(3 + (version == 1 ? 16 : 8)); // flags, creation and modification times
                    long scale = r.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? r.readLong() : r.readInt() & 0xFFFFFFFFL;
                    if (scale > 0 && duration > 0 && duration != 0xFFFFFFFFL) s = duration / scale;
                }
            }
        } catch (IOException e) {
            s = 0;
        }
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** The content {start, end} of the first MP4 box of this type between from and to, or null. */
    private static long[] box(RandomAccessFile r, long from, long to, String type) throws IOException {
        for (long at = from; at + 8 <= to; ) {
            r.seek(at);
            long size = r.readInt() & 0xFFFFFFFFL, head = 8;
            byte[] t = new byte[4];
            r.readFully(t);
            if (size == 1) {
                size = r.readLong();
                head = 16;
            } else if (size == 0) size = to - at; // to the end
            if (size < head || size > to - at) return null;
            if (type.equals(new String(t, StandardCharsets.ISO_8859_1))) return new long[] {at + head, at + size};
            at += size;
        }
        return null;
    }

    private static List<File> videos(File dir, List<File> out) {
        for (File f : files(dir)) {
            if (f.isDirectory()) videos(f, out);
            else out.add(f);
        }
        return out;
    }

    private static byte[] bytes(File f) {
        try {
            return f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String text(File f) {
        byte[] b = bytes(f);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static File partFile(File target) {
        target.getParentFile().mkdirs();
        return new File(target.getParentFile(), "." + target.getName() + "." + Thread.currentThread().getId() + ".part");
    }

    private synchronized void commit(File tmp, File target) throws IOException {
        Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private void put(File f, byte[] data) throws IOException {
        File tmp = partFile(f);
        Files.write(tmp.toPath(), data);
        commit(tmp, f);
    }

    private synchronized boolean deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        return f.delete();
    }

    private synchronized int stateInt(String key, int def) { return num(state.getProperty(key), def); }

    private synchronized void set(String key, Object value) {
        state.setProperty(key, String.valueOf(value));
        saveState();
    }

    private synchronized void saveState() {
        try (OutputStream o = new FileOutputStream(new File(root, "viewer.properties"))) {
            state.store(o, "ViewerStandIn settings");
        } catch (IOException e) {
            log("cannot save settings: " + e);
        }
    }

    // ---------------------------------------------------------------- small helpers

    /** Text of the first <name>...</name>, unescaped; null when absent. */
    static String tag(String xml, String name) {
        List<String> l = tags(xml, name);
        return l.isEmpty() ? null : l.get(0);
    }

    static List<String> tags(String xml, String name) {
        List<String> l = new ArrayList<>();
        for (String b : blocks(xml, name)) l.add(unesc(b.trim()));
        return l;
    }

    /** Raw inner text of every <name ...>...</name> (non-nested). */
    static List<String> blocks(String xml, String name) {
        List<String> l = new ArrayList<>();
        if (xml == null) return l;
        Matcher m = Pattern.compile("<" + Pattern.quote(name) + "(?:\\s[^>]*)?>(.*?)</" + Pattern.quote(name) + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) l.add(m.group(1));
        return l;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    static String nz(String s) { return s == null ? "" : s; }
    static String nz(String s, String def) { return s == null || s.isEmpty() ? def : s; }

    static int num(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            if (c != null) c.close();
        } catch (Exception e) {
            // closing anyway
        }
    }

    private void log(String s) {
        if (verbose) System.err.println("[viewer] " + s);
    }
}
