// Stand-in for the app's backend (stubs/server): one request and its reply.
// Parses the query string, form, JSON and multipart bodies (URL-decoded) and writes the
// reply envelope {"returnCode","message","content"} (always HTTP 200) or a page or a file.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    // the envelope keeps null values: the client reads "message" and "content" keys
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One uploaded file of a multipart body. */
    public static class Part {
        public String name;
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    private final HttpExchange exchange;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<Part> files = new ArrayList<Part>();
    private Object json;
    private boolean replied;

    Request(HttpExchange exchange) {
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
    }

    // reads the query string and the body; a malformed body fails the request
    void parse() throws IOException {
        parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        parseBody(readAll(exchange.getRequestBody()));
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return path;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A query, form, multipart text or top-level JSON value as text; null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter trimmed, "" when absent. */
    public String text(String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    public Map<String, String> params() {
        return params;
    }

    /** The parsed JSON body (Map, List, String, Double, Boolean), or null. */
    public Object json() {
        return json;
    }

    /** Files of a multipart body, in the order they were sent. */
    public List<Part> files() {
        return files;
    }

    public Store store() {
        return BackendServer.store();
    }

    /**
     * The logged-in user of this request: the session id comes raw in the Authorization header
     * (web views may pass it as the sessionId parameter). An unknown or expired session fails
     * with the message that makes the app log in again.
     */
    public Store.User user() {
        Store.User user = store().userOfSession(sessionId());
        if (user == null) {
            throw new ApiException(Store.NOT_LOGGED_IN);
        }
        return user;
    }

    /** The session id the request carries (Authorization header or sessionId), or null. */
    public String sessionId() {
        String sessionId = header("Authorization");
        if (sessionId == null || sessionId.trim().isEmpty()) {
            sessionId = param("sessionId");
        }
        return sessionId == null ? null : sessionId.trim();
    }

    // ----- replies -----

    public void ok(String message, Object content) throws IOException {
        envelope("Success", message, content);
    }

    public void failure(String message) throws IOException {
        envelope("Failure", message, null);
    }

    public void envelope(String returnCode, String message, Object content) throws IOException {
        Map<String, Object> env = new LinkedHashMap<String, Object>();
        env.put("returnCode", returnCode);
        env.put("message", message);
        env.put("content", content);
        BackendServer.log(method() + " " + path + " -> " + returnCode + (message == null ? "" : " " + message));
        send(200, "application/json;charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    public void html(int status, String html) throws IOException {
        send(status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A file; the download screens read the length from a header named Content_Length. */
    public void file(String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content_Length", String.valueOf(data.length));
        send(200, contentType, data);
    }

    public void send(int status, String contentType, byte[] data) throws IOException {
        if (replied) {
            throw new IllegalStateException("already replied: " + path);
        }
        replied = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    boolean replied() {
        return replied;
    }

    // ----- parsing -----

    private void parseBody(byte[] body) {
        if (body.length == 0) {
            return;
        }
        String type = header("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(body, boundaryOf(header("Content-Type")));
        } else if (type.contains("json")) {
            parseJson(new String(body, StandardCharsets.UTF_8));
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                parseJson(text);
            } else {
                parseUrlEncoded(text);
            }
        }
    }

    private void parseJson(String text) {
        try {
            json = GSON.fromJson(text, Object.class);
        } catch (JsonParseException e) {
            throw new ApiException("请求数据格式错误");
        }
        if (json instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) json).entrySet()) {
                if (entry.getValue() != null) {
                    params.put(String.valueOf(entry.getKey()), asText(entry.getValue()));
                }
            }
        }
    }

    /** JSON numbers come as Double: whole ones are given without ".0". */
    static String asText(Object value) {
        if (value instanceof Double) {
            double d = (Double) value;
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        if (value instanceof Map || value instanceof List) {
            return GSON.toJson(value);
        }
        return String.valueOf(value);
    }

    private void parseUrlEncoded(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        throw new ApiException("请求数据格式错误");
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after the delimiter closes the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            addPart(headers, data);
            pos = next;
        }
    }

    private void addPart(String headers, byte[] data) {
        String name = null;
        String fileName = null;
        String contentType = "application/octet-stream";
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (fileName == null) {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        } else {
            Part part = new Part();
            part.name = name;
            part.fileName = fileName;
            part.contentType = contentType;
            part.data = data;
            files.add(part);
        }
    }

    // value of name="..." in a Content-Disposition line
    private static String attribute(String line, String attr) {
        String key = "; " + attr + "=\"";
        int at = line.indexOf(key);
        if (at < 0) {
            key = ";" + attr + "=\"";
            at = line.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        int to = line.indexOf('"', from);
        return to < 0 ? null : line.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
