/*
 * Stand-in for the Google AJAX translate service that TextEditor.Google and TextBoz call; that
 * service is gone and no package translates. It does not translate: it answers each request with
 * the target language code in brackets and the text it was sent, e.g. "[vi] Hello".
 * Requests reach it through the JVM proxy settings (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so the host named in the request line or in X-Online-Host is ignored.
 * Start: java -cp <suite jar> google.TranslateStandIn PORT
 */
package google;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class TranslateStandIn implements HttpHandler {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /**
     * Starts the server on 127.0.0.1 at that port (0: any free one) and returns it.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ajax/services/language/translate", new TranslateStandIn());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String text = param(query, "q");
        String pair = param(query, "langpair");
        String target = pair.substring(pair.indexOf('|') + 1);
        String body = "{\"responseData\": {\"translatedText\":\"" + escape("[" + target + "] " + text)
                + "\"}, \"responseDetails\": null, \"responseStatus\": 200}";
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/javascript; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String param(String query, String name) throws UnsupportedEncodingException {
        String[] pairs = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].startsWith(name + "=")) {
                return URLDecoder.decode(pairs[i].substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
