// Stand-in for the app's ad server, which can't be had here. Run from the project's root: java stubs/AdServer.java
// GET /config serves stubs/config.json, GET /report?action=..&id=.. is printed and answered 204,
// any other GET serves the file of stubs/ by that name.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = Path.of("stubs", path.equals("/config") ? "config.json" : path.substring(1));
            if (path.equals("/report")) {
                System.out.println("report: " + exchange.getRequestURI().getQuery());
                exchange.sendResponseHeaders(204, -1);
            } else if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Ad server on http://localhost:8080/");
    }
}
