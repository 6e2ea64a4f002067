/*
 * Stand-in for the app's support web site, which can't be reached here: the news and tutorial
 * JSON files that settings/JsonManager reads (<base>/os4support/lastUpdate.json, news.json,
 * tutorials.json) and the videos that NewsAction and TutoVideo link to (<base>/os4support//videos/<file>).
 * It serves the files of the folder given on the command line at their paths under it (repeated
 * slashes count as one). When the folder has no lastUpdate.json beside a news.json or tutorials.json,
 * it answers {"tutorial": "<seconds>", "news": "<seconds>"} from those two files' modification times,
 * so the app fetches them again after either one changes.
 * Run (JDK only, loopback): java stubs/servers/SupportSiteServer.java <port> <folder>
 * e.g. with stubs/servers/support-data: the app's support address is then http://127.0.0.1:<port>/os4support/
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SupportSiteServer {

    private static File root;

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java SupportSiteServer.java <port> <folder>");
            System.exit(2);
        }
        root = new File(args[1]).getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", SupportSiteServer::handle);
        server.start();
        System.out.println("Support site stand-in on http://127.0.0.1:" + args[0] + "/ serving " + root);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            File file = new File(root, path).getCanonicalFile();
            byte[] body = null;
            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(exchange, 405, "method not allowed".getBytes(StandardCharsets.UTF_8), "text/plain", false);
                return;
            }
            if (file.toPath().startsWith(root.toPath()) && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (file.getName().equals("lastUpdate.json")) {
                body = lastUpdate(file.getParentFile());
            }
            if (body == null) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain", false);
                return;
            }
            String type = file.getName().endsWith(".json") ? "application/json; charset=utf-8" : URLConnection.guessContentTypeFromName(file.getName());
            if (type == null && file.getName().endsWith(".mp4")) {
                type = "video/mp4";
            }
            send(exchange, 200, body, type != null ? type : "application/octet-stream", method.equals("HEAD"));
        } finally {
            exchange.close();
        }
    }

    /** Update times (seconds) of news.json and tutorials.json in dir, or null if it has neither. */
    private static byte[] lastUpdate(File dir) {
        File news = new File(dir, "news.json");
        File tutorials = new File(dir, "tutorials.json");
        if (!dir.toPath().startsWith(root.toPath()) || (!news.isFile() && !tutorials.isFile())) {
            return null;
        }
        String json = "{\"tutorial\": \"" + tutorials.lastModified() / 1000 + "\", \"news\": \"" + news.lastModified() / 1000 + "\"}";
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType, boolean headOnly) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (headOnly) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
