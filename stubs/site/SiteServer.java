package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the two servers that the app reaches and that can't be had here: the music site
 * (PlanA's baseUrl) and the update server (Splash's zk.json). It runs on a loopback port on the
 * JDK's HTTP server, and {@link #useAsProxy()} points the JVM's HTTP proxy at it, so the app's
 * URLs stay as written; it answers proxied (absolute) and plain requests alike.
 *
 * Its data is a folder. catalogue.tsv holds the tracks, one a line, tab-separated: the category
 * as PlanA sends it (such as "new.php?sort=0"), "Artist - Title", duration, bitrate and file
 * path. A request with a "start=N" parameter gets a page of that category built from the
 * catalogue, PAGE_SIZE rows from row N, in the markup that PlanA and PlanB parse; "search" lists
 * the tracks whose title holds every word of "q", in any case. Any other path is the folder's
 * file, served as it is, else 404.
 */
public class SiteServer {
    public static final int PAGE_SIZE = 30;

    /** Every request's URI, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final File folder;
    private final HttpServer server;

    public SiteServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends the JVM's plain HTTP requests, whatever their host, to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        String path = uri.getPath();
        Map<String, String> params = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
            }
        }
        File file = new File(folder, path);
        if (params.containsKey("start")) {
            int start = Integer.parseInt(params.remove("start"));
            StringBuilder category = new StringBuilder(path.substring(1));
            String separator = "?";
            for (Map.Entry<String, String> param : params.entrySet()) {
                category.append(separator).append(param.getKey()).append('=').append(param.getValue());
                separator = "&";
            }
            String words = path.equals("/search") && params.containsKey("q")
                    ? URLDecoder.decode(params.get("q"), "UTF-8") : null;
            send(exchange, 200, "text/html; charset=utf-8",
                    page(tracks(category.toString(), words), start).getBytes(StandardCharsets.UTF_8));
        } else if (file.isFile()) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The catalogue's rows of a category, or with words given, every track whose title holds them. */
    private List<String[]> tracks(String category, String words) throws IOException {
        Map<String, String[]> found = new LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(folder, "catalogue.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] row = line.split("\t");
            if (row.length < 5) {
                continue;
            }
            boolean matches = words == null ? row[0].equals(category) : !words.trim().isEmpty();
            if (words != null) {
                for (String word : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                    matches &= row[1].toLowerCase(Locale.ROOT).contains(word);
                }
            }
            if (matches) {
                found.putIfAbsent(row[4], row);
            }
        }
        return new ArrayList<>(found.values());
    }

    private static String page(List<String[]> tracks, int start) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><body><table>\n");
        for (int i = start; i < Math.min(tracks.size(), start + PAGE_SIZE); i++) {
            String[] row = tracks.get(i);
            html.append("<tr><td class=\"play\" id=\"").append(escape(row[4]))
                    .append("\" data-file=\"").append(escape(row[4]))
                    .append("\" data-title=\"").append(escape(row[1])).append("\"></td>")
                    .append("<td class=\"song-time\"><span><b>").append(escape(row[2]))
                    .append("</b></span><br><span><b>").append(escape(row[3]))
                    .append("</b></span></td></tr>\n");
        }
        return html.append("</table></body></html>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
