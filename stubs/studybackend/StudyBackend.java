package studybackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the study backend, which can't be had here: a small HTTP server on this
 * machine's loopback address. Participants come from a list file (one "code group" per line).
 * Basic auth carries the participant code as name and password. It serves:
 * GET login (200 with the group word, 401 for an unknown code, 429 once one address has failed
 * five times in a row), GET user storage (the JSON last posted, 404 when none), POST user
 * storage (stores the JSON body) and POST submit (form field jsonDocument, kept per participant).
 * It prints one line per request.
 */
public class StudyBackend implements HttpHandler {

    private static final int MAX_FAILED_LOGINS = 5;

    private final Map<String, String> groups = new HashMap<String, String>();
    private final Map<String, String> storage = new HashMap<String, String>();
    private final Map<String, List<String>> answers = new HashMap<String, List<String>>();
    private final Map<String, Integer> failedLogins = new HashMap<String, Integer>();
    private final String loginPath;
    private final String storagePath;
    private final String submitPath;
    private final HttpServer server;

    /**
     * Starts serving on 127.0.0.1 at the given port (0 picks a free one) with the app's paths.
     */
    public StudyBackend(File participants, int port, String loginPath, String storagePath, String submitPath)
            throws IOException {
        for (String line : Files.readAllLines(participants.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2) {
                groups.put(parts[0], parts[1]);
            }
        }
        this.loginPath = loginPath;
        this.storagePath = storagePath;
        this.submitPath = submitPath;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The base URL that the app's api paths are appended to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The answer documents submitted for a participant, oldest first. */
    public synchronized List<String> answersOf(String code) {
        List<String> list = answers.get(code);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** The user storage last posted for a participant, or null. */
    public synchronized String storageOf(String code) {
        return storage.get(code);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        String code = participant(exchange);
        String body = read(exchange.getRequestBody());
        int status;
        String reply = "";

        if (path.equals(loginPath) && method.equals("GET")) {
            int failed = failedLogins.containsKey(address) ? failedLogins.get(address) : 0;
            if (failed >= MAX_FAILED_LOGINS) {
                status = 429;
            } else if (code == null) {
                failedLogins.put(address, failed + 1);
                status = 401;
            } else {
                failedLogins.remove(address);
                status = 200;
                reply = groups.get(code);
            }
        } else if (code == null) {
            status = 401;
        } else if (path.equals(storagePath) && method.equals("GET")) {
            reply = storage.get(code);
            status = reply == null ? 404 : 200;
        } else if (path.equals(storagePath) && method.equals("POST")) {
            storage.put(code, body);
            status = 200;
        } else if (path.equals(submitPath) && method.equals("POST")) {
            String document = formField(body, "jsonDocument");
            if (document == null) {
                status = 400;
            } else {
                if (!answers.containsKey(code)) {
                    answers.put(code, new ArrayList<String>());
                }
                answers.get(code).add(document);
                status = 200;
                body = document;
            }
        } else {
            status = 404;
        }

        System.out.println("[backend] " + method + " " + path + " participant=" + code + " -> " + status
                + (body.isEmpty() ? "" : " " + body));
        byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The listed participant code from Basic auth (code as name and password), or null. */
    private String participant(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String name = pair.substring(0, colon);
        return name.equals(pair.substring(colon + 1)) && groups.containsKey(name) ? name : null;
    }

    private static String formField(String form, String name) throws IOException {
        for (String field : form.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0 && URLDecoder.decode(field.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(field.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
