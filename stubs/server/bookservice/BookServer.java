/*
 * start binds a free port on the loopback address and returns the base URL that handle serves. A
 * request that lacks any of the six identity headers gets 401 and is not recorded. Any other
 * request has its form or multipart fields, plus USERID, recorded under the first path segment
 * once they are parsed; received returns a copy of that list. Copy counts and stored annotation
 * files are keyed by user and the id_konten field, while anotasi takes the book ID from the path.
 * Book content is the PDF named by the path, AES-encrypted with the first 16 bytes of the
 * passphrase's SHA-1 digest.
 */
package bookservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the book service behind https://books.example/api/wl/ that the
 * reader app talks to. Serves encrypted book content, counts text copies per
 * user and book, stores annotation files, and records every accepted request.
 */
public class BookServer {
    private static final String[] HEADERS = {"CLIENTID", "UUID", "OS", "VERSIONCODE", "USERID", "KEY"};
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final String OK = "{\"code\":200}";
    private static final String LIMIT = "{\"code\":403,\"message\":\"Batas salin habis\"}";

    private final File booksDir;
    private final String passphrase;
    private final int copyLimit;
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private final Map<String, Integer> copies = new ConcurrentHashMap<>();
    private final Map<String, byte[]> annotations = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public BookServer(File booksDir, String passphrase, int copyLimit) {
        this.booksDir = booksDir;
        this.passphrase = passphrase;
        this.copyLimit = copyLimit;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/api/wl/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/wl/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<Map<String, String>> received(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint, List.of()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            for (String h : HEADERS) {
                if (ex.getRequestHeaders().getFirst(h) == null) {
                    send(ex, 401, "text/plain", new byte[0]);
                    return;
                }
            }
            String user = ex.getRequestHeaders().getFirst("USERID");
            String[] path = ex.getRequestURI().getPath().substring("/api/wl/".length()).split("/");
            String endpoint = path[0];
            String arg = path.length > 1 ? path[1] : "";
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> f = new LinkedHashMap<>();
            f.put("USERID", user);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type, f);
            } else {
                form(new String(body, StandardCharsets.UTF_8), f);
            }
            received.computeIfAbsent(endpoint, k -> new CopyOnWriteArrayList<>()).add(f);
            String key = user + "\n" + f.get("id_konten");
            switch (endpoint) {
                case "requestKonten": {
                    File book = new File(booksDir, arg + ".pdf");
                    if (arg.isEmpty() || !book.isFile()) {
                        send(ex, 404, "text/plain", new byte[0]);
                    } else {
                        send(ex, 200, "application/octet-stream", encrypt(Files.readAllBytes(book.toPath())));
                    }
                    return;
                }
                case "copyTextInfo":
                    json(ex, copy(key, "input".equals(f.get("type"))));
                    return;
                case "saveAnotasiUpload":
                    String xfdf = f.get("file_anotasi");
                    if (xfdf != null) {
                        annotations.put(key, xfdf.getBytes(StandardCharsets.UTF_8));
                    }
                    json(ex, OK);
                    return;
                case "userAnotasiDelete":
                    annotations.remove(key);
                    json(ex, OK);
                    return;
                case "anotasi": {
                    byte[] data = annotations.get(user + "\n" + arg);
                    if (data == null) {
                        send(ex, 404, "text/plain", new byte[0]);
                    } else {
                        send(ex, 200, "application/vnd.adobe.xfdf", data);
                    }
                    return;
                }
                case "updateReadStatus":
                case "bookReturn":
                case "bookReturnError":
                    json(ex, OK);
                    return;
                default:
                    send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * A query reports how many copies are left, and a take counts one copy. Example: with a limit
     * of 3 and two copies taken, a query returns sisa 1, and a take returns 200 and leaves none.
     * Any call after that returns the 403 body.
     */
    private synchronized String copy(String key, boolean take) {
        int left = copyLimit - copies.getOrDefault(key, 0);
        if (left <= 0) {
            return LIMIT;
        }
        if (take) {
            copies.merge(key, 1, Integer::sum);
            return OK;
        }
        return "{\"code\":200,\"sisa\":\"" + left + "\"}";
    }

    private byte[] encrypt(byte[] plain) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-1").digest(passphrase.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        return cipher.doFinal(plain);
    }

    private static void form(String body, Map<String, String> f) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String type, Map<String, String> f) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            Matcher m = NAME.matcher(head);
            if (!m.find()) {
                continue;
            }
            String name = m.group(1);
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            f.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
