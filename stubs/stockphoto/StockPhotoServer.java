// Stand-in for the remote stock photo search service: searches a folder's images by file name and serves them.
package stockphoto;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StockPhotoServer {
    private final File folder;
    private final HttpServer server;

    public StockPhotoServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/photos/search", this::search);
        server.createContext("/images/", this::image);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // GET /photos/search?query=Q: every image whose file name contains Q, sorted by name.
    private void search(HttpExchange exchange) throws IOException {
        String query = "";
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("query=")) {
                query = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
            }
        }
        File[] files = folder.listFiles();
        Arrays.sort(files);
        List<Map<String, Object>> results = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (contentType(name) != null && name.contains(query.toLowerCase(Locale.ROOT))) {
                String url = imageUrl(file.getName());
                Map<String, Object> credits = new LinkedHashMap<>();
                credits.put("name", file.getName().replaceFirst("\\.[^.]*$", ""));
                credits.put("path", url);
                Map<String, Object> photo = new LinkedHashMap<>();
                photo.put("thumb", url);
                photo.put("regular", url);
                photo.put("full", url);
                photo.put("credits", credits);
                results.add(photo);
            }
        }
        byte[] body = new Gson().toJson(Map.of("results", results)).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    // GET /images/FILE: the file itself with its content type.
    private void image(HttpExchange exchange) throws IOException {
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        String type = contentType(file.getName().toLowerCase(Locale.ROOT));
        if (type == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private String imageUrl(String fileName) {
        try {
            return new URI("http", null, "127.0.0.1", server.getAddress().getPort(), "/images/" + fileName, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return name.endsWith(".png") ? "image/png" : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StockPhotoServer server = new StockPhotoServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        server.start();
        System.out.println(server.baseUrl());
    }
}
