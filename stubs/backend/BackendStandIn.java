/*
 * Runs a loopback HTTP server. The constructor turns each url_config.properties value into a
 * route: the scheme and host, or a leading {{...}} placeholder, are dropped, the query is cut, and
 * every other {{...}} placeholder becomes a [^/]* wildcard. Routes are tried longest literal path
 * first. Every exchange goes through handle, which logs the request before answering, then serves
 * /files/ downloads, then the first matching route's .json or .html data file, then a stored
 * upload's URL, and otherwise an error in the app's {code,message} shape. An exception in handle
 * is printed and answered with a 500 of that shape. Data files are read on every request, so
 * writing a new one changes the next answer without a restart. requests() returns a copy of the
 * log, and stop() does nothing on a second call.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server (the party-study REST backend, its chat login, update,
 * exam, pay and upload hosts), which can't be had. It answers on 127.0.0.1 from a data folder that
 * whoever runs it fills:
 * <ul>
 * <li>a request whose path matches a key's path in src/main/assets/url_config.properties is
 * answered with the data file {@code <data>/<key>.json} (or {@code <key>.html} for web pages);
 * with no data file it answers HTTP 500 with the app's error shape {"code":500,"message":...};</li>
 * <li>multipart uploads are stored as {@code <data>/files/<file name>}; with no data file for the
 * key the answer is {"code":0,"url":<download url of the stored file>};</li>
 * <li>{@code GET /files/<name>} downloads {@code <data>/files/<name>};</li>
 * <li>every request is logged (method, path, query, body) to stdout and kept in {@link #requests()}.</li>
 * </ul>
 * Run: {@code java stubs/backend/BackendStandIn.java <dataDir> [port]} from the project root; the
 * port defaults to the one of "base" in src/main/assets/domain.properties.
 */
public class BackendStandIn {

    static final String ASSETS = "src/main/assets/";
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{\\s*\\S+?\\s*\\}\\}");

    private final File dataDir;
    private final int port;
    private final List<String[]> routes = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private ExecutorService executor;

    public BackendStandIn(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.port = port;
        Properties config = load(new File(ASSETS + "url_config.properties"));
        for (String key : config.stringPropertyNames()) {
            String path = config.getProperty(key).replaceFirst("^(\\{\\{\\s*\\w+\\s*\\}\\}|\\w+://[^/]*)", "");
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            StringBuilder regex = new StringBuilder();
            Matcher m = PLACEHOLDER.matcher(path);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("[^/]*");
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            routes.add(new String[]{key, regex.toString(), path.replaceAll(PLACEHOLDER.pattern(), "")});
        }
        // paths with more literal text first, so /a/b wins over /a/{{x}}
        routes.sort(Comparator.comparingInt((String[] r) -> -r[2].length()));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                respond(exchange, 500, "application/json; charset=utf-8", error(500, String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The logged requests, one line each: method, path?query, body. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        List<String> stored = new ArrayList<>();
        String bodyText = contentType != null && contentType.startsWith("multipart/")
                ? storeParts(body, contentType, stored)
                : new String(body, StandardCharsets.UTF_8);
        String line = method + " " + path + (query != null ? "?" + query : "") + " " + bodyText;
        requests.add(line);
        System.out.println(line);

        File filesDir = new File(dataDir, "files");
        if (path.startsWith("/files/")) {
            File file = new File(filesDir, new File(path.substring(7)).getName());
            if (file.isFile()) {
                respond(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                respond(exchange, 404, "application/json; charset=utf-8", error(404, "no file " + file));
            }
            return;
        }
        String key = null;
        for (String[] route : routes) {
            if (path.matches(route[1])) {
                key = route[0];
                break;
            }
        }
        if (key == null) {
            respond(exchange, 404, "application/json; charset=utf-8", error(404, "no url_config key has the path " + path));
            return;
        }
        for (String ext : new String[]{".json", ".html"}) {
            File data = new File(dataDir, key + ext);
            if (data.isFile()) {
                String type = ext.equals(".json") ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
                respond(exchange, 200, type, Files.readAllBytes(data.toPath()));
                return;
            }
        }
        if (!stored.isEmpty()) {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + stored.get(0);
            respond(exchange, 200, "application/json; charset=utf-8",
                    ("{\"code\":0,\"message\":\"\",\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        respond(exchange, 500, "application/json; charset=utf-8", error(500, "no data file " + key + ".json in " + dataDir));
    }

    /** Stores the file parts of a multipart body under data/files; returns the body as a log text. */
    private String storeParts(byte[] body, String contentType, List<String> stored) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return "multipart without boundary, " + body.length + " bytes";
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder log = new StringBuilder("multipart[");
        // the first delimiter has no leading CRLF: search from -2 as if the body began with one
        int pos = indexOf(body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), 0) - 2;
        while (pos >= -2) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String partName = name.find() ? name.group(1) : "";
            if (fileName.find()) {
                File filesDir = new File(dataDir, "files");
                filesDir.mkdirs();
                String storedName = new File(fileName.group(1)).getName();
                try (OutputStream out = Files.newOutputStream(new File(filesDir, storedName).toPath())) {
                    out.write(body, headersEnd + 4, next - headersEnd - 4);
                }
                stored.add(storedName);
                log.append(partName).append("=file ").append(storedName).append(" (").append(next - headersEnd - 4).append(" bytes) ");
            } else {
                log.append(partName).append('=').append(new String(body, headersEnd + 4, next - headersEnd - 4, StandardCharsets.UTF_8)).append(' ');
            }
            pos = next;
        }
        return log.append(']').toString();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] error(int code, String message) {
        return ("{\"code\":" + code + ",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: BackendStandIn <dataDir> [port]");
            System.exit(2);
        }
        int port = 18080;
        if (args.length > 1) {
            port = Integer.parseInt(args[1]);
        } else {
            Matcher m = Pattern.compile(":(\\d+)").matcher(load(new File(ASSETS + "domain.properties")).getProperty("base", ""));
            if (m.find()) {
                port = Integer.parseInt(m.group(1));
            }
        }
        BackendStandIn standIn = new BackendStandIn(new File(args[0]), port);
        standIn.start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + ", data in " + new File(args[0]).getAbsolutePath());
    }
}
