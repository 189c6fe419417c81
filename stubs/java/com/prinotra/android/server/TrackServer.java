// Stand-in for the tracking and promo server that TrackAPI calls, which can't be had here. It
// listens on loopback and answers from the data files in its folder (stubs/server): the news feed
// and more-apps lists, the promo, the version it holds, and the icons and images under files/.
// It records each launch it is told of. Run: java ... com.prinotra.android.server.TrackServer [folder] [port]
package com.prinotra.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class TrackServer {
    public final File dataDir;
    /** One line per launch reported: app, offline count and first-launch flag. */
    public final List<String> launches = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public TrackServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give TrackAPI.serverUrl. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }

        byte[] body = null;
        if (path.equals("newsfeed") || path.equals("moreapps") || path.equals("promo")) {
            body = Files.readAllBytes(new File(dataDir, path + ".txt").toPath());
        } else if (path.equals("version")) {
            body = versionAnswer(query.get("version")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("launch")) {
            launches.add(query.get("app") + " offline=" + query.get("offline") + " first=" + query.get("first"));
            body = "OK\n".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("files/") && !path.contains("..") && new File(dataDir, path).isFile()) {
            body = Files.readAllBytes(new File(dataDir, path).toPath());
        }

        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Nothing when the caller has the version held here, else its message, url and force flag. */
    private String versionAnswer(String callerVersion) throws IOException {
        Properties held = new Properties();
        try (Reader in = new FileReader(new File(dataDir, "version.properties"), StandardCharsets.UTF_8)) {
            held.load(in);
        }
        StringBuilder answer = new StringBuilder();
        if (!held.getProperty("version", "").equals(callerVersion)) {
            for (String key : new String[] {"message", "url", "force"}) {
                if (held.containsKey(key)) {
                    answer.append(held.getProperty(key)).append('\n');
                }
            }
        }
        return answer.toString();
    }

    public static void main(String[] args) throws IOException {
        TrackServer server = new TrackServer(new File(args.length > 0 ? args[0] : "stubs/server"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8642);
        System.out.println("Track server at " + server.url());
    }
}
