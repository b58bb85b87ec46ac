// Stand-in for the skin service (a game's server) on 127.0.0.1, at a free port: POST
// /minecraft/profile/skins. 401 without "Authorization: Bearer <its token>"; 400 unless the
// multipart body's "variant" is classic or slim and its "file" is a 64x64 PNG; else 200, and it
// keeps the variant and image it accepted for its caller.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class SkinService implements AutoCloseable {
    private final HttpServer server;
    private final String token;
    public final AtomicInteger requests = new AtomicInteger();
    public volatile String acceptedVariant;
    public volatile BufferedImage acceptedSkin;

    public SkinService(String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/minecraft/profile/skins", this::handle);
        server.start();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/minecraft/profile/skins"; }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        int status = 400;
        String body = "{\"error\":\"Bad request\"}";
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            body = "{\"error\":\"Unauthorized\"}";
        } else if (exchange.getRequestMethod().equals("POST")) {
            // Only a multipart body is read, while the real skins endpoint also takes a JSON body
            // naming a variant and an image url.
            Map<String, byte[]> parts = parts(exchange);
            byte[] file = parts.get("file");
            String variant = parts.containsKey("variant") ? new String(parts.get("variant"), StandardCharsets.UTF_8) : null;
            BufferedImage skin = file != null && new String(file, 0, Math.min(4, file.length), StandardCharsets.ISO_8859_1).equals("\u0089PNG")
                    ? ImageIO.read(new ByteArrayInputStream(file)) : null;
            if (Set.of("classic", "slim").contains(variant) && skin != null && skin.getWidth() == 64 && skin.getHeight() == 64) {
                acceptedVariant = variant;
                acceptedSkin = skin;
                status = 200;
                // The reply lists only the state and variant, where the real service answers with
                // the whole profile: its id, its name, skin URLs and capes.
                body = "{\"skins\":[{\"state\":\"ACTIVE\",\"variant\":\"" + variant.toUpperCase() + "\"}]}";
            }
        }
        byte[] response = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, response.length);
        exchange.getResponseBody().write(response);
        exchange.close();
    }

    /** The multipart/form-data body's parts by name. */
    private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return parts;
        // ISO-8859-1 keeps one char per byte, so the image bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(type.substring(at + 9)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd || !part.endsWith("\r\n")) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            parts.put(name, part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    @Override
    public void close() { server.stop(0); }
}
