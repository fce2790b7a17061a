/*
 * Imitates the dash camera for tests. serve splits each request: anything with a cmd parameter
 * goes through the synchronized command switch, which reads and changes the public fields and the
 * settings map, and any other path is served as a file from the card folder. Taking photos or
 * snapshots and stopping a recording each create a new file named by the clock. The file list,
 * free space and the photo and recording-time estimates therefore follow what was done. close
 * stops the HTTP server, then drops the notify links and frees the notify port.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Wi-Fi dash camera, a device these machines lack. A small server on 127.0.0.1
 * answers the camera's HTTP commands ("/?custom=1&cmd=N&par=P&str=S", XML replies whose first
 * Status is 0 or negative) from the state it keeps, serves and deletes the real files of its card
 * folder (CARDV/MOVIE, CARDV/PHOTO; GET with Range), and sends status codes to the clients of its
 * notify port. It takes absolute-form request targets, so the app's literal
 * "http://192.168.1.254/..." URLs reach it through an HTTP proxy setting (see pointAppHere). The
 * cmd=9999 check is answered with the Base64 of the challenge, which does not pass it.
 */
public class CameraStandIn {
    public static final int NOTIFY_PORT = 3333;
    /**
     * The card's size is fixed at 8 GiB (8 << 30 bytes), whatever the folder's disk holds; a real
     * camera reports the free space of the card it carries.
     */
    private static final long CAPACITY = 8L << 30;
    private static final long[] MOVIE_BYTES_PER_SEC = {2_000_000, 1_500_000, 1_000_000};
    private static final long[] PHOTO_BYTES = {4_000_000, 3_400_000, 2_700_000, 1_700_000, 1_100_000};
    private static final String[][] MOVIE_SIZES = {{"1920x1080", "30"}, {"1280x720", "60"}, {"1280x720", "30"}};
    /** Labels of the options of each setting in the camera's menu (cmd 3031). */
    private static final Map<String, String[]> MENU = new LinkedHashMap<>();
    /** Number of options of the settings outside the menu. */
    private static final Map<String, Integer> OPTION_COUNT = new HashMap<>();
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();

    static {
        MENU.put("1002", new String[]{"12M", "10M", "8M", "5M", "3M"});
        MENU.put("2003", new String[]{"OFF", "1 min", "3 min", "5 min", "10 min"});
        MENU.put("2005", new String[]{"+2.0", "+1.5", "+1.0", "+0.5", "0.0", "-0.5", "-1.0", "-1.5", "-2.0"});
        MENU.put("2011", new String[]{"OFF", "Low", "Medium", "High"});
        MENU.put("3007", new String[]{"OFF", "1 min", "3 min", "5 min"});
        MENU.put("3008", new String[]{"English", "Français", "Deutsch", "Español", "Italiano"});
        MENU.put("3009", new String[]{"NTSC", "PAL"});
        MENU.put("3028", new String[]{"Front", "Rear", "Front + rear", "Rear + front"});
        MENU.put("3101", new String[]{"OFF", "ON"});
        MENU.put("9988", new String[]{"Single", "Burst x3"});
        MENU.put("9989", new String[]{"OFF", "2 s", "5 s", "10 s"});
        MENU.put("9990", new String[]{"Auto", "100", "200", "400"});
        for (Map.Entry<String, String[]> e : MENU.entrySet()) {
            OPTION_COUNT.put(e.getKey(), e.getValue().length);
        }
        OPTION_COUNT.put("2002", MOVIE_SIZES.length);
        for (String cmd : new String[]{"2004", "2006", "2007", "2008", "2012"}) {
            OPTION_COUNT.put(cmd, 2);
        }
        for (String cmd : new String[]{"9985", "9986", "9987"}) {
            OPTION_COUNT.put(cmd, 3);
        }
        OPTION_COUNT.put("9991", 5);
        String[][] defaults = {{"1002", "0"}, {"2002", "0"}, {"2003", "1"}, {"2004", "0"}, {"2005", "4"},
                {"2006", "0"}, {"2007", "1"}, {"2008", "1"}, {"2011", "2"}, {"2012", "1"}, {"3007", "0"},
                {"3008", "0"}, {"3009", "0"}, {"3028", "0"}, {"3101", "0"}, {"9985", "1"}, {"9986", "0"},
                {"9987", "0"}, {"9988", "0"}, {"9989", "0"}, {"9990", "0"}, {"9991", "0"}};
        for (String[] d : defaults) {
            DEFAULTS.put(d[0], d[1]);
        }
    }

