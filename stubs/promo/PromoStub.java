/*
 * Stand-in for the maker's two servers, which can't be had here: the promo feed
 * (http://promo-feed.example/add/...) and the stats server
 * (http://frames-stats.example/saveappcount.php). It is an HTTP server on this machine
 * that the app reaches as its proxy (http.proxyHost, http.proxyPort), so the app's URLs
 * stay as they are written. It serves the feed's files from a folder and records each
 * click on the install button.
 *
 * Start: java stubs/promo/PromoStub.java FEED_FOLDER [PORT]
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class PromoStub {

  private final Path feed;
  private final HttpServer server;
  private final Map<String, Integer> clicks = new HashMap<>();

  public PromoStub(Path feed, int port) throws IOException {
    this.feed = feed;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public synchronized int clicks(String name) {
    return clicks.getOrDefault(name, 0);
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    URI uri = exchange.getRequestURI();
    String at = uri.getHost() + uri.getPath();
    System.out.println("stub: " + exchange.getRequestMethod() + " " + uri);
    byte[] body = null;
    if (at.equals("frames-stats.example/saveappcount.php")) {
      body = click(uri.getRawQuery()).getBytes(StandardCharsets.UTF_8);
    } else if (at.startsWith("promo-feed.example/add/")) {
      Path file = feed.resolve(uri.getPath().substring("/add/".length()));
      if (Files.isRegularFile(file)) {
        body = Files.readAllBytes(file);
      }
    }
    if (body == null) {
      exchange.sendResponseHeaders(404, -1);
    } else {
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
    exchange.close();
  }

  private synchronized String click(String query) {
    Map<String, String> params = new HashMap<>();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      String[] kv = pair.split("=", 2);
      params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
          kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    String name = params.get("name");
    int count = clicks.merge(name, 1, Integer::sum);
    System.out.println("stub: click name=" + name + " imei=" + params.get("imei") + " count=" + count);
    return String.valueOf(count);
  }

  public static void main(String[] args) throws IOException {
    PromoStub stub = new PromoStub(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
    System.out.println("stub: serving " + args[0] + " on 127.0.0.1:" + stub.port());
  }
}
