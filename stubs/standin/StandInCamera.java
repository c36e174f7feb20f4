// A stand-in for a dash camera, for tests and runs (not the device): a small HTTP server on 127.0.0.1 that
// answers one camera family's commands (CameraFamily: NvtFamily, MstarFamily, ...) from the state it keeps
// and shares between the families: settings, a recording flag, the clock, and a folder of files (the card)
// that it lists, serves, deletes and formats; and a firmware update: it keeps an uploaded firmware and, at
// the update command, reports the version the firmware names.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInCamera {

    public static final String NVT = "nvt";
    public static final String MSTAR = "mstar";
    public static final String HISI = "hisi";
    public static final String JIELI = "jieli";
    public static final String NELLO = "nello";
    public static final String ALLWIN = "allwin";
    public static final String GOPLUS = "goplus";
    public static final String HUIYING = "huiying";
    public static final String ATTR = "attr";

    /** Size of the card the free space is counted against. */
    public static final long CARD_CAPACITY = 32L * 1024 * 1024 * 1024;

    static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

    /** The live picture: an MJPEG stream of frames the camera makes, 10 a second. */
    static final String LIVE = "/live.mjpg";

    final CameraFamily family;
    private final File card;
    final Map<String, String> settings = new LinkedHashMap<>();
    final Map<String, String> params = new LinkedHashMap<>();
    boolean recording;
    long recordStarted;
    private int fileNo;
    /** Whether the card is in the camera. */
    boolean cardIn = true;
    /** Where the camera is, for a family with GPS. */
    private double latitude = 22.5431;
    private double longitude = 113.9374;
    /** The camera's clock, as its offset from this machine's. */
    private long clockOffset;
    /** A firmware upload kept until the update command installs it; the version it installed. */
    private File upload;
    String firmware;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * @param family {@link #NVT}, {@link #MSTAR}, {@link #HISI}, {@link #JIELI}, {@link #NELLO}, {@link #ALLWIN},
     *               {@link #GOPLUS}, {@link #HUIYING} or {@link #ATTR}
     * @param card the folder that holds the camera's files; null for a new temporary folder
     */
    public StandInCamera(String family, File card) throws IOException {
        switch (family) {
            case NVT:
                this.family = new NvtFamily(this);
                break;
            case MSTAR:
                this.family = new MstarFamily(this);
                break;
            case HISI:
                this.family = new HisiFamily(this);
                break;
            case JIELI:
                this.family = new JieliFamily(this);
                break;
            case NELLO:
                this.family = new NelloFamily(this);
                break;
            case ALLWIN:
                this.family = new AllwinFamily(this);
                break;
            case GOPLUS:
                this.family = new GoplusFamily(this);
                break;
            case HUIYING:
                this.family = new HuiyingFamily(this);
                break;
            case ATTR:
                this.family = new AttrFamily(this);
                break;
            default:
                throw new IllegalArgumentException("no such camera family: " + family);
        }
        this.card = card != null ? card : Files.createTempDirectory("standin-card").toFile();
        for (String dir : this.family.dirs()) {
            new File(this.card, dir).mkdirs();
        }
        resetSettings();
    }

    public StandInCamera(String family) throws IOException {
        this(family, null);
    }

    /** Binds 127.0.0.1:port (0 = any free port) and the family's own sockets, and starts answering; returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-camera");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        family.open();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            family.close();
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public File getCard() {
        return card;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /** The last value a client sent for a command the camera only notes ("UserDisconnect", "Playback"). */
    public synchronized String getNoted(String name) {
        return params.get(name);
    }

    /** A setting as the camera holds it: an NVT cmd ("2003") or an MStar property ("Camera.Menu.VideoRes"). */
    public synchronized String getSetting(String key) {
        String k = family.key(key);
        return k == null ? null : settings.get(k);
    }

    /** The camera's clock, in ms. */
    public synchronized long getClock() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Sets the camera's clock, as the app's time command does. */
    synchronized void setClock(long millis) {
        clockOffset = millis - System.currentTimeMillis();
    }

    /** The card put in or taken out, as a user does on the camera; the family pushes the change where it does. */
    public synchronized void setCardInserted(boolean in) {
        if (cardIn != in) {
            cardIn = in;
            recording = recording && in;
            family.changed("card");
        }
    }

    /** The camera's record button: recording starts or stops, as a user does on the camera. */
    public synchronized void setRecording(boolean on) throws IOException {
        if (on) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    void resetSettings() {
        settings.clear();
        family.reset();
    }

    /** Puts name, value pairs into the settings. */
    void putSettings(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            settings.put(pairs[i], pairs[i + 1]);
        }
    }

    /** The held key a property names: the same name in any case, or a key ending in ".name". */
    String findKey(String property) {
        String lower = property.toLowerCase(Locale.US);
        for (String key : settings.keySet()) {
            if (key.equalsIgnoreCase(property) || key.toLowerCase(Locale.US).endsWith("." + lower)) {
                return key;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            List<String[]> query = parseQuery(ex.getRequestURI().getRawQuery(), family instanceof NvtFamily);
            if (LIVE.equals(path) || family.isLive(path, query)) {
                streamLive(ex);
                return;
            }
            synchronized (this) {
                family.handle(ex, path, query);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ firmware update

    /** Keeps the file of a multipart/form-data upload on the card; false when the body holds none. */
    boolean keepUpload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String boundary = b < 0 ? null : "--" + type.substring(b + "boundary=".length()).trim();
        int head = boundary == null ? -1 : body.indexOf(boundary);
        int start = head < 0 ? -1 : body.indexOf("\r\n\r\n", head);
        int end = start < 0 ? -1 : body.lastIndexOf("\r\n" + boundary);
        Matcher name = Pattern.compile("filename=\"([^\"/\\\\]+)\"")
                .matcher(start < 0 ? "" : body.substring(head, start));
        if (end < start + 4 || !name.find()) {
            return false;
        }
        upload = new File(card, name.group(1));
        Files.write(upload.toPath(), body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        return true;
    }

    /** Installs the kept upload; the stand-in's firmware names the version it installs on its first line. */
    boolean installFirmware() throws IOException {
        if (upload == null || !upload.isFile()) {
            return false;
        }
        firmware = new String(Files.readAllBytes(upload.toPath()), StandardCharsets.UTF_8).split("\n", 2)[0].trim();
        upload.delete();
        upload = null;
        return true;
    }

    // ------------------------------------------------------------------ the card

    void startRecording() {
        if (!recording && cardIn) {
            recording = true;
            recordStarted = getClock();
            family.changed("record");
        }
    }

    /** Ends the recording; the clip it made is written to the card. */
    void stopRecording() throws IOException {
        if (!recording) {
            return;
        }
        recording = false;
        long seconds = Math.max(1, (getClock() - recordStarted) / 1000);
        byte[] clip = new byte[(int) Math.min(seconds, 60) * 16 * 1024];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) (i * 31 + seconds);
        }
        movieHeader(clip, seconds);
        if (family.gps()) { // a GPS camera writes where it was, a sentence a second, after the header
            ByteBuffer track = ByteBuffer.wrap(clip, 116, clip.length - 116);
            for (int i = 0; i <= Math.min(seconds, 60); i++, latitude += 0.0001) {
                track.put(rmc(recordStarted + i * 1000L).getBytes(StandardCharsets.US_ASCII));
            }
        }
        File f = newFile(recordStarted, true);
        Files.write(f.toPath(), clip);
        f.setLastModified(recordStarted);
        family.changed("record");
    }

    /** An NMEA RMC sentence of the camera's position at the given time, moving north at about 11 m/s. */
    private String rmc(long time) {
        SimpleDateFormat utc = new SimpleDateFormat("HHmmss'.00,A,'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String body = "GPRMC," + utc.format(new Date(time))
                + String.format(Locale.US, "%02d%07.4f,N,%03d%07.4f,E,21.6,0.0,", (int) latitude,
                (latitude % 1) * 60, (int) longitude, (longitude % 1) * 60);
        utc.applyPattern("ddMMyy");
        body += utc.format(new Date(time)) + ",,,A";
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return "$" + body + String.format(Locale.US, "*%02X\r\n", sum);
    }

    File takePhoto() throws IOException {
        File f = newFile(getClock(), false);
        Files.write(f.toPath(), jpeg(640, 360, f.getName().hashCode()));
        return f;
    }

    private File newFile(long time, boolean video) {
        File f = family.newFile(new Date(time), ++fileNo % 1000, video);
        f.getParentFile().mkdirs();
        return f;
    }

    void formatCard() {
        recording = false;
        for (File f : listFiles(null)) {
            f.delete();
        }
    }

    /** Files of one folder (null: all folders), newest first. */
    List<File> listFiles(String folder) {
        List<File> files = new ArrayList<>();
        for (String dir : family.dirs()) {
            if (folder != null && !folder.equalsIgnoreCase(dir.substring(dir.lastIndexOf('/') + 1))) {
                continue;
            }
            File[] in = cardIn ? new File(card, dir).listFiles(File::isFile) : null;
            if (in != null) {
                files.addAll(Arrays.asList(in));
            }
        }
        files.sort((a, b) -> a.lastModified() != b.lastModified() ? Long.compare(b.lastModified(), a.lastModified())
                : b.getName().compareTo(a.getName()));
        return files;
    }

    long usedBytes() {
        long used = 0;
        for (File f : listFiles(null)) {
            used += f.length();
        }
        return used;
    }

    /** A card file as the camera serves it, or with thumb a thumbnail it draws of it; 404 when it has no such file. */
    void serveFile(HttpExchange ex, File f, boolean thumb) throws IOException {
        if (f == null || !f.isFile() || !cardIn) {
            send(ex, 404, "text/plain", "404 Not Found".getBytes(StandardCharsets.UTF_8));
        } else if (thumb) {
            send(ex, 200, "image/jpeg", jpeg(160, 90, f.getName().hashCode()));
        } else {
            send(ex, 200, contentType(f), Files.readAllBytes(f.toPath()));
        }
    }

    /** The card file a URL path names, or null when it lies outside the card. */
    File cardFile(String path) {
        try {
            File f = new File(card, path).getCanonicalFile();
            return f.getPath().startsWith(card.getCanonicalPath() + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    String relPath(File f) {
        try {
            return f.getCanonicalPath().substring(card.getCanonicalPath().length()).replace(File.separatorChar, '/');
        } catch (IOException e) {
            return "/" + f.getName();
        }
    }

    // ------------------------------------------------------------------ live picture

    /** Sends frames until the client leaves or the camera stops; each shows the lens and the time. */
    private void streamLive(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            while (getPort() != -1) {
                String lens;
                synchronized (this) {
                    lens = String.valueOf(settings.get(family.lensSetting()));
                }
                byte[] frame = jpeg(320, 180, (int) (System.currentTimeMillis() / 100) ^ lens.hashCode());
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(frame);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            out.close();
        }
    }

    // ------------------------------------------------------------------ helpers

    static byte[] jpeg(int w, int h, int seed) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = (x * 73856093) ^ (y * 19349663) ^ seed;
                img.setRGB(x, y, ((v ^ (v >>> 13)) * 0x5bd1e995) & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Starts a clip with an MP4 movie header ('moov' holding 'mvhd', time scale 1000) that tells its
     * length, so a phone reading the clip's metadata gets it; the recorded data follows.
     */
    public static void movieHeader(byte[] clip, long seconds) {
        Arrays.fill(clip, 0, 116, (byte) 0);
        java.nio.ByteBuffer.wrap(clip).putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII))
                .putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII))
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) seconds * 1000);
    }

    static String contentType(File f) {
        String n = f.getName().toLowerCase(Locale.US);
        return n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    static double gib(long bytes) {
        return bytes / (1024.0 * 1024 * 1024);
    }

    static void sendXml(HttpExchange ex, String xml) throws IOException {
        send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * name=value pairs in order, decoded; a piece like "/?custom=1" keeps what follows '?'. The NVT client
     * form-encodes its values ('+' is a space); the MStar client sends them as they are.
     */
    static List<String[]> parseQuery(String raw, boolean plusIsSpace) throws IOException {
        List<String[]> pairs = new ArrayList<>();
        if (raw == null) {
            return pairs;
        }
        for (String piece : raw.split("&")) {
            piece = piece.substring(piece.lastIndexOf('?') + 1);
            int eq = piece.indexOf('=');
            String name = eq < 0 ? piece : piece.substring(0, eq);
            String value = eq < 0 ? "" : piece.substring(eq + 1);
            pairs.add(new String[]{name, URLDecoder.decode(plusIsSpace ? value : value.replace("+", "%2B"), "UTF-8")});
        }
        return pairs;
    }

    static String last(List<String[]> pairs, String name) {
        String value = null;
        for (String[] p : pairs) {
            if (p[0].equals(name)) {
                value = p[1];
            }
        }
        return value;
    }

    /** "3023#3035" or "3023" gives "3023"; no digits gives null. */
    static String leadingDigits(String s) {
        if (s == null) {
            return null;
        }
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i == 0 ? null : s.substring(0, i);
    }

    static int parseInt(String s, int dft) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dft;
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** java -cp target/classes standin.StandInCamera family [port] [card folder] */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: standin.StandInCamera nvt|mstar|hisi|jieli|nello|allwin|goplus|huiying|attr"
                    + " [port] [card folder]");
            System.exit(2);
        }
        StandInCamera camera = new StandInCamera(args[0], args.length > 2 ? new File(args[2]) : null);
        int port = camera.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stand-in " + args[0] + " camera on http://127.0.0.1:" + port + "/, card " + camera.getCard());
        Thread.currentThread().join();
    }
}