    public final File card;
    public final Map<String, String> settings = new LinkedHashMap<>(DEFAULTS);
    public volatile int mode = 1;
    public volatile boolean recording;
    /** The movie live view's stream, turned on and off by cmd 2015. */
    public volatile boolean liveView = true;
    /** "0" no card, "1" ready, "3" full. */
    public volatile String cardStatus = "1";
    public volatile String battery = "1";
    public volatile String ssid = "CARDV-STANDIN";
    public volatile String passphrase = "12345678";
    public volatile String date, time;
    public final String firmware = "1.0.0";
    /** The command numbers received, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    /** Bytes of files sent in answer to Range requests (the app's resumable downloads). */
    public final AtomicLong rangeBytesSent = new AtomicLong();
    /** Commands the camera refuses for now (Status -1), as one that briefly fails them. */
    public final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());
    private long recordStart;
    private String lastSnapshot;
    private final HttpServer http;
    private final ServerSocket notify;
    private final List<Socket> notifyClients = new ArrayList<>();
    private final Thread accept;

    /** Starts the camera on 127.0.0.1 (HTTP on a free port, notify on NOTIFY_PORT) with its card in the given folder. */
    public CameraStandIn(File card) throws IOException {
        this.card = card;
        new File(card, "CARDV/MOVIE").mkdirs();
        new File(card, "CARDV/PHOTO").mkdirs();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        notify = new ServerSocket();
        notify.setReuseAddress(true);
        notify.bind(new InetSocketAddress(loopback, NOTIFY_PORT));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket client = notify.accept();
                        synchronized (notifyClients) {
                            notifyClients.add(client);
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Points the app's device calls here: its literal camera URLs through the HTTP proxy setting, its own through the device address. */
    public void pointAppHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort()));
        System.setProperty("http.nonProxyHosts", "");
        Util.setDeciceIP("127.0.0.1");
    }

    public void close() {
        http.stop(0);
        dropNotify();
        try {
            notify.close();
            accept.join(5000); // the port is free only once the thread blocked in accept() has left it
        } catch (IOException | InterruptedException e) {
            // already closed
        }
    }

    /** Sends a status code to every app linked to the notify port. */
    public void sendNotify(String code) {
        String line = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Function><Cmd>3020</Cmd><Status>" + code + "</Status></Function>\n";
        synchronized (notifyClients) {
            for (Socket client : new ArrayList<>(notifyClients)) {
                try {
                    OutputStream out = client.getOutputStream();
                    out.write(line.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    notifyClients.remove(client);
                }
            }
        }
    }

    /** Closes the notify links, as a camera that went away. */
    public void dropNotify() {
        synchronized (notifyClients) {
            for (Socket client : notifyClients) {
                try {
                    client.close();
                } catch (IOException e) {
                    // gone
                }
            }
            notifyClients.clear();
        }
    }

    /** The camera's own record button: starts or stops recording and tells the app ("1" / "2"). */
    public void pressRecordButton() throws IOException {
        synchronized (this) {
            if (!recording && !"1".equals(cardStatus)) {
                return;
            }
            record(!recording);
        }
        sendNotify(recording ? "1" : "2");
    }

    public int notifyClientCount() {
        synchronized (notifyClients) {
            return notifyClients.size();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (query.containsKey("cmd")) {
            commands.add(query.get("cmd"));
            String host = exchange.getRequestHeaders().getFirst("Host");
            byte[] body = command(path, query.get("cmd"), query.get("par"), query.get("str"), host).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } else {
            serveFile(exchange, onCard(path));
        }
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the first number of the Range header is read, so a "bytes=0-99" request still
            // gets every byte from 0 to the end of the file; the HTTP standard lets a server
            // answer such a request with bytes 0 to 99 alone.
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, length - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            byte[] buf = new byte[8192];
            OutputStream out = exchange.getResponseBody();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                if (range != null) {
                    rangeBytesSent.addAndGet(n);
                }
            }
        }
    }

    /** The card file at a URL path or a card path ("A:\CARDV\PHOTO\x.JPG"); null outside the card. */
    private File onCard(String path) throws IOException {
        String relative = path.replace('\\', '/').replaceFirst("^[A-Za-z]:", "");
        File file = new File(card, relative).getCanonicalFile();
        return file.getPath().startsWith(card.getCanonicalPath() + File.separator) ? file : null;
    }

    private static String reply(String cmd, int status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
                + "</Status>\n" + extra + "</Function>\n";
    }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">\n";
    }

    private synchronized String command(String path, String cmd, String par, String str, String host) throws IOException {
        if (refused.contains(cmd)) {
            return reply(cmd, -1, "");
        }
        switch (cmd) {
            case "1001": {
                if (!"1".equals(cardStatus)) {
                    return reply(cmd, -1, "");
                }
                File photo = newFile("PHOTO", "JPG");
                return reply(cmd, 0, "<File>" + tag("NAME", photo.getName()) + tag("FPATH", cardPath(photo)) + "</File>\n"
                        + tag("FREEPICNUM", freePhotos()));
            }
            case "1003":
                return reply(cmd, 0, tag("Value", freePhotos()));
            case "2001":
                if ("1".equals(par) && !"1".equals(cardStatus)) {
                    return reply(cmd, -1, "");
                }
                record("1".equals(par));
                return reply(cmd, 0, "");
            case "2009":
                return reply(cmd, 0, tag("Value", free() / MOVIE_BYTES_PER_SEC[Integer.parseInt(settings.get("2002"))]));
            case "2015":
                liveView = "1".equals(par);
                return reply(cmd, 0, "");
            case "2016":
                return reply(cmd, 0, tag("Value", recording ? (System.currentTimeMillis() - recordStart) / 1000 : 0));
            case "2017":
                if (!recording) {
                    return reply(cmd, -1, "");
                }
                lastSnapshot = newFile("PHOTO", "JPG").getName();
                return reply(cmd, 0, "");
            case "2018":
                return lastSnapshot == null ? reply(cmd, -1, "") : reply(cmd, 0, tag("String", lastSnapshot));
            case "2019":
                return reply(cmd, 0, tag("MovieLiveViewLink", "rtsp://" + host + "/xxx.mov")
                        + tag("PhotoLiveViewLink", "http://" + host + ":8192"));
            case "3001":
                mode = Integer.parseInt(par);
                return reply(cmd, 0, "");
            case "3003":
                ssid = str;
                return reply(cmd, 0, "");
            case "3004":
                passphrase = str;
                return reply(cmd, 0, "");
            case "3005":
                date = str;
                return reply(cmd, 0, "");
            case "3006":
                time = str;
                return reply(cmd, 0, "");
            case "3010":
                if ("0".equals(cardStatus)) {
                    return reply(cmd, -1, "");
                }
                for (File file : files()) {
                    file.delete();
                }
                cardStatus = "1";
                return reply(cmd, 0, "");
            case "3011":
                settings.clear();
                settings.putAll(DEFAULTS);
                return reply(cmd, 0, "");
            case "3012":
                return reply(cmd, 0, tag("String", firmware));
            case "3014": {
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    list.append(tag("Cmd", e.getKey())).append(tag("Status", e.getValue()));
                }
                list.append(tag("Cmd", "2016")).append(tag("Status", recording ? 1 : 0));
                return reply(cmd, 0, list.toString());
            }
            case "3015": {
                StringBuilder list = new StringBuilder("<ALLFile>\n");
                for (File file : files()) {
                    list.append("<File>").append(tag("NAME", file.getName())).append(tag("FPATH", cardPath(file)))
                            .append(tag("SIZE", file.length())).append("</File>\n");
                }
                return reply(cmd, 0, list.append("</ALLFile>\n").toString());
            }
            case "3017":
                return reply(cmd, 0, tag("Value", free()));
            case "3019":
                return reply(cmd, 0, tag("Value", battery));
            case "3024":
                return reply(cmd, 0, tag("Value", cardStatus));
            case "3029":
                return reply(cmd, 0, tag("SSID", ssid) + tag("PASSPHRASE", passphrase));
            case "3030": {
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < MOVIE_SIZES.length; i++) {
                    list.append("<Item>").append(tag("Index", i)).append(tag("Size", MOVIE_SIZES[i][0]))
                            .append(tag("FrameRate", MOVIE_SIZES[i][1])).append("</Item>\n");
                }
                return reply(cmd, 0, list.toString());
            }
            case "3031": {
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, String[]> e : MENU.entrySet()) {
                    list.append("<Item>").append(tag("Cmd", e.getKey())).append("<MenuList>\n");
                    for (int i = 0; i < e.getValue().length; i++) {
                        list.append("<Option>").append(tag("Index", i)).append(tag("Id", e.getValue()[i])).append("</Option>\n");
                    }
                    list.append("</MenuList></Item>\n");
                }
                return reply(cmd, 0, list.toString());
            }
            case "4003": {
                File file = str == null ? null : onCard(str);
                return reply(cmd, file != null && file.delete() ? 0 : -1, "");
            }
            case "4005": {
                File file = onCard(path);
                return file == null || !file.isFile() ? reply(cmd, -1, "")
                        : reply(cmd, 0, tag("String", file.getName()) + tag("String", file.length()));
            }
            case "9999":
                return reply(cmd, 0, tag("String", Base64.getEncoder().encodeToString(String.valueOf(str).getBytes(StandardCharsets.UTF_8))));
            default:
                Integer count = OPTION_COUNT.get(cmd);
                if (count == null) {
                    return reply(cmd, -256, "");
                }
                try {
                    int value = Integer.parseInt(par);
                    if (value < 0 || value >= count) {
                        return reply(cmd, -1, "");
                    }
                    settings.put(cmd, String.valueOf(value));
                    return reply(cmd, 0, "");
                } catch (NumberFormatException e) {
                    return reply(cmd, -1, "");
                }
        }
    }

    private void record(boolean start) throws IOException {
        if (start && !recording) {
            recordStart = System.currentTimeMillis();
            lastSnapshot = null;
        } else if (!start && recording) {
            newFile("MOVIE", "MP4");
        }
        recording = start;
    }

    /** A new file of the card named by the time, as the camera names its recordings and photos. */
    private File newFile(String folder, String extension) throws IOException {
        String stamp = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
        File file;
        for (int i = 1; (file = new File(card, "CARDV/" + folder + "/" + stamp + String.format("_%03d.", i) + extension)).exists(); i++) {
            // next number
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each new recording or photo is 1024 zero bytes, whatever its length or size setting;
            // a real camera's MP4 and JPG files hold the encoded video or image.
            out.write(new byte[1024]);
        }
        return file;
    }

    private String cardPath(File file) {
        return "A:\\CARDV\\" + file.getParentFile().getName() + "\\" + file.getName();
    }

    /** The card's recordings, then its photos, by name. */
    public List<File> files() {
        List<File> list = new ArrayList<>();
        for (String folder : new String[]{"MOVIE", "PHOTO"}) {
            File[] files = new File(card, "CARDV/" + folder).listFiles();
            if (files != null) {
                Arrays.sort(files);
                list.addAll(Arrays.asList(files));
            }
        }
        return list;
    }

    private long free() {
        if ("0".equals(cardStatus)) {
            return 0;
        }
        long used = 0;
        for (File file : files()) {
            used += file.length();
        }
        return Math.max(0, CAPACITY - used);
    }

    private long freePhotos() {
        return free() / PHOTO_BYTES[Integer.parseInt(settings.get("1002"))];
    }
}
