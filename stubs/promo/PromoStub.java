/*
 * Stand-in for the maker's two servers, which can't be had here: the promo feed
 * (http://promo-feed.example/add/...) and the stats server
 * (https://frames-stats.example/saveappcount.php). It is a server on this machine that
 * the app reaches as its proxy (http.proxyHost, http.proxyPort, https.proxyHost,
 * https.proxyPort), so the app's URLs stay as they are written. It serves the feed's files
 * from a folder and records each click on the install button, which comes over TLS
 * with the stub's own certificate for frames-stats.example (stub.p12, made with keytool).
 *
 * Start: java stubs/promo/PromoStub.java FEED_FOLDER [PORT]
 */
package promo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class PromoStub {

  private final Path feed;
  private final ServerSocket server;
  private final SSLSocketFactory tls;
  private final Map<String, Integer> clicks = new HashMap<>();

  public PromoStub(Path feed, int port) throws Exception {
    this.feed = feed;
    char[] password = "promostub".toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(Paths.get("stubs/promo/stub.p12"))) {
      keys.load(in, password);
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, password);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keyManagers.getKeyManagers(), null, null);
    tls = context.getSocketFactory();
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    new Thread(() -> {
      while (!server.isClosed()) {
        try {
          Socket socket = server.accept();
          new Thread(() -> serve(socket)).start();
        } catch (IOException e) {
          // closed by stop()
        }
      }
    }).start();
  }

  public int port() {
    return server.getLocalPort();
  }

  public synchronized int clicks(String name) {
    return clicks.getOrDefault(name, 0);
  }

  public void stop() throws IOException {
    server.close();
  }

  // one request on each connection: GET with the whole URL, or CONNECT and then GET over TLS
  private void serve(Socket plain) {
    try (Socket socket = plain) {
      String[] request = head(socket.getInputStream());
      if (request[0].equals("CONNECT")) {
        socket.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        String host = request[1].split(":")[0];
        SSLSocket secure = (SSLSocket) tls.createSocket(socket, host, socket.getPort(), false);
        secure.setUseClientMode(false);
        request = head(secure.getInputStream());
        respond(new URI("https://" + host + request[1]), secure.getOutputStream());
      } else {
        respond(new URI(request[1]), socket.getOutputStream());
      }
    } catch (Exception e) {
      System.out.println("stub: " + e);
    }
  }

  // the request line, split at its spaces; the headers are read and dropped
  private static String[] head(InputStream in) throws IOException {
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    for (int b; !head.toString(StandardCharsets.UTF_8).endsWith("\r\n\r\n") && (b = in.read()) != -1;) {
      head.write(b);
    }
    return head.toString(StandardCharsets.UTF_8).split("\r\n")[0].split(" ");
  }

  private void respond(URI uri, OutputStream out) throws IOException {
    String at = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
    System.out.println("stub: GET " + uri);
    byte[] body = null;
    if (at.equals("https://frames-stats.example/saveappcount.php")) {
      body = click(uri.getRawQuery()).getBytes(StandardCharsets.UTF_8);
    } else if (at.startsWith("http://promo-feed.example/add/")) {
      Path file = feed.resolve(uri.getPath().substring("/add/".length()));
      if (Files.isRegularFile(file)) {
        body = Files.readAllBytes(file);
      }
    }
    String status = body == null ? "404 Not Found" : "200 OK";
    body = body == null ? new byte[0] : body;
    out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length
        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    out.write(body);
    out.flush();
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

  public static void main(String[] args) throws Exception {
    PromoStub stub = new PromoStub(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
    System.out.println("stub: serving " + args[0] + " on 127.0.0.1:" + stub.port());
  }
}
