// Stand-in for the Microsoft Translator service: issues tokens and "translates" over HTTPS on 127.0.0.1 (no real translation).
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs an HTTPS server on a random local port with a self-signed certificate that all instances in
 * a run share; only tokens it has issued are accepted by the translate endpoint.
 */
public class TranslatorServer implements AutoCloseable {
    private static final char[] PASSWORD = "translator".toCharArray();
    private static KeyStore keys;
    /** Paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private final HttpsServer server;
    private final SSLContext context;

    public TranslatorServer() throws Exception {
        if (keys == null) keys = selfSignedKey();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/sts/v1.0/issueToken", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // Issues a random UUID without checking any subscription key, and the token never
            // expires, unlike the real service, which requires a key and returns short-lived
            // tokens.
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(exchange, 200, token);
        });
        server.createContext("/translate", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // Only the to parameter is read; api-version is ignored, though the real service
            // rejects requests without it.
            String to = query(exchange.getRequestURI().getRawQuery(), "to");
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                send(exchange, 401, "");
                return;
            }
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonArray results = new JsonArray();
            for (JsonElement item : JsonParser.parseString(body).getAsJsonArray()) {
                JsonObject translation = new JsonObject();
                // Echoes each text with a [to] prefix instead of translating it.
                translation.addProperty("text", "[" + to + "] " + item.getAsJsonObject().get("Text").getAsString());
                translation.addProperty("to", to);
                JsonArray translations = new JsonArray();
                translations.add(translation);
                JsonObject result = new JsonObject();
                result.add("translations", translations);
                results.add(result);
            }
            send(exchange, 200, results.toString());
        });
        server.start();
    }

    /** The base to set as Translator.host; the token endpoint is url() + "/sts/v1.0/issueToken". */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A socket factory that trusts this server's certificate. */
    public SSLSocketFactory socketFactory() {
        return context.getSocketFactory();
    }

    /** A new self-signed key for 127.0.0.1, made once per run by the JDK's keytool into target/. */
    private static KeyStore selfSignedKey() throws Exception {
        File file = new File("target/translator-key.p12");
        file.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "translator", "-keyalg", "EC", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes());
        if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    private static String query(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
