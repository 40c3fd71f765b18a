/*
 * Stand-in servers (stubs/) for the outside hosts the app calls, on this machine: one HTTPS server
 * on 127.0.0.1:443 (certificate stubs/certs/standin.p12, whose names cover all the hosts) that
 * tells the hosts apart by the Host header:
 *   egov.uscis.gov     the case-status page, from the case table stubs/data/cases.tsv
 *   travel.state.gov   the visa bulletin index and month pages from stubs/data/bulletins/, and
 *                      the travel RSS feeds
 *   www.uscis.gov, news.google.com   the news RSS feeds from stubs/data/feeds/
 *   backend.example    the app's own back-end (Backend)
 * The JVM settings -Djdk.net.hosts.file=stubs/certs/hosts and
 * -Djavax.net.ssl.trustStore=stubs/certs/truststore.p12 point the app's fixed URLs here.
 * Control requests (POST /_standin/..., any host) change what it holds, as the real sites change:
 *   case (appReceiptNum, title, description)  a number's new status
 *   lockout (on)                              answer every status request with the lockout page
 *   down (host, on)                           that host answers 503 Service Unavailable
 *   publish (month)                           publish a further month's bulletin as the upcoming one
 *   comingsoon (on)                           list no upcoming bulletin yet
 *   feed (file, title, link, description, pubDate)  a new newest item of a feed
 *   reset                                     back to the data files
 * Start: javac -d target/standin stubs/server/standin/*.java && java -cp target/standin standin.StandInServer
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One handler serves every host. handle() reads the whole request and routes control requests
 * first, then downed hosts, then each host's pages, turning any exception into a 500 that carries
 * its text. Control requests and the page builders that read state lock the server object, so a
 * change such as publish or reset is never seen half-done. The bulletins list keeps the upcoming
 * month at index 0 and the current month at index 1, with older months after them.
 */
public final class StandInServer {
    private static final String BULLETIN_INDEX = "/content/visas/en/law-and-policy/bulletin.html";
    private static final String BULLETIN_PAGES = "/content/visas/en/law-and-policy/bulletin/";

    private final Path data;
    private final Backend backend;
    private final Map<String, String[]> caseOverrides = new HashMap<>();
    private final Map<String, List<String>> feedAdditions = new HashMap<>();
    private final java.util.Set<String> downHosts = new java.util.HashSet<>();
    private List<String> bulletins;
    private boolean lockout;

