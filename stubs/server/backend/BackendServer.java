// Stand-in for the app's backend (stubs/server): a small working replacement on the JDK's
// HTTP server, state in memory (Store), seeded from /backend/seed.json. It listens on the
// loopback address, port 80, and port 443 with TLS (Tls) for the hosts the app names with https;
// the hosts file stubs/hosts (-Djdk.net.hosts.file) points every host the app names there. Tests start it in-process and read its state through the hooks
// below; main() runs it on its own.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLSocketFactory;

public class BackendServer {

    public static final int PORT = 80;
    public static final int HTTPS_PORT = 443;

    /** The endpoints of one area (path prefix). */
    public interface Endpoint {
        void handle(Request r) throws Exception;
    }

    /** Requests and test hooks run one at a time under this lock. */
    public static final Object LOCK = new Object();

    private static final Map<String, Endpoint> routes = new LinkedHashMap<String, Endpoint>();
    private static final Rsa rsa = new Rsa();
    private static Store store;
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    /**
     * The areas and their path prefixes. The longest matching prefix wins. An area is a class
     * with a static register() that calls route(prefix, endpoint) for its prefixes.
     */
    private static void registerAreas() {
        UserApi.register();      // /u/, /mobile/info, /a/, /f/
        PageApi.register();      // /protocol/ pages, /files/, /scfreight/download/
        CargoApi.register();     // /o/cargo, /o/order
        TaskApi.register();      // /o/task, /o/ship, /o/evaluate
        WalletApi.register();    // /p/, /scfreight/wallet, /scfreight/pinganpay
        LegacyApi.register();    // /scfreight/ (the rest), /mobile/home, /mobile/qcode
        BankApi.register();      // /corporbank/ (the bank's fund-verify server, over https)
    }

    /** Sends requests whose path starts with prefix to endpoint. */
    public static void route(String prefix, Endpoint endpoint) {
        routes.put(prefix, endpoint);
    }

    /** Starts the server on 127.0.0.1:80 and :443 with the seed data; a second call does nothing. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        // the captcha is drawn with java.awt, without a display
        System.setProperty("java.awt.headless", "true");
        synchronized (LOCK) {
            store = Store.seeded();
        }
        routes.clear();
        registerAreas();
        try {
            // -Dbackend.address picks another loopback address (with a hosts file to match)
            String address = System.getProperty("backend.address", "127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), PORT), 0);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(Tls.serverContext()));
        } catch (Exception e) {
            throw new IllegalStateException("cannot listen on ports " + PORT + " and " + HTTPS_PORT + ": " + e.getMessage(), e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread t = new Thread(task, "backend");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };
        http.setExecutor(executor);
        http.createContext("/", handler);
        http.start();
        https.setExecutor(executor);
        https.createContext("/", handler);
        https.start();
        log("listening on " + http.getAddress() + " and " + https.getAddress() + " (https)");
    }

    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        http = null;
        https = null;
        executor = null;
        log("stopped");
    }

    public static synchronized boolean isRunning() {
        return http != null;
    }

    /** Starts it and waits (for manual runs). */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    static void log(String message) {
        System.out.println("[backend] " + message);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Request r = new Request(exchange);
        try {
            r.parse();
            Endpoint endpoint = endpointFor(r.path());
            if (endpoint == null) {
                log(r.method() + " " + r.path() + " -> 404");
                r.html(404, "<html><body>404 Not Found</body></html>");
                return;
            }
            synchronized (LOCK) {
                endpoint.handle(r);
            }
            if (!r.replied()) {
                throw new IllegalStateException("no reply for " + r.path());
            }
        } catch (ApiException e) {
            if (!r.replied()) {
                r.failure(e.getMessage());
            }
        } catch (Exception e) {
            log(r.method() + " " + r.path() + " failed: " + e);
            e.printStackTrace(System.out);
            if (!r.replied()) {
                r.html(500, "<html><body>500 " + e + "</body></html>");
            }
        } finally {
            exchange.close();
        }
    }

    private static Endpoint endpointFor(String path) {
        String best = null;
        for (String prefix : routes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : routes.get(best);
    }

    // ----- state and test hooks -----

    /** The server's state; hold LOCK while changing it from a test. */
    public static Store store() {
        return store;
    }

    static Rsa rsa() {
        return rsa;
    }

    /** Back to the seed data (the RSA key stays, so keys the app holds stay valid). */
    public static void reset() {
        synchronized (LOCK) {
            store = Store.seeded();
        }
    }

    /** Sockets that trust the server's https certificate (HttpsURLConnection.setDefaultSSLSocketFactory). */
    public static SSLSocketFactory trustingSocketFactory() {
        try {
            return Tls.clientSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's public key as /u/user/syncPubKey answers it. */
    public static String publicKeyBase64() {
        return rsa.publicKeyBase64();
    }

    /** A password encrypted as the app sends it (RSA under the server's public key, Base64). */
    public static String encryptPassword(String plain) {
        return rsa.encrypt(plain);
    }

    /** The last SMS code sent to this mobile, whatever its check type; null if none. */
    public static String lastSmsCode(String mobile) {
        synchronized (LOCK) {
            return store.lastSms.get(mobile);
        }
    }

    /** The SMS code still valid for this mobile and check type (login, findPassword, register). */
    public static String lastSmsCode(String mobile, String checkType) {
        synchronized (LOCK) {
            Store.Code code = store.smsCodes.get(mobile + "/" + checkType);
            return code == null ? null : code.value;
        }
    }

    /** The token of the last captcha drawn. */
    public static String lastCaptchaToken() {
        synchronized (LOCK) {
            return store.lastCaptchaToken;
        }
    }

    /** The text of a captcha still unused; null if none. */
    public static String lastCaptcha(String cToken) {
        synchronized (LOCK) {
            Store.Code code = store.captchas.get(cToken);
            return code == null ? null : code.value;
        }
    }

    /** Ends a session as a timeout would; the app's next request logs in again. */
    public static void expireSession(String sessionId) {
        synchronized (LOCK) {
            store.sessions.remove(sessionId);
        }
    }

    /** Ends every session (bindings stay, so the app can log in again with its binding code). */
    public static void expireAllSessions() {
        synchronized (LOCK) {
            store.sessions.clear();
        }
    }

    /** While set, /mobile/info refuses with this message (site upgrade); null clears it. */
    public static void setUpgradeMessage(String message) {
        synchronized (LOCK) {
            store.upgradeMessage = message;
        }
    }
}
