// Stand-in for the servers the app talks to, started in-process on a port of this machine (a free
// one unless given): it serves the files of a folder (the radio's XML, album art and stream) and
// answers Twitter's three OAuth endpoints as a sign-in service would, without checking signatures.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private final HttpServer server;
    private final Path folder;
    /** The paths of the files asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** Request token to {secret, callback, verifier}. */
    private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
    /** Access token to secret, as issued. */
    public final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();

    public StandInServer(Path folder) throws IOException {
        this(folder, 0);
    }

    /** On the given port of this machine, or on a free one for 0. */
    public StandInServer(Path folder, int port) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serveFile);
        // Answers any HTTP method, where Twitter's request_token and access_token endpoints take
        // only POST.
        server.createContext("/oauth/request_token", exchange -> {
            Map<String, String> oauth = oauthParams(exchange);
            String token = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString();
            requestTokens.put(token, new String[] {secret, oauth.get("oauth_callback"), null});
            send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        });
        server.createContext("/oauth/authenticate", exchange -> {
            String token = exchange.getRequestURI().getQuery().replaceFirst("^.*oauth_token=([^&]*).*$", "$1");
            String[] request = requestTokens.get(token);
            if (request == null) {
                send(exchange, 401, "unknown token");
                return;
            }
            // Issues the verifier at once, where Twitter first has the user sign in and approve
            // the app before redirecting.
            request[2] = UUID.randomUUID().toString();
            String callback = request[1] + (request[1].contains("?") ? "&" : "?");
            exchange.getResponseHeaders().set("Location", callback + "oauth_token=" + token + "&oauth_verifier=" + request[2]);
            send(exchange, 302, "");
        });
        server.createContext("/oauth/access_token", exchange -> {
            Map<String, String> oauth = oauthParams(exchange);
            String[] request = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
            if (request == null || request[2] == null || !request[2].equals(oauth.get("oauth_verifier"))) {
                send(exchange, 401, "token or verifier does not match");
                return;
            }
            requestTokens.remove(oauth.get("oauth_token"));
            String token = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString();
            accessTokens.put(token, secret);
            // Twitter's reply also carries user_id and screen_name, while this one gives only the
            // token and secret.
            send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret);
        });
        server.start();
    }

    public String url() {
        // Plain HTTP on the loopback address, where Twitter's endpoints answer only over HTTPS.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Path file = folder.resolve(path.substring(1)).normalize();
        if (!file.startsWith(folder) || !Files.exists(file) || Files.isDirectory(file)) {
            send(exchange, 404, "not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, 0);
        // Sent as it is read, so that a stream fed through a pipe flows as it comes
        try (InputStream in = Files.newInputStream(file); OutputStream out = exchange.getResponseBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        }
    }

    private static Map<String, String> oauthParams(HttpExchange exchange) {
        Map<String, String> params = new ConcurrentHashMap<String, String>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = OAUTH_PARAM.matcher(header == null ? "" : header);
        while (m.find()) {
            params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