    private StandInServer(Path root) throws IOException {
        data = root.resolve("stubs/data");
        backend = new Backend(data, Files.createDirectories(root.resolve("target")).resolve("standin-outbox.txt").toString());
        reset();
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(args.length > 0 ? args[0] : "."));
        System.out.println("Stand-in servers listening on https://127.0.0.1:443");
    }

    /** Starts the servers unless something already listens on 127.0.0.1:443. */
    public static synchronized void ensureRunning(Path root) throws Exception {
        // Any connection accepted on the port counts as running, whether or not it is this server.
        try (Socket ignored = new Socket("127.0.0.1", 443)) {
            return;
        } catch (IOException notListening) {
            start(root);
        }
    }

    private static void start(Path root) throws Exception {
        StandInServer standIn = new StandInServer(root);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(root.resolve("stubs/certs/standin.p12").toFile())) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", standIn::handle);
        server.start();
    }

    private synchronized void reset() throws IOException {
        caseOverrides.clear();
        feedAdditions.clear();
        downHosts.clear();
        lockout = false;
        bulletins = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("bulletins/index.txt"))) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) bulletins.add(line.trim());
        }
        backend.reset();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // Control requests are routed before the down check, so a host marked down can still
            // be brought back up.
            if (path.startsWith("/_standin/")) {
                control(path.substring("/_standin/".length()), form(body));
                send(exchange, 200, "text/plain", "ok");
            } else if (isDown(host)) {
                send(exchange, 503, "text/plain", "Service Unavailable");
            } else if (host.equals("backend.example")) {
                Map<String, Object> reply = backend.handle(path, body);
                send(exchange, reply == null ? 404 : 200, "application/json", reply == null ? "{}" : Json.write(reply));
            } else if (host.equals("egov.uscis.gov") && path.equals("/casestatus/mycasestatus.do")) {
                send(exchange, 200, "text/html", caseStatusPage(form(body).get("appReceiptNum")));
            } else if (host.equals("travel.state.gov") && path.equals(BULLETIN_INDEX)) {
                send(exchange, 200, "text/html", bulletinIndex());
            } else if (host.equals("travel.state.gov") && path.startsWith(BULLETIN_PAGES)) {
                String page = bulletinPage(path);
                send(exchange, page == null ? 404 : 200, "text/html", page == null ? "Not found" : page);
            } else if (path.endsWith(".png") && Files.exists(data.resolve("feeds").resolve(Paths.get(path).getFileName()))) {
                byte[] image = Files.readAllBytes(data.resolve("feeds").resolve(Paths.get(path).getFileName()));
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
            } else {
                String feed = feed(host, query == null ? path : path + "?" + query);
                send(exchange, feed == null ? 404 : 200, "application/rss+xml", feed == null ? "Not found" : feed);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private synchronized void control(String what, Map<String, String> p) throws IOException {
        switch (what) {
            case "case":
                caseOverrides.put(p.get("appReceiptNum"), new String[]{p.get("title"), p.get("description")});
                break;
            case "lockout":
                lockout = Boolean.parseBoolean(p.get("on"));
                break;
            case "down":
                if (Boolean.parseBoolean(p.get("on"))) downHosts.add(p.get("host")); else downHosts.remove(p.get("host"));
                break;
            case "publish":
                if (!Files.exists(data.resolve("bulletins/" + p.get("month") + ".txt"))) throw new IOException("no bulletin " + p.get("month"));
                bulletins.remove("coming-soon");
                bulletins.add(0, p.get("month"));
                break;
            case "comingsoon":
                bulletins.remove("coming-soon");
                if (Boolean.parseBoolean(p.get("on"))) bulletins.add(0, "coming-soon");
                break;
            case "feed":
                feedAdditions.computeIfAbsent(p.get("file"), k -> new ArrayList<>())
                        .add(0, String.join("\t", p.get("title"), p.get("link"), p.get("description"), p.get("pubDate")));
                break;
            case "reset":
                reset();
                break;
            default:
                throw new IOException("unknown control " + what);
        }
    }

    private synchronized boolean isDown(String host) {
        return downHosts.contains(host);
    }

    // ---- egov.uscis.gov

    private synchronized String caseStatusPage(String receiptNumber) throws IOException {
        if (lockout) {
            return "<html><body><h1>Access denied</h1><p>Too many attempts. Please try again later.</p></body></html>";
        }
        String[] status = receiptNumber == null ? null : caseOverrides.get(receiptNumber);
        if (status == null && receiptNumber != null) {
            status = lookUpCase(receiptNumber);
        }
        String title = status == null ? "" : escape(status[0]);
        // Any {number} in a status description is replaced with the receipt number that was asked
        // for.
        String description = status == null ? "" : "<p>" + escape(status[1].replace("{number}", receiptNumber)) + "</p>";
        return "<html><head><title>Case Status Online</title></head><body><form>"
                + "<div class=\"container\"><div class=\"box3 uscis-seal\">"
                + "<div class=\"current-status-sec\">Your Current Status: <span class=\"remaining\">+</span>" + title + "</div>"
                + "<div class=\"rows text-center\"><h1>" + title + "</h1>" + description + "</div>"
                + "</div></div></form></body></html>";
    }

    /** The table row for a receipt number: its own line, or a range of the same prefix that holds it. */
    private String[] lookUpCase(String receiptNumber) throws IOException {
        // Receipt numbers of three capitals and ten digits compare correctly as strings. So a row
        // such as ABC0000000100-ABC0000000199 holds ABC0000000150, and the first matching row
        // wins.
        if (!receiptNumber.matches("[A-Z]{3}\\d{10}")) return null;
        for (String line : Files.readAllLines(data.resolve("cases.tsv"))) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\t");
            String[] range = f[0].split("-");
            String first = range[0];
            String last = range.length > 1 ? range[1] : range[0];
            if (receiptNumber.substring(0, 3).equals(first.substring(0, 3))
                    && receiptNumber.compareTo(first) >= 0 && receiptNumber.compareTo(last) <= 0) {
                return new String[]{f[1], f[2]};
            }
        }
        return null;
    }

    // ---- travel.state.gov

    private static String monthPath(String month) {
        YearMonth m = YearMonth.parse(month);
        return BULLETIN_PAGES + m.getYear() + "/visa-bulletin-for-" + m.getMonth().getDisplayName(TextStyle.FULL, Locale.US).toLowerCase(Locale.US) + "-" + m.getYear() + ".html";
    }

    private String title(String month) throws IOException {
        for (String line : Files.readAllLines(data.resolve("bulletins/" + month + ".txt"))) {
            if (line.startsWith("title\t")) return line.substring(6);
        }
        return month;
    }

    private synchronized String bulletinIndex() throws IOException {
        StringBuilder b = new StringBuilder("<html><body><h1>The Visa Bulletin</h1><ul id=\"recent_bulletins\">");
        // With fewer than two entries, get(1) throws, and handle() answers that with a 500.
        String upcoming = bulletins.get(0);
        String current = bulletins.get(1);
        for (String month : new String[]{current, upcoming}) {
            b.append("<li><div>");
            if (month.equals("coming-soon")) {
                b.append("<a href=\"#\" title=\"Coming Soon\">Coming Soon</a>");
            } else {
                b.append("<a href=\"").append(monthPath(month)).append("\" title=\"").append(title(month)).append("\">").append(title(month)).append("</a>");
            }
            b.append("</div></li>");
        }
        b.append("</ul><dl class=\"data_show_hide\"><dt>Older bulletins</dt><dd><ul>");
        for (String month : bulletins) {
            if (month.equals("coming-soon")) continue;
            b.append("<li><p><a href=\"").append(monthPath(month)).append("\" title=\"").append(title(month)).append("\">")
                    .append(title(month)).append("</a></p></li>");
        }
        return b.append("</ul></dd></dl></body></html>").toString();
    }

    private String bulletinPage(String path) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.list(data.resolve("bulletins"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String month = file.getFileName().toString().replace(".txt", "");
                if (month.matches("\\d{4}-\\d{2}") && monthPath(month).equals(path)) {
                    return renderBulletin(Files.readAllLines(file));
                }
            }
        }
        return null;
    }

    private static String renderBulletin(List<String> lines) {
        StringBuilder family = new StringBuilder("<table class=\"visabulletinmaintable\"><tr><th>Family-Sponsored</th><th>All Chargeability Areas Except Those Listed</th><th>CHINA-mainland born</th><th>INDIA</th><th>MEXICO</th><th>PHILIPPINES</th></tr>");
        StringBuilder employment = new StringBuilder("<table class=\"visabulletinemploymenttable\"><tr><th>Employment-based</th><th>All Chargeability Areas Except Those Listed</th><th>CHINA-mainland born</th><th>EL SALVADOR GUATEMALA HONDURAS</th><th>INDIA</th><th>MEXICO</th><th>PHILIPPINES</th></tr>");
        String title = "";
        for (String line : lines) {
            String[] f = line.split("\t");
            if (f[0].equals("title")) title = f[1];
            if (!f[0].equals("family") && !f[0].equals("employment")) continue;
            StringBuilder row = f[0].equals("family") ? family : employment;
            row.append("<tr>");
            for (int k = 1; k < f.length; k++) row.append("<td>").append(escape(f[k])).append("</td>");
            row.append("</tr>");
        }
        return "<html><body><h1>" + escape(title) + "</h1>" + family + "</table>" + employment + "</table></body></html>";
    }

    // ---- RSS feeds

    private synchronized String feed(String host, String pathAndQuery) throws IOException {
        // A literal plus is turned into %2B before decoding, so it is kept rather than read as a
        // space. A feed line then matches either the raw or the decoded path.
        String decoded = URLDecoder.decode(pathAndQuery.replace("+", "%2B"), "UTF-8");
        for (String line : Files.readAllLines(data.resolve("feeds/index.txt"))) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 3 || !f[0].equals(host)) continue;
            if (f[1].equals(pathAndQuery) || f[1].equals(decoded)) {
                // Items added by control requests come first, newest first, ahead of the file's
                // own items.
                List<String> items = new ArrayList<>(feedAdditions.getOrDefault(f[2], new ArrayList<>()));
                items.addAll(Files.readAllLines(data.resolve("feeds/" + f[2])));
                StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>")
                        .append(escape(f[2])).append("</title><link>https://").append(host).append("</link>");
                for (String item : items) {
                    String[] i = item.split("\t");
                    if (i.length < 4) continue;
                    b.append("<item><title>").append(escape(i[0])).append("</title><link>").append(escape(i[1]))
                            .append("</link><description>").append(escape(i[2])).append("</description><pubDate>")
                            .append(escape(i[3])).append("</pubDate></item>");
                }
                return b.append("</channel></rss>").toString();
            }
        }
        return null;
    }

    // ---- helpers

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
