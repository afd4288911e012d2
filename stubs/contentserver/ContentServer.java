/*
 * Stand-in for the app's content server (its own backend, which can't be had here): answers the
 * three requests of api.ContentApi from the image files held under data/, and serves those files.
 *
 * Run from the repo root:  java stubs/contentserver/ContentServer.java [port]   (port 8089 by default,
 * as in ApiClient.BASE_URL). It reads stubs/contentserver/data (or ./data when run from its own
 * folder; a second argument names another data folder).
 *
 *   GET /api.php?action=gettshirts&category=<shirt type key>  -> {"<shirt type key>": [urls]}
 *   GET /api.php?action=getallbackgrounds                     -> {"background": [urls]}
 *   GET /api.php?action=getalltextures                        -> {"texture": [urls]}
 *   GET /files/<folder>/<n>.png                               -> the image
 *
 * A shirt type key is looked up as its letters only, lower case: "Sport's Jacket" -> tshirts/sportsjacket.
 * URLs look like http://localhost:8089/files/tshirts/sportsjacket/1.png: their only digits are the
 * port and the file's number, as the app sorts them by all the digits read as one number.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class ContentServer {

    static int port;
    static Path dataDir;

    public static void main(String[] args) throws IOException {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        if (args.length > 1) {
            dataDir = Paths.get(args[1]);
        } else {
            dataDir = Paths.get("stubs", "contentserver", "data");
            if (!Files.isDirectory(dataDir)) {
                dataDir = Paths.get("data");
            }
        }
        dataDir = dataDir.toAbsolutePath().normalize();
        if (!Files.isDirectory(dataDir)) {
            System.err.println("No data folder: run from the repo root, or pass it as the second argument.");
            System.exit(1);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api.php", ContentServer::handleApi);
        server.createContext("/files/", ContentServer::handleFile);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Content server stand-in on http://localhost:" + port + "/ serving " + dataDir);
    }

    static void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String action = query.getOrDefault("action", "");
        String key;
        String folder;
        if (action.equals("gettshirts")) {
            key = query.getOrDefault("category", "");
            folder = "tshirts/" + key.toLowerCase().replaceAll("[^a-z]", "");
        } else if (action.equals("getallbackgrounds")) {
            key = "background";
            folder = "background";
        } else if (action.equals("getalltextures")) {
            key = "texture";
            folder = "texture";
        } else {
            send(exchange, 404, "application/json", "{\"error\":\"unknown action\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }

        StringBuilder json = new StringBuilder("{").append(quote(key)).append(":[");
        List<String> names = listImages(dataDir.resolve(folder));
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                json.append(',');
            }
            json.append(quote("http://localhost:" + port + "/files/" + folder + "/" + names.get(i)));
        }
        json.append("]}");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void handleFile(HttpExchange exchange) throws IOException {
        String rel = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = dataDir.resolve(rel).normalize();
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    /**
     * The folder's images named by a number only (1.png, 2.png, ...), in name order as a directory
     * listing gives them (10.png before 2.png: the app sorts by number); none if the folder is
     * missing.
     */
    static List<String> listImages(Path folder) throws IOException {
        List<String> names = new ArrayList<>();
        if (!folder.normalize().startsWith(dataDir) || !Files.isDirectory(folder)) {
            return names;
        }
        try (Stream<Path> files = Files.list(folder)) {
            files.map(p -> p.getFileName().toString())
                    .filter(n -> n.matches("\\d+\\.png"))
                    .sorted()
                    .forEach(names::add);
        }
        return names;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equalsIgnoreCase("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
