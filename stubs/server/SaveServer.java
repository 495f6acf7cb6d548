// Stand-in for the game's server, written from the requests of app.form.SaveTransferForm: it takes the crash
// report's uploads (the save records and the error log) and keeps them in a folder. Nothing more.
//
// Start: java stubs/server/SaveServer.java <folder> [port]   (port 8080 when left out; loopback only)
// Each POST whose query has file, index and date is kept as the file "<date>_<file>_<index>" in the folder (only
// letters, digits, '.', '_' and '-' of each value), holding the request body; the answer is 200 "OK". Any other
// request gets 400 "NG".
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** An HTTP server on the loopback address that keeps the form's uploads in a folder. */
public final class SaveServer {

    private final File folder;
    private final HttpServer http;

    /** Listens on 127.0.0.1 (loopback only) at port (0: any free port); the folder is made when missing. */
    public SaveServer(File folder, int port) throws IOException {
        this.folder = folder;
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to give the game as kairo.server.url (its query takes the form's "&..." parameters). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/transfer?app=soccer_jaL";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String file = clean(query.get("file"));
            String index = clean(query.get("index"));
            String date = clean(query.get("date"));
            if (!exchange.getRequestMethod().equals("POST") || file.isEmpty() || index.isEmpty() || date.isEmpty()) {
                answer(exchange, 400, "NG");
                return;
            }
            Files.write(new File(folder, date + "_" + file + "_" + index).toPath(), body);
            answer(exchange, 200, "OK");
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> map = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String clean(String value) {
        return value == null ? "" : value.replaceAll("[^A-Za-z0-9._-]", "");
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/SaveServer.java <folder> [port]");
            System.exit(2);
        }
        SaveServer server = new SaveServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.start();
        System.out.println("Keeping uploads in " + server.folder.getAbsolutePath());
        System.out.println("Start the game with -Dkairo.server.url=" + server.url());
    }
}
