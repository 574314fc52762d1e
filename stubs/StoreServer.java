/*
 * Stand-in for the store's hosts (bookstore.example, media.example) and the push server, which
 * can't be had here. Serves the files of a folder by their path (book zips, images), and takes the
 * push server's two posts, /savefcmtoken and /pushAnalytics, appending each body to posts.log in
 * that folder. The app reaches it for the store through the JVM's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) and for pushes through -Dpush.server.
 * Run: java stubs/StoreServer.java PORT FOLDER
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class StoreServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int code = 200;
            byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
            Path file = folder.resolve(path.substring(1)).normalize();
            if ("POST".equals(exchange.getRequestMethod())
                    && (path.equals("/savefcmtoken") || path.equals("/pushAnalytics"))) {
                String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (StoreServer.class) {
                    Files.write(folder.resolve("posts.log"), (path + " " + posted.trim() + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            } else if ("GET".equals(exchange.getRequestMethod()) && file.startsWith(folder) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + code);
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("serving " + folder + " on 127.0.0.1:" + port);
    }
}
