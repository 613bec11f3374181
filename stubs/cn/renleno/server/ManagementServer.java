package cn.renleno.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Plain stand-in for the outside management server that the player registers with, takes its
 * programs from and gets its commands from (HTTP at the player's web port, prefs player/server_ip
 * and web_port, and the command websocket whose address it hands out). It answers only the calls
 * the player makes, each in the envelope {"code":0,"msg":"","data":...}:
 * - registration: is-register-device is false until the device has called register, which is
 *   recorded and answered with a new secret; get-socket-address gives this server's websocket;
 *   get-registration-code gives no signature (it issues no licence: the trial stays in force);
 * - device info: a name (the one the device registered or renamed itself with), one device type
 *   that never changes, no power, screen or restart policies; no upgrade task; no system config;
 * - programs: every *.json file of the programs folder is published (its element tree as the
 *   program content, its file name as the name), the files the programs name are served from the
 *   same folder (src "/image/a.png" is <folder>/image/a.png), ranges answered with 206;
 * - speech (common/tts): stands in for the speech synthesizer; a WAV made from the text (a short
 *   tone for each character) is written to a folder of its own and served under /files/tts/, and
 *   its URL is the answer;
 * - status reports and any other call: accepted with no data.
 * On the websocket it answers ping with pong and getSysTime with the time now, and prints what the
 * player sends. POST /instruct with {"instruct":...,"subInstruct":...} sends an instruct to the
 * connected players. Each request and message is printed as "[server] ...".
 */
