/*
 * Stand-in for the Giphy service: an HTTP server on loopback (a free port) that answers
 * /v1/gifs/trending in Giphy's response shape with the .gif files of the folder it is given, and
 * serves those files under /media/<name>. A test starts it and points AppUtils.giphyUrl at
 * getBaseUrl().
 */
package com.giphy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class GiphyServer implements HttpHandler {

    private final File folder;
    private HttpServer server;

    public GiphyServer(File folder) {
        this.folder = folder;
    }

    public GiphyServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The query string is ignored, so api_key, limit and offset change nothing, unlike Giphy,
        // which pages trending results by limit and offset.
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        byte[] body = "not found".getBytes();
        int status = 200;
        if (path.equals("/v1/gifs/trending")) {
            body = trending().getBytes();
        } else if (path.startsWith("/media/") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** {"data": [{"id", "images": {"original": {"url", "size"}, "fixed_width_small": {"url"}}}], ...} */
    private String trending() {
        String[] names = folder.list();
        Arrays.sort(names);
        StringBuilder data = new StringBuilder();
        int count = 0;
        for (String name : names) {
            if (!name.endsWith(".gif")) continue;
            String url = getBaseUrl() + "/media/" + name;
            data.append(count++ > 0 ? "," : "").append("{\"type\":\"gif\",\"id\":\"").append(name, 0, name.length() - 4)
                    .append("\",\"images\":{\"original\":{\"url\":\"").append(url).append("\",\"size\":\"")
                    .append(new File(folder, name).length()).append("\"},\"fixed_width_small\":{\"url\":\"")
                    .append(url).append("\"}}}");
        }
        return "{\"data\":[" + data + "],\"pagination\":{\"count\":" + count + ",\"offset\":0},\"meta\":{\"status\":200}}";
    }
}
