// Stand-in for the app search service (GET search, suggest and event under
// https://sprintzone.partners.quixey.com/1.0/), which can't be had here. It serves HTTPS on
// 127.0.0.1:443 (-Dsearch.port=N for another port) with a certificate made at start-up for that
// host name; the client JVM maps the name to this machine (-Djdk.net.hosts.file=
// stubs/server/data/search/hosts) and trusts the certificate (trustInThisJvm, or the trust store
// file install() writes). Answers are computed from the apps of <data>/search/catalogue.tsv (a
// header line names the columns); the partner id and secret are ignored. JDK only.
package com.evdaro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SearchHandler implements StandInServer.Part, HttpHandler {

    public static final String HOST = "sprintzone.partners.quixey.com";
    private static final char[] PASS = "stand-in".toCharArray();

    private final List<Map<String, String>> mEvents = new CopyOnWriteArrayList<>();
    private final AtomicInteger mIds = new AtomicInteger();
    private File mCatalogue;
    private KeyStore mTrust;
    private HttpsServer mServer;

    /** As a part of StandInServer: serves the search service next to it and writes the trust store. */
    @Override
    public void install(StandInServer server) throws Exception {
        try {
            start(server.getDataDir(), Integer.getInteger("search.port", 443));
        } catch (BindException e) {
            // e.g. port 443 without root, or taken by a test: the content server goes on without it
            System.out.println("search stand-in not started: " + e);
            return;
        }
        File trust = new File(System.getProperty("java.io.tmpdir"), "search-stand-in-trust.p12");
        try (OutputStream out = new FileOutputStream(trust)) {
            mTrust.store(out, PASS);
        }
        System.out.println("search stand-in on https://" + HOST + " = 127.0.0.1:" + mServer.getAddress().getPort()
                + "; its clients run with -Djdk.net.hosts.file=" + new File(server.getDataDir(), "search/hosts").getAbsolutePath()
                + " -Djavax.net.ssl.trustStore=" + trust + " -Djavax.net.ssl.trustStorePassword=" + new String(PASS));
    }

    public void start(File dataDir, int port) throws Exception {
        mCatalogue = new File(dataDir, "search/catalogue.tsv");
        File keys = File.createTempFile("search-stand-in", ".p12");
        keys.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASS),
                "-alias", "search", "-keyalg", "EC", "-validity", "2", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASS);
        }
        keys.delete();
        mTrust = KeyStore.getInstance("PKCS12", "SUN");
        mTrust.load(null, null);
        mTrust.setCertificateEntry("search", store.getCertificate("search"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/1.0/", this);
        mServer.start();
    }

    /** Makes this JVM's https connections trust the certificate (only it), with the JDK's own TLS. */
    public void trustInThisJvm() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(mTrust);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The query parameters of the click events received, oldest first. */
    public List<Map<String, String>> getEvents() {
        return mEvents;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String endpoint = ex.getRequestURI().getPath().substring("/1.0/".length());
        String session = q.get("session_id");
        StringBuilder answer = new StringBuilder("{\"session_id\":")
                .append(json(session != null ? session : "session-" + mIds.incrementAndGet()))
                .append(",\"search_id\":").append(json("search-" + mIds.incrementAndGet()));
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 10;
        if ("search".equals(endpoint)) {
            search(q, limit, answer);
        } else if ("suggest".equals(endpoint)) {
            String prefix = q.getOrDefault("q", "").toLowerCase();
            List<String> names = new ArrayList<>();
            for (Map<String, String> app : catalogue()) {
                if (app.get("name").toLowerCase().startsWith(prefix) && names.size() < limit) {
                    names.add("{\"app\":{\"name\":" + json(app.get("name")) + "}}");
                }
            }
            answer.append(",\"suggestions\":[").append(String.join(",", names)).append(']');
        } else if ("event".equals(endpoint)) {
            mEvents.add(q);
            System.out.println("search event: " + q);
        } else {
            StandInServer.send(ex, 404, "text/plain", ("no endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.send(ex, 200, "application/json", answer.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    private void search(Map<String, String> q, int limit, StringBuilder answer) throws IOException {
        List<String> words = words(q.getOrDefault("q", ""));
        List<Map<String, String>> hits = find(q, words);
        String correction = null;
        if (hits.isEmpty() && !"0".equals(q.get("fix_spelling"))) {
            // No hits: each word that no app has is replaced by the closest word the apps have.
            Set<String> known = new LinkedHashSet<>();
            for (Map<String, String> app : catalogue()) {
                known.addAll(words(text(app)));
            }
            List<String> fixed = new ArrayList<>();
            for (String word : words) {
                String best = word;
                int bestDistance = known.contains(word) ? 0 : Math.max(1, word.length() / 3) + 1;
                for (String candidate : known) {
                    int d = distance(word, candidate);
                    if (d < bestDistance) {
                        best = candidate;
                        bestDistance = d;
                    }
                }
                fixed.add(best);
            }
            if (!fixed.equals(words)) {
                hits = find(q, fixed);
                correction = hits.isEmpty() ? null : String.join(" ", fixed);
            }
        }
        List<String> results = new ArrayList<>();
        for (Map<String, String> app : hits.subList(0, Math.min(limit, hits.size()))) {
            results.add(result(app));
        }
        answer.append(",\"results\":[").append(String.join(",", results)).append("],\"spell_correction\":")
                .append(json(correction));
    }

    /** The apps that have every word and pass the price bounds and the game facet; sponsored ones (with a dest_url) first. */
    private List<Map<String, String>> find(Map<String, String> q, List<String> words) throws IOException {
        boolean games = q.getOrDefault("facets", "").replace(" ", "").contains("\"android/is_game\":true");
        List<Map<String, String>> sponsored = new ArrayList<>();
        List<Map<String, String>> others = new ArrayList<>();
        for (Map<String, String> app : catalogue()) {
            int cents = Integer.parseInt(app.get("cents"));
            boolean match = !words.isEmpty() && words(text(app)).containsAll(words)
                    && (!q.containsKey("min_cents") || cents >= Integer.parseInt(q.get("min_cents")))
                    && (!q.containsKey("max_cents") || cents <= Integer.parseInt(q.get("max_cents")))
                    && (!games || "yes".equals(app.get("game")));
            if (match) {
                (app.get("dest_url").isEmpty() ? others : sponsored).add(app);
            }
        }
        sponsored.addAll(others);
        return sponsored;
    }

    /** One result as the service gives it: developer, short_desc, editions[0], and ad_attributes if sponsored. */
    private static String result(Map<String, String> app) {
        String icon = "http://127.0.0.1:" + StandInServer.PORT + "/img/live_" + ("yes".equals(app.get("game")) ? "games" : "apps") + ".png";
        String result = "{\"developer\":{\"name\":" + json(app.get("developer")) + "},\"short_desc\":" + json(app.get("short_desc"))
                + ",\"editions\":[{\"id\":" + json(app.get("id")) + ",\"name\":" + json(app.get("name"))
                + ",\"cents\":" + app.get("cents") + ",\"rating\":" + app.get("rating") + ",\"icon_url\":" + json(icon)
                + ",\"custom\":{\"url\":" + json("market://details?id=" + app.get("package"))
                + ",\"features\":{\"package_name\":" + json(app.get("package")) + "}}}]";
        if (!app.get("dest_url").isEmpty()) {
            result += ",\"sponsored\":true,\"ad_attributes\":{\"dest_url\":" + json(app.get("dest_url")) + "}";
        }
        return result + "}";
    }

    /** The catalogue's apps, each a map from column name to value ("" where a line has none). */
    private List<Map<String, String>> catalogue() throws IOException {
        List<String> lines = Files.readAllLines(mCatalogue.toPath(), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        List<Map<String, String>> apps = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t");
            Map<String, String> app = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                app.put(columns[i], i < values.length ? values[i].trim() : "");
            }
            apps.add(app);
        }
        return apps;
    }

    private static String text(Map<String, String> app) {
        return app.get("name") + " " + app.get("developer") + " " + app.get("short_desc") + " " + app.get("keywords");
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase().split("[^a-z0-9]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static String json(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    /** Edit distance (Levenshtein). */
    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }
}
