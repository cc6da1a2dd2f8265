/*
 * StandInServer: a stand-in for the servers the app talks to, for tests and tries on this machine.
 *
 * The app reaches every server through HttpURLConnection. With the JVM's http.proxyHost and
 * http.proxyPort pointed at this one server (see pointJvmAtMe(), or the -D options that main prints),
 * every request arrives here in proxy form ("GET http://exams.example/x.xml HTTP/1.1") and is answered
 * by the requested host and path, with no change to the URLs in the app:
 *
 *  - Exam files server (any host, GET): serves the file stubs/www/<host>/<path> if it exists,
 *    404 otherwise. The folder is the system property "stubs.www", else stubs/www under the working
 *    directory (Maven runs the tests in the project folder).
 *  - Feedback receiver (POST http://feedback.exams.example/addFeedback): keeps every form field it
 *    received, url-decoded; receivedFeedback() returns them. FeedbackRequestActivity counts a request
 *    as sent once the receiver answers it with a 2xx status; the receiver answers 200 "OK".
 *  - Authentication server (http://authentication.example/ExamLDAPIAM/LDAPIAMServer?mode=...): a licence
 *    server, so the stand-in always refuses: <UserCredentials IsError="true" ErrorDescription="..."/>.
 *    authenticationRequests() shows what reached it.
 *  - Payment result (http://cs.payments.example/MobilePF/GetPaymentResult/?orderID=...): billing, so the
 *    stand-in always answers unpaid: NOT_FOUND. paymentResultRequests() shows the order IDs polled.
 *
 * Only the JDK is used (com.sun.net.httpserver), so it runs from the test class path or on its own:
 *   javac -d /tmp/stubout stubs/java/stubs/StandInServer.java && java -cp /tmp/stubout stubs.StandInServer 8089
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {

    public static final String FEEDBACK_HOST = "feedback.exams.example";
    public static final String FEEDBACK_PATH = "/addFeedback";
    public static final String AUTHENTICATION_HOST = "authentication.example";
    public static final String AUTHENTICATION_PATH = "/ExamLDAPIAM/LDAPIAMServer";
    public static final String PAYMENT_HOST = "cs.payments.example";
    public static final String PAYMENT_RESULT_PATH = "/MobilePF/GetPaymentResult";
    /** The payment-result reply for an order that was not paid (PFCommunicationThread). */
    public static final String UNPAID = "NOT_FOUND";
    /** System property naming the folder served by the exam files server. */
    public static final String WWW_PROPERTY = "stubs.www";

    // What reached the stand-ins, shared by all instances in this class loader (tests read it).
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map<String, String>> AUTH_REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> PAYMENT_REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final ExecutorService executor;
    private final File wwwRoot;
    private final CountDownLatch stopped = new CountDownLatch(1);
    private Map<String, String> savedProxyProperties;

    private StandInServer(HttpServer server, ExecutorService executor, File wwwRoot) {
        this.server = server;
        this.executor = executor;
        this.wwwRoot = wwwRoot;
    }

    // ------------------------------------------------------------------------------------------
    // start / stop
    // ------------------------------------------------------------------------------------------

    /** Starts the stand-in on 127.0.0.1 at the given port (0 = any free port). */
    public static StandInServer start(int port) throws IOException {
        File root = findWwwRoot();
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AtomicInteger threadCount = new AtomicInteger();
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server-" + threadCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        StandInServer standIn = new StandInServer(httpServer, executor, root);
        httpServer.createContext("/", standIn::handle);
        httpServer.setExecutor(executor);
        httpServer.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The folder the exam files server serves. */
    private File wwwRoot() {
        return wwwRoot;
    }

    /** Stops the server and gives the JVM back the proxy settings pointJvmAtMe() replaced. */
    public void stop() {
        restoreJvmProxy();
        server.stop(0);
        executor.shutdownNow();
        stopped.countDown();
    }

    /**
     * Points every HttpURLConnection of this JVM at this server: sets http.proxyHost=127.0.0.1 and
     * http.proxyPort. stop() restores the old values.
     */
    public synchronized StandInServer pointJvmAtMe() {
        if (savedProxyProperties == null) {
            savedProxyProperties = new LinkedHashMap<>();
            for (String key : new String[] {"http.proxyHost", "http.proxyPort"}) {
                savedProxyProperties.put(key, System.getProperty(key));
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /** Puts back the proxy properties that pointJvmAtMe() replaced (nothing if it was not called). */
    public synchronized void restoreJvmProxy() {
        if (savedProxyProperties == null) {
            return;
        }
        for (Map.Entry<String, String> e : savedProxyProperties.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        savedProxyProperties = null;
    }

    // ------------------------------------------------------------------------------------------
    // what reached the stand-ins (for tests)
    // ------------------------------------------------------------------------------------------

    /** Every request handled, as "METHOD http://host/path[?query] -> status", in order. */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** The form fields (url-decoded) of each feedback POST received, in order. */
    public static List<Map<String, String>> receivedFeedback() {
        return copyOf(FEEDBACK);
    }

    /**
     * Waits until at least count feedback posts have arrived. Returns whether they arrived.
     */
    public static boolean awaitFeedback(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (FEEDBACK.size() < count) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    /** The query parameters (url-decoded; repeated ones joined with ",") of each authentication request. */
    public static List<Map<String, String>> authenticationRequests() {
        return copyOf(AUTH_REQUESTS);
    }

    /** A copy of a recorded list of maps, each map read-only. */
    private static List<Map<String, String>> copyOf(List<Map<String, String>> recorded) {
        synchronized (recorded) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> m : recorded) {
                copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
            }
            return copy;
        }
    }

    /** The orderID of each payment-result request received, in order ("" if it had none). */
    public static List<String> paymentResultRequests() {
        synchronized (PAYMENT_REQUESTS) {
            return new ArrayList<>(PAYMENT_REQUESTS);
        }
    }

    /** Forgets everything recorded so far. */
    public static void reset() {
        REQUESTS.clear();
        FEEDBACK.clear();
        AUTH_REQUESTS.clear();
        PAYMENT_REQUESTS.clear();
    }

    // ------------------------------------------------------------------------------------------
    // request handling
    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        int status = 500;
        String host = "";
        URI uri = exchange.getRequestURI();
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        try {
            // The app sends full URLs to a proxy, so the request target names the host.
            host = uri.getHost().toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();

            if (host.equals(FEEDBACK_HOST) && path.equals(FEEDBACK_PATH) && method.equals("POST")) {
                status = receiveFeedback(exchange);
            } else if (host.equals(AUTHENTICATION_HOST) && path.equals(AUTHENTICATION_PATH)) {
                status = refuseAuthentication(exchange);
            } else if (host.equals(PAYMENT_HOST) && path.startsWith(PAYMENT_RESULT_PATH)) {
                status = answerUnpaid(exchange);
            } else if (method.equals("GET")) {
                status = serveFile(exchange, host, path);
            } else {
                drain(exchange);
                status = sendText(exchange, 405, "text/plain; charset=utf-8", "Method not allowed here\n");
            }
        } catch (IOException e) {
            // The client went away before the reply was sent.
            status = -1;
        } catch (RuntimeException e) {
            status = 500;
            try {
                sendText(exchange, 500, "text/plain; charset=utf-8", "Stand-in error: " + e + "\n");
            } catch (IOException ignored) {
                // nothing more to do
            }
        } finally {
            String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
            REQUESTS.add(method + " http://" + host + (uri.getRawPath() == null ? "/" : uri.getRawPath()) + query
                    + " -> " + status);
            exchange.close();
        }
    }

    private int receiveFeedback(HttpExchange exchange) throws IOException {
        String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        decodeForm(body, fields);
        FEEDBACK.add(fields);
        return sendText(exchange, 200, "text/plain; charset=utf-8", "OK\n");
    }

    private int refuseAuthentication(HttpExchange exchange) throws IOException {
        drain(exchange);
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        String mode = params.getOrDefault("mode", "");
        AUTH_REQUESTS.add(params);
        String description = "The licence server refused the request (" + (mode.isEmpty() ? "no mode" : mode) + ")";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<UserCredentials IsError=\"true\" ErrorDescription=\""
                + escapeXml(description) + "\"/>\n";
        return sendText(exchange, 200, "text/xml; charset=utf-8", xml);
    }

    private int answerUnpaid(HttpExchange exchange) throws IOException {
        drain(exchange);
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        PAYMENT_REQUESTS.add(params.getOrDefault("orderID", ""));
        // PFCommunicationThread compares the whole body with "NOT_FOUND": no line end.
        return sendText(exchange, 200, "text/plain; charset=utf-8", UNPAID);
    }

    private int serveFile(HttpExchange exchange, String host, String path) throws IOException {
        drain(exchange);
        File file = new File(new File(wwwRoot, host), path);
        if (!file.isFile()) {
            return sendText(exchange, 404, "text/plain; charset=utf-8", "Not found: http://" + host + path + "\n");
        }
        byte[] content = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName(), content));
        sendBytes(exchange, 200, content);
        return 200;
    }

    private static String contentType(String name, byte[] content) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".xml")) {
            return "text/xml; charset=utf-8";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (lower.endsWith(".wav")) {
            return "audio/wav";
        } else if (content.length > 0 && content[0] == '<') {
            // e.g. a download-code list, whose URL has no extension
            return "text/xml; charset=utf-8";
        }
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------------------------------
    // helpers
    // ------------------------------------------------------------------------------------------

    private static int sendText(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        sendBytes(exchange, status, text.getBytes(StandardCharsets.UTF_8));
        return status;
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        // A positive length makes the server send Content-Length (HttpURLConnection.getContentLength).
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
                buffer.write(chunk, 0, n);
            }
        }
        return buffer.toByteArray();
    }

    private static void drain(HttpExchange exchange) throws IOException {
        readBody(exchange);
    }

    /** Decodes "a=1&b=x+y" into the map; a repeated name keeps all values, joined with ",". */
    private static void decodeForm(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.merge(name, value, (a, b) -> a + "," + b);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%': keep it as sent
        }
    }

    private static String escapeXml(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default:
                    if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
                        b.append(' ');
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.toString();
    }

    /** -Dstubs.www, else stubs/www under the working directory (or one of its parents). */
    private static File findWwwRoot() {
        String configured = System.getProperty(WWW_PROPERTY);
        if (configured != null && !configured.isEmpty()) {
            return new File(configured).getAbsoluteFile();
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs" + File.separator + "www");
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        return new File(dir, "stubs" + File.separator + "www");
    }

    // ------------------------------------------------------------------------------------------
    // command line
    // ------------------------------------------------------------------------------------------

    /** Starts the stand-in on the port given (default 8089) and runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer standIn = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        int p = standIn.port();
        System.out.println("Stand-in servers listening on 127.0.0.1:" + p + ", serving " + standIn.wwwRoot());
        System.out.println("Point a JVM at them:  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + p);
        System.out.println("  (in a test: StandInServer.start(0).pointJvmAtMe())");
        System.out.println("Try:  curl -x http://127.0.0.1:" + p + " http://exams.example/e.driver_DE_Android_v250.xml");
        System.out.flush();
        standIn.stopped.await();
    }
}