public class ManagementServer {
    private static final String MEDIA = "/app-api/media";
    /**
     * The device type every device gets (general playing device); a change would reboot it.
     */
    private static final String DEVICE_TYPE = "1";
    /**
     * Where the speech files are served: src "/tts/a.wav" is <speech folder>/a.wav.
     */
    private static final String SPEECH = "/tts/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss'['xxx'].'SSSSSS");

    private final int port;
    private final File programs;
    private File speech;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Registered devices: code -> name.
     */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService workers;
    private CommandSocket socket;

    public ManagementServer(int port, File programs) {
        this.port = port;
        this.programs = programs;
    }

    public void start() throws IOException, InterruptedException {
        speech = Files.createTempDirectory("speech").toFile();
        speech.deleteOnExit();
        socket = new CommandSocket();
        socket.setReuseAddr(true);
        socket.start();
        if (!socket.started.await(10, TimeUnit.SECONDS))
            throw new IOException("websocket did not start");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        workers = Executors.newCachedThreadPool();
        http.setExecutor(workers);
        http.start();
        print("http://127.0.0.1:" + port + " and " + socketUrl() + ", programs from " + programs.getAbsolutePath());
    }

    public void stop() throws InterruptedException {
        if (http != null) {
            http.stop(0);
            workers.shutdownNow();
        }
        if (socket != null)
            socket.stop(1000);
    }

    private String socketUrl() {
        return "ws://127.0.0.1:" + socket.getPort() + "/ws";
    }

    private static void print(String text) {
        System.out.println("[server] " + text);
    }

    private static String shorten(String text) {
        return text.length() > 160 ? text.substring(0, 160) + "..." : text;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files".length()));
                return;
            }
            String body = read(exchange.getRequestBody());
            Object data = answer(exchange, path, query, body);
            print(exchange.getRequestMethod() + " " + path + (query.containsKey("path") ? "?path=" + query.get("path") : "")
                    + (query.containsKey("text") ? "?text=" + query.get("text") : "")
                    + (body.isEmpty() ? "" : " " + shorten(body)) + " -> " + shorten(gson.toJson(data)));
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", 0);
            envelope.put("msg", "");
            envelope.put("data", data);
            send(exchange, 200, "application/json", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            print(exchange.getRequestURI() + " failed: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The data of the answer to one call; null for the calls that are only accepted.
     */
    private Object answer(HttpExchange exchange, String path, Map<String, String> query, String body) throws IOException {
        String code = query.containsKey("code") ? query.get("code") : exchange.getRequestHeaders().getFirst("code");
        switch (path) {
            case MEDIA + "/device/is-register-device":
                return devices.containsKey(String.valueOf(code));
            case MEDIA + "/device/register": {
                JsonObject device = JsonParser.parseString(body).getAsJsonObject();
                devices.put(text(device, "code", code), text(device, "name", "player"));
                return UUID.randomUUID().toString().replace("-", "");
            }
            case MEDIA + "/device/update-name": {
                JsonObject device = JsonParser.parseString(body).getAsJsonObject();
                devices.put(text(device, "code", code), text(device, "name", "player"));
                return null;
            }
            case MEDIA + "/common/get-socket-address":
                return socketUrl();
            case MEDIA + "/device/get-info-by-code": {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("name", devices.getOrDefault(String.valueOf(code), "player"));
                info.put("deviceType", DEVICE_TYPE);
                info.put("machineWeeklyCycleItems", new ArrayList<>());
                info.put("screenWeeklyCycleItems", new ArrayList<>());
                info.put("restartWeeklyCycleItems", new ArrayList<>());
                return info;
            }
            case "/wm-api/wm/dictionary/getSystemConfig":
                return Map.of("systemConfig", new ArrayList<>());
            case MEDIA + "/program-publish/list-by-code01":
                return publications();
            case MEDIA + "/program-resource/get-resource":
                return resource(query.get("path"));
            case MEDIA + "/program-resource/get-doc-img":
                return listFolder(query.get("path"));
            case MEDIA + "/common/tts":
                return speak(query.get("text"));
            case "/instruct":
                return instruct(body);
            default:
                // is-register-device aside, the registration code (none), the upgrade patch (no
                // task), the status reports and every other call: accepted, no data.
                return null;
        }
    }

    private static String text(JsonObject object, String name, String otherwise) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? otherwise : value.getAsString();
    }

    /**
     * Each *.json file of the programs folder as one publication, from today for a year.
     */
    private List<Map<String, Object>> publications() throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        File[] files = programs.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null)
            return list;
        Arrays.sort(files);
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().length() - ".json".length());
            Map<String, Object> program = new LinkedHashMap<>();
            program.put("name", name);
            program.put("content", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Map<String, Object> publication = new LinkedHashMap<>();
            publication.put("programPublishId", name.hashCode() & 0xffffffffL);
            publication.put("createTime", file.lastModified());
            publication.put("beginTime", today);
            publication.put("endTime", today + 365L * 24 * 60 * 60 * 1000);
            publication.put("playType", 1);
            publication.put("playMode", 1);
            publication.put("programs", List.of(program));
            list.add(publication);
        }
        return list;
    }

    /**
     * The file named by a program's src, in the programs folder; "/tts/..." in the speech folder.
     */
    private File file(String src) {
        if (src == null)
            return null;
        return src.startsWith(SPEECH) ? new File(speech, src.substring(SPEECH.length())) : new File(programs, src);
    }

    /**
     * Stands in for the speech synthesizer: a WAV (8 kHz, 16 bit, mono) with a 0.1 s tone for each
     * character of the text, its pitch from the character, and a 0.05 s pause after it, so the
     * file's length follows the text. Written to the speech folder; the data is its URL.
     */
    private String speak(String text) throws IOException {
        String words = text == null ? "" : text;
        int rate = 8000, tone = rate / 10, pause = rate / 20, size = words.length() * (tone + pause) * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        // PCM, mono, rate, bytes per second, bytes per frame, bits per sample
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        for (char c : words.toCharArray()) {
            double pitch = 300 + c % 600;
            for (int i = 0; i < tone + pause; i++)
                wav.putShort((short) (i < tone ? 8000 * Math.sin(2 * Math.PI * pitch * i / rate) : 0));
        }
        String name = UUID.nameUUIDFromBytes(words.getBytes(StandardCharsets.UTF_8)) + ".wav";
        File file = new File(speech, name);
        file.deleteOnExit();
        Files.write(file.toPath(), wav.array());
        return "http://127.0.0.1:" + port + "/files" + SPEECH + name;
    }

    private Map<String, Object> resource(String src) throws IOException {
        File file = file(src);
        Map<String, Object> info = new LinkedHashMap<>();
        boolean found = file != null && file.isFile();
        info.put("path", found ? "http://127.0.0.1:" + port + "/files" + src : "");
        info.put("size", found ? file.length() : -1);
        info.put("originalName", found ? file.getName() : "");
        return info;
    }

    /**
     * The files of a folder (a document's pages are in its ".convert" folder), as src paths.
     */
    private List<String> listFolder(String src) throws IOException {
        List<String> list = new ArrayList<>();
        if (src == null)
            return list;
        File dir = file(src + ".convert");
        String base = src + ".convert";
        if (dir == null || !dir.isDirectory()) {
            dir = file(src);
            base = src;
        }
        File[] files = dir == null ? null : dir.listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File file : files)
                list.add(base + "/" + file.getName());
        }
        return list;
    }

    /**
     * A file of the programs (or speech) folder; "Range: bytes=N-" is answered with 206 from N on.
     */
    private void sendFile(HttpExchange exchange, String src) throws IOException {
        read(exchange.getRequestBody());
        File file = file(src);
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (file == null || !file.isFile()) {
            print("GET /files" + src + " -> 404");
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        long length = file.length();
        long from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring("bytes=".length()).split("-", 2)[0].trim();
            from = start.isEmpty() ? 0 : Long.parseLong(start);
        }
        byte[] bytes = new byte[(int) (length - from)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(bytes);
        }
        int status = range == null ? 200 : 206;
        if (range != null)
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        print("GET /files" + src + (range == null ? "" : " " + range) + " -> " + status + ", " + bytes.length + " bytes");
        send(exchange, status, "application/octet-stream", bytes);
    }

    /**
     * Sends the instruct of the body to every connected player; the data is how many got it.
     */
    private int instruct(String body) {
        JsonObject instruct = JsonParser.parseString(body).getAsJsonObject();
        if (!instruct.has("subInstruct"))
            instruct.addProperty("subInstruct", "");
        if (!instruct.has("timeStamp"))
            instruct.addProperty("timeStamp", String.valueOf(System.currentTimeMillis()));
        String text = instruct.toString();
        int sent = 0;
        for (WebSocket player : socket.getConnections()) {
            player.send(text);
            sent++;
        }
        print("ws -> " + text + " (" + sent + " player(s))");
        return sent;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null)
            return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The command channel: the players connect with their code in the "code" header.
     */
    private class CommandSocket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        CommandSocket() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            print("ws open, device " + handshake.getFieldValue("code"));
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            if ("ping".equals(message)) {
                conn.send("pong");
                return;
            }
            JsonObject msg;
            try {
                msg = JsonParser.parseString(message).getAsJsonObject();
            } catch (RuntimeException e) {
                print("ws <- " + message);
                return;
            }
            if ("getSysTime".equals(text(msg, "instruct", ""))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("reqInstruct", "getSysTime");
                answer.addProperty("timeStamp", text(msg, "timeStamp", ""));
                answer.addProperty("data", ZonedDateTime.now().format(TIME));
                conn.send(answer.toString());
                print("ws <- " + message + " -> " + answer);
                return;
            }
            print("ws <- " + message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            print("ws closed " + code + " " + reason);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            print("ws error " + ex);
        }
    }
}
