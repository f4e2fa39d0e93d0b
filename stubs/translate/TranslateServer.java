/*
 * Stand-in for the translation service of R.string.translate_api, which can't be reached here.
 * It serves on 127.0.0.1 and answers in the two shapes the app parses: nested arrays for the
 * google-style query (tl, q) at GOOGLE_API, and {"errorCode", "translateResult"} for the other
 * (type, i) at JSON_API; the app picks the shape by "google" in the URL. Its translation is the
 * text in capitals tagged with the target language: "hello" into es gives "HELLO (es)"; any
 * other path gets 404. The translate_api setting points the app at it; the README's start command
 * and the tests start it.
 */
package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TranslateServer {

    public static final String GOOGLE_API = "/google/translate_a/single?client=gtx";
    public static final String JSON_API = "/translate?";

    /** Starts a server on a free port and returns its address, http://127.0.0.1:port. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/google/translate_a/single", exchange -> answer(exchange, "tl", "q"));
        server.createContext("/translate", exchange -> answer(exchange, "type", "i"));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange, String languageParam, String textParam) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String text = query.get(textParam);
        String translation = text.toUpperCase(Locale.ROOT) + " (" + query.get(languageParam) + ")";
        String body = textParam.equals("q")
                ? "[[[" + JSONObject.quote(translation) + "," + JSONObject.quote(text) + ",null,null,10]],null,\"auto\"]"
                : json(text, translation);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(String text, String translation) {
        try {
            JSONObject pair = new JSONObject().put("src", text).put("tgt", translation);
            return new JSONObject().put("errorCode", 0)
                    .put("translateResult", new JSONArray().put(new JSONArray().put(pair))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
