/*
 * Stand-in for the Giphy service: an HTTP server on loopback (127.0.0.1, a free port) that
 * answers /v1/gifs/trending in Giphy's response shape, listing the .gif files of the folder it is
 * given, and serves those files under /media/<name>. Started by tests and runs; the app's
 * AppUtils.giphyUrl is pointed at getBaseUrl().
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        if (path.equals("/v1/gifs/trending")) {
            send(exchange, 200, "application/json", trending(param(query, "offset", 0), param(query, "limit", 25)));
        } else if (path.startsWith("/media/") && file.isFile()) {
            send(exchange, 200, "image/gif", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes());
        }
    }

    private byte[] trending(int offset, int limit) {
        File[] files = folder.listFiles();
        if (files == null) files = new File[0];
        Arrays.sort(files);
        StringBuilder data = new StringBuilder();
        int count = 0, skip = offset;
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".gif") || skip-- > 0 || count >= limit) continue;
            String id = name.substring(0, name.length() - 4);
            String url = getBaseUrl() + "/media/" + name;
            data.append(count++ > 0 ? "," : "").append("{\"type\":\"gif\",\"id\":\"").append(id)
                    .append("\",\"title\":\"").append(id).append("\",\"images\":{\"original\":{\"url\":\"")
                    .append(url).append("\",\"size\":\"").append(file.length())
                    .append("\"},\"fixed_width_small\":{\"url\":\"").append(url).append("\"}}}");
        }
        return ("{\"data\":[" + data + "],\"pagination\":{\"count\":" + count + ",\"offset\":" + offset
                + "},\"meta\":{\"status\":200,\"msg\":\"OK\"}}").getBytes();
    }

    private static int param(String query, String name, int fallback) {
        Matcher m = Pattern.compile("(^|&)" + name + "=(\\d+)").matcher(query == null ? "" : query);
        return m.find() ? Integer.parseInt(m.group(2)) : fallback;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
